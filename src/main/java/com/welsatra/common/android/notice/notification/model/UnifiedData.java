/*
 * Groups three server responses, namely app info, the new notice count and the notification list,
 * each as a result object paired with an error DTO. The wrapper classes are non-static inner
 * classes, so each wrapper instance belongs to an enclosing UnifiedData; toString on the outer
 * object calls down into each wrapper's toString.
 */
package com.welsatra.common.android.notice.notification.model;

import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.model.NoticeErrorDto;

public class UnifiedData {
    
    /**
     * Either part may be null; string concatenation prints a null part as null rather than
     * throwing.
     */
    public class AppInfoResult {
        public AppInfoData result;
        public NoticeErrorDto error;
        
        @Override
        public String toString() {
            return "AppResult [result=" + result + ", error=" + error + "]";
        }
        
    }
    
    public class NoticeNewCountResult {
        public BoardNewCount result;
        public NoticeErrorDto error;
        
        @Override
        public String toString() {
            return "NoticeNewCountResult [result=" + result + ", error=" + error + "]";
        }
        
    }
    
    public class NotificationsResult {
        public NotificationList result;
        public NoticeErrorDto error;
        
        @Override
        public String toString() {
            return "NotificationsResult [result=" + result + ", error=" + error + "]";
        }
        
    }
    
    public AppInfoResult app;
    public NoticeNewCountResult noticeNewCount;
    public NotificationsResult notifications;
    
    @Override
    public String toString() {
        return "UnifiedData [app=" + app + ", noticeNewCount=" + noticeNewCount + ", notifications=" + notifications + "]";
    }
    
}
