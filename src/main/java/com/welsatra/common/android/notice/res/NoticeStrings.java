/*
 * English texts that NoticeLanguage returns for button and board-title keys when the loaded
 * strings file has no entry, or no file could be loaded.
 */
package com.welsatra.common.android.notice.res;

public class NoticeStrings {
    /**
     * The two web-view error texts are not used by the NoticeLanguage fallback.
     */
    public static final String WEBVIEW_ERROR_SORRY = "Sorry!";
    public static final String WEBVIEW_ERROR_CANNOT_DISP = "The page can not be displayed.";

    public static final String DO_NOT_SHOW = "Don't show again";
    public static final String LATER = "Later";
    public static final String CLOSE = "Close";
    public static final String TERMINATE = "End";
    public static final String UPDATE_LINK = "Update";
    public static final String VIEW = "Check now";
    public static final String CONFIRM = "OK";
    public static final String SHOW_CONTENTS = "view";

    public static final String BOARD_TITLE_NOTICE = "Notices";
    public static final String BOARD_TITLE_HELP = "Help";
    public static final String BOARD_TITLE_TERMS = "Terms of Service";
    public static final String BOARD_TITLE_LEGAL_NOTICE = "legal notices";
}
