/*
 * Static helpers that reset cached notice state or override timing and orientation settings, each
 * forwarding to a storage or config class. Per-board preference keys are built by appending the
 * board id to a fixed prefix.
 */
package com.welsatra.common.android.notice.test;

import android.content.Context;

import com.welsatra.common.android.notice.appinfo.AppInfoConfig;
import com.welsatra.common.android.notice.board.BoardConfig;
import com.welsatra.common.android.notice.log.LoggingAsynTask;
import com.welsatra.common.android.notice.notification.db.NotificationPrefDBHelper;
import com.welsatra.common.android.notice.notification.util.NotificationUtil;
import com.welsatra.common.android.notice.util.NoticePreference;

public class TestLineNotice {

    /**
     * Drops the notification table and global notice preferences. For boardId "b1" it also removes
     * "new_document_count_b1".
     */
    public static void clearNotificationData(Context context, String boardId) {
        NotificationPrefDBHelper notificationPrefDBHelper = new NotificationPrefDBHelper(context);
        notificationPrefDBHelper.deleteTable();

        NoticePreference.remove("notice_local_timestamp");
        NoticePreference.remove("notice_last_revision");
        NoticePreference.remove("white_list");
        NoticePreference.remove("app_info");

        NoticePreference.remove("new_document_count_" + boardId);
    }

    /**
     * Also removes "appInfo_timestamp", which clearNotificationData leaves in place.
     */
    public static void clearAppInfoData() {
        NoticePreference.remove("app_info");
        NoticePreference.remove("appInfo_timestamp");
    }

    public static void clearBoardNewCountData(String boardId) {
        NoticePreference.remove("new_count_timestamp_" + boardId);
        NoticePreference.remove("board_request_timestamp_" + boardId);
        NoticePreference.remove("new_document_count_" + boardId);
    }

    /**
     * Same timestamps as clearBoardNewCountData but keeps the stored new-document count.
     */
    public static void clearNewTermMarkData(String boardId) {
        NoticePreference.remove("board_request_timestamp_" + boardId);
        NoticePreference.remove("new_count_timestamp_" + boardId);
    }

    public static void setBoardNewCountCacheInterval(long timeInMilisecond) {
        BoardConfig.setNewCountCacheInterval(timeInMilisecond);
    }

    public static void setAppInfoCacheInterval(long timeInMilisecond) {
        AppInfoConfig.setCacheInterval(timeInMilisecond);
    }

    public static void setBoardActivityOrientation(int orientation) {
        BoardConfig.setOrientation(orientation);
    }

    public static int getBoardActivityOrientation() {
        return BoardConfig.getOrientation();
    }

    /**
     * AsyncTask.execute runs the task in the background and returns at once; it must be called on
     * the main thread.
     */
    public static void sendFailLog(String failCode) {
        LoggingAsynTask la = new LoggingAsynTask(failCode);
        la.execute(new Void[0]);
    }

    /**
     * Sets the shared static unit in milliseconds: 60 × 60 × 1000 = 3600000.
     */
    public static void setNotiIntervalUnitToHour(){
        NotificationUtil.intervalUnit = 3600000L;
    }

    /**
     * 60 × 1000 = 60000 ms, so notification intervals are read as minutes.
     */
    public static void setNotiIntervalUnitToMinute() {
        NotificationUtil.intervalUnit = 60000L;
    }
}
