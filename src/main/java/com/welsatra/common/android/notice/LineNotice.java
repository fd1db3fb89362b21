package com.welsatra.common.android.notice;

import android.content.Context;

import com.welsatra.common.android.notice.appinfo.AppInfoTask;
import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.bo.LineNoticeConfigManager;
import com.welsatra.common.android.notice.board.BoardDocumentContentTask;
import com.welsatra.common.android.notice.board.BoardDocumentListTask;
import com.welsatra.common.android.notice.board.BoardManager;
import com.welsatra.common.android.notice.board.BoardNewDocumentCountTask;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.board.model.DocumentContent;
import com.welsatra.common.android.notice.board.model.DocumentList;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.model.NoticeOption;
import com.welsatra.common.android.notice.model.NotificationReadResult;
import com.welsatra.common.android.notice.notification.NotificationConfig;
import com.welsatra.common.android.notice.notification.NotificationManager;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.UnifiedNotices;
import com.welsatra.common.android.notice.util.DeviceUtil;
import com.welsatra.common.android.notice.util.NoticePreference;

import java.util.List;

/**
 * Static entry point of the module. Call init first, because LineNoticeConfig.getContext throws
 * until a context is set.
 */
public final class LineNotice {
    private static final LogObject log = new LogObject(LineNoticeConsts.LOG_TAG);

    /**
     * Setup module configuration.
     * <br />context must be a valid Context.
     *
     * @param context
     */
    public static void init(Context context) {
        log.debug("LineNotice init");
        // Runs first because, until a context is set, getContext throws and config changes that
        // check stored preferences are skipped.
        LineNoticeConfig.init(context);
        LineNoticeConfigManager.setConfigByPropertyFile();
        DeviceUtil.initDeviceInfo();
        log.debug("LineNotice init end");
    }

    /**
     * Set Listener of {@link com.welsatra.common.android.notice.LineNotice}.
     *
     * @param listener
     */
    public static void setNoticeListener(LineNoticeListener listener) {
        // A plain listener gets wrapped, so its finish and move-to-back callbacks stay no-ops.
        LineNoticeConfig.setListener(listener);
    }

    /**
     * Set Listener of {@link com.welsatra.common.android.notice.LineNotice}.
     *
     * @param listener
     */
    public static void setNoticeListener(AbstractLineNoticeListener listener) {
        LineNoticeConfig.setListener(listener);
    }

    /**
     * Show users all notices and messages that they can get.
     *
     * @param isShowLoading Could show loading bar if loading.
     * @param callback
     */
    public static void showNotices(boolean isShowLoading, LineNoticeCallback<UnifiedNotices> callback) {
        // Without explicit options, only the default notice types are requested.
        NoticeOption option = new NoticeOption();
        option.addDefaultType();
        showNotices(isShowLoading, option, callback);
    }

    /**
     * Show users all notices and messages that they can get.
     *
     * @param isShowLoading Could show loading bar if loading.
     * @param noticeOption
     * @param callback
     */
    public static void showNotices(boolean isShowLoading, NoticeOption noticeOption, LineNoticeCallback<UnifiedNotices> callback) {
        // The leading true is the only difference from getNotices, which passes false.
        NotificationManager.executeNotices(true, isShowLoading, noticeOption, callback);
    }

    /**
     * Get all notices and messages.
     *
     * @param isShowLoading Could show loading bar if loading.
     * @param callback
     */
    public static void getNotices(boolean isShowLoading, LineNoticeCallback<UnifiedNotices> callback) {
        NoticeOption option = new NoticeOption();
        option.addDefaultType();
        getNotices(isShowLoading, option, callback);
    }

    /**
     * Get all notices and messages.
     *
     * @param isShowLoading Could show loading bar if loading.
     * @param noticeOption
     * @param callback
     */
    public static void getNotices(boolean isShowLoading, NoticeOption noticeOption, LineNoticeCallback<UnifiedNotices> callback) {
        NotificationManager.executeNotices(false, isShowLoading, noticeOption, callback);
    }

    /**
     * Mark a read notification as read.
     *
     * @param dataId
     */
    public static void onReadNotification(long dataId) {
        // Null means the caller gets no read result.
        NotificationManager.notifyReadNotification(dataId, null);
    }

    /**
     * Mark a read notification as read.
     *
     * @param dataId
     */
    public static void onReadNotification(long dataId, NotificationReadResult readCallback) {
        NotificationManager.notifyReadNotification(dataId, readCallback);
    }

