/*
 * Builds request parameters for a new-document count: setParams stores the category, and
 * makeParams adds the base entries plus the inherited timestamp and new-term entries for it, with
 * no cursor or page size.
 */
package com.welsatra.common.android.notice.board.control;

import com.welsatra.common.android.notice.api.LineNoticeGetter;
import com.welsatra.common.android.notice.commons.NameValuePairList;

public class NewDocumentCountGetter<NewDocumentCount> extends LineNoticeGetter<NewDocumentCount> {
    private String category;

    public void setParams(String category) {
        this.category = category;
    }

    @Override
    protected void makeParams(NameValuePairList params) {
        super.makeParams(params);

        setBoardTimeStampParam(params, category);
        setBoardNewTermParam(params, category);
    }

}
