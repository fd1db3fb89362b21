package com.welsatra.common.android.notice;

import com.welsatra.common.android.notice.notification.model.NotificationData;

/**
 * callback for actions of Notifications
 */
public interface LineNoticeListener {

    /**
     * interface when Home banners are shown.
     *
     * @param notificationData
     */
    public void onShowBanner(NotificationData notificationData);

    /**
     * interface when external app link is listened and input.
     *
     * @param appLink
     */
    public void onReceiveAppLink(String appLink);
}