    /**
     * Check whether the notification is valid and openable by notificationData.
     *
     * @param notificationData
     * @return
     */
    public static boolean isValidNotificationDate(NotificationData notificationData) {
        return NotificationManager.isValidNotificationDate(notificationData);
    }

    /**
     * Check an user is whitelist user or not.
     *
     * @return
     */
    public static boolean isWhitelistUser() {
        // Reads only the locally stored "white_list" flag, and is false if nothing was ever saved.
        return NoticePreference.loadBoolean("white_list", false);
    }

    /**
     * Get a List of Banners.
     *
     * @param viewType view type of the banners to look for.
     * @return List of banners
     */
    public static List<NotificationData> getBanners(final String viewType) {
        return NotificationManager.getBanners(viewType);
    }

    /**
     * Start to check messages periodically in the background.
     */
    public static void startNoticePolling() {
        startNoticePolling(NotificationConfig.getPollingInterval());
    }

    /**
     * <pre>
     *     Start to check messages periodically in the background by pollingInterval.
     * </pre>
     *
     * @param pollingInterval polling interval to check server latest notification information. (minutes)
     */
    public static void startNoticePolling(long pollingInterval) {
        // Values at or below the minimum become the minimum. For example, 0 or -5 both become 1
        // minute.
        if (pollingInterval <= LineNoticeConsts.MIN_POLL_INTERVAL_MINUTE) {
            pollingInterval = LineNoticeConsts.MIN_POLL_INTERVAL_MINUTE;
        }

        // Interval and flag are stored before checkPolling so it acts on the new state.
        NotificationConfig.setPollingInterval(pollingInterval);
        NotificationConfig.setNotificationPolling(true);
        NotificationManager.checkPolling();
    }

    /**
     * stop polling messages in the background
     */
    public static void stopNoticePolling() {
        // The flag is cleared before checkPolling so polling is seen as disabled.
        NotificationConfig.setNotificationPolling(false);
        NotificationManager.checkPolling();
    }

    /**
     * <pre>
     *     Show board list activity with boardId.
     * </pre>
     *
     * @param boardId BoardType that is used for showing or requesting data.
     */
    public static void showBoard(final String boardId) {
        BoardManager.showBoard(boardId);
    }

    /**
     * <pre>
     *     Show board detail activity with boardId and documentId.
     * </pre>
     *
     * @param boardId    BoardType that is used for showing or requesting data.
     * @param documentId Document Id that is used for requesting board detail data.
     */
    public static void showBoardContent(final String boardId, final String documentId) {
        BoardManager.showBoardContent(boardId, documentId);
    }

    /**
     * <pre>
     *     Get Notice Board data that is consisted of Banner List and Notice List.
     * </pre>
     *
     * @param boardId  BoardType that is used for showing or requesting data.
     * @param viewPage indicate which list will be displaied.
     * @param callback
     */
    public static void getBoardList(final String boardId, long viewPage, LineNoticeCallback<DocumentList> callback) {
        // Each call starts a new task; the result comes only through the callback.
        new BoardDocumentListTask(boardId, viewPage, callback).executeParallel();
    }

    /**
     * <pre>
     *     Get the Notice Detail Data that is consisted of Banner List and Notice List.
     * </pre>
     *
     * @param boardId    BoardType that is used for showing or requesting data.
     * @param documentId Document Id that is used for requesting board detail data.
     * @param callback
     */
    public static void getBoardContent(final String boardId, final String documentId, final LineNoticeCallback<DocumentContent> callback) {
        new BoardDocumentContentTask(boardId, documentId, callback).executeParallel();
    }

    /**
     * <pre>
     *     Get the count of new notices.
     * </pre>
     *
     * @param boardId  BoardType that consist of new list.
     * @param callback
     */
    public static void getBoardNewCount(final String boardId, final LineNoticeCallback<BoardNewCount> callback) {
        new BoardNewDocumentCountTask(boardId, callback).executeParallel();
    }

    /**
     * <pre>
     *     Get AppInfoData
     * </pre>
     *
     * @param callback
     */
    public static void getAppInfo(LineNoticeCallback<AppInfoData> callback) {
        // Like the board calls, a new task per call, with the result only through the callback.
        new AppInfoTask(callback).executeParallel();
    }
}
