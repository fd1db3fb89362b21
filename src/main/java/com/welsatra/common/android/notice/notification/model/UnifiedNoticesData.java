/*
 * Holds the same three results as UnifiedNotices, but each failure is kept as a NoticeErrorDto and
 * there are no separate success flags.
 */
package com.welsatra.common.android.notice.notification.model;

import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.model.NoticeErrorDto;

public class UnifiedNoticesData {
    //noti
    public NotificationList notifications;
    public NoticeErrorDto notificationError;
    
    //app
    public AppInfoData appInfo;
    public NoticeErrorDto appInfoError;
    
    //count
    public BoardNewCount newCount;
    public NoticeErrorDto newCountError;
    
    
    
    /**
     * Unset fields print as null through string concatenation, in the same field order as
     * UnifiedNotices.
     */
    @Override
    public String toString() {
        return "UnifiedNoticesData [notifications=" + notifications + ", notificationError=" + notificationError + ", " +
                "appInfo=" + appInfo + ", appInfoError=" + appInfoError + ", newCount=" + newCount +
                ", newCountError=" + newCountError + "]";
    }
}
