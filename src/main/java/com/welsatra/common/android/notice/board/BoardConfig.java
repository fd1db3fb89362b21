package com.welsatra.common.android.notice.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 베스트 공지사항 기능 설정 Class
 *
 */
public class BoardConfig {
    private static Class<?> boardClass = NoticeBoardActivity.class;
    /**
     * In seconds; default 60.
     */
    private static volatile long newCountCacheInterval = 60;
    /**
     * Stays -1 until setOrientation is called.
     */
    private static volatile int orientation = -1;
    /**
     * Wrapped in an ArrayList because Arrays.asList is fixed-size and add would throw
     * UnsupportedOperationException.
     */
    private static volatile List<String> validUserHosts = new ArrayList<String>(Arrays.asList(new String[]{"cs.notice-board.example",
            "cs-alpha.notice-board.example"}));

    /**
     * 공지사항 클래스. 기본 값: NoticeBoardActivity(보드용)
     * 
     * @param cls 공지사항 Class object
     */
    public static void setBoardActivity(Class<?> cls) {
        boardClass = cls;
    }

    /**
     * 공지사항 클래스. 기본 값: NoticeBoardActivity(보드용)
     *
     * @return 공지사항 Class object
     */
    public static Class<?> getBoardActivity() {
        return boardClass;
    }

    /**
     * Get new count cache interval (sec)
     *
     * @return new count cache interval.
     */
    public static long getNewCountCacheInterval() {
        return newCountCacheInterval;
    }

    /**
     * Set new count cache interval. default: 60 secs
     *
     * @param newCountCacheInterval new count cache interval (sec)
     */
    public static void setNewCountCacheInterval(long newCountCacheInterval) {
        BoardConfig.newCountCacheInterval = newCountCacheInterval;
    }

    /**
     * Get current set orientation. Default: -1
     *
     * @return caller's orientation
     */
    public static int getOrientation() {
        return orientation;
    }

    /**
     * Set orientation of caller.
     *
     * @param orientation set caller orientation
     */
    public static void setOrientation(int orientation) {
        BoardConfig.orientation = orientation;
    }

    /**
     * Get valid user hosts
     *
     * @return valid user hosts
     */
    public static List<String> getValidUserHosts() {
        // Returns the live list, so changes by callers change the stored hosts.
        return validUserHosts;
    }

    /**
     * add valid user host
     *
     * @param host valid user host
     */
    public static void addValidUserHost(String host) {
        // No duplicate check; adding a host twice keeps both entries.
        getValidUserHosts().add(host);
    }

}
