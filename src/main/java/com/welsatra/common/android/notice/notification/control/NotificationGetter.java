/*
 * Notifications API request whose query carries the locally stored notification revision as
 * localRv, so the server can answer relative to what the device already holds.
 */
package com.welsatra.common.android.notice.notification.control;

import com.welsatra.common.android.notice.api.LineNoticeGetter;
import com.welsatra.common.android.notice.commons.NameValuePairList;

/**
 * Notifications API 결과 획득
 */
public final class NotificationGetter<NotificationResultModel> extends LineNoticeGetter<NotificationResultModel> {

    public NotificationGetter(Class<NotificationResultModel> modelClass) {
        super();
    }

    private static final String PARAM_LOCAL_RV = "localRv";

    @Override
    protected void makeParams(NameValuePairList pairList) {
        super.makeParams(pairList);

        // Sends "0" when no revision has been saved yet.
        pairList.add(PARAM_LOCAL_RV, "" + NotificationDataManager.getLocalRvAtPreference());
    }
}
