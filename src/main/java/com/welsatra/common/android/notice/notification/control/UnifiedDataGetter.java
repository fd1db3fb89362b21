/*
 * Request for the unified notices API that sends the stored notification revision together with
 * the board timestamp and new-term parameters for one category.
 */
package com.welsatra.common.android.notice.notification.control;

import com.welsatra.common.android.notice.api.LineNoticeGetter;
import com.welsatra.common.android.notice.commons.NameValuePairList;

public class UnifiedDataGetter<UnifiedNoticesData> extends LineNoticeGetter<UnifiedNoticesData> {

    private static final String PARAM_NOTIFICATION_LOCAL_RV = "notificationLocalRv";

    private static final String PARAM_NOTICE_TIMESTAMP = "noticeTimestamp";
    private static final String PARAM_NOTICE_NEWTERM = "noticeNewTerm";

    private String category;

    /**
     * Call this before the parameters are built; until then category is null, and makeParams
     * passes null to both board helpers.
     */
    public void setParams(String category) {
        this.category = category;
    }

    @Override
    protected void makeParams(NameValuePairList pairList) {
        super.makeParams(pairList);

        pairList.add(PARAM_NOTIFICATION_LOCAL_RV, "" + NotificationDataManager.getLocalRvAtPreference());

        setBoardTimeStampParam(pairList, category, PARAM_NOTICE_TIMESTAMP);
        setBoardNewTermParam(pairList, category, PARAM_NOTICE_NEWTERM);
    }
}
