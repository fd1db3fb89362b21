/*
 * Collects the notification list, app info and new-count results, each with a success flag and a
 * NoticeException for when that part failed.
 */
package com.welsatra.common.android.notice.notification.model;

import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.model.NoticeException;

public class UnifiedNotices {
    //noti
    public NotificationList notifications;
    /**
     * Each part carries its own flag and error, so one part can report failure while the others
     * hold data.
     */
    public boolean notificationResult;
    public NoticeException notificationError;
    
    //app
    public AppInfoData appInfo;
    public boolean appInfoResult;
    public NoticeException appInfoError;
    
    //count
    public BoardNewCount newCount;
    public boolean newCountResult;
    public NoticeException newCountError;
    
    
    
    /**
     * The three boolean flags are not printed; only the data and error fields appear.
     */
    @Override
    public String toString() {
        return "UnifiedNotices [notifications=" + notifications + ", notificationError=" + notificationError + ", " +
                "appInfo=" + appInfo + ", appInfoError=" + appInfoError + ", newCount=" + newCount +
                ", newCountError=" + newCountError + "]";
    }
}
