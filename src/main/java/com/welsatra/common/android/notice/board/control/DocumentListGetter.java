/*
 * Builds the request parameters for fetching one page of a board's document list. setParams stores
 * the category and paging cursor, and the makeParams override adds the base entries, the inherited
 * timestamp and new-term entries for that category, an optional cursor, and the page size and body
 * flag read from the board's BoardInfo.
 */
package com.welsatra.common.android.notice.board.control;

import com.welsatra.common.android.notice.api.LineNoticeGetter;
import com.welsatra.common.android.notice.board.BoardManager;
import com.welsatra.common.android.notice.board.model.BoardInfo;
import com.welsatra.common.android.notice.commons.NameValuePairList;

public class DocumentListGetter<DocumentList> extends LineNoticeGetter<DocumentList> {
    private String category;
    private long nextSeq;

    /**
     * Must be called before makeParams runs, since makeParams reads both fields.
     */
    public void setParams(String category, long nextSeq) {
        this.category = category;

        this.nextSeq = nextSeq;
    }

    @Override
    protected void makeParams(NameValuePairList params) {
        super.makeParams(params);

        setBoardTimeStampParam(params, category);
        setBoardNewTermParam(params, category);

        // Zero means no cursor, so the first page is requested; with nextSeq 57 the entry
        // nextSeq=57 is added.
        if (nextSeq != 0) {
            params.add("nextSeq", nextSeq + "");
        }

        BoardInfo boardInfo = BoardManager.getBoardInfo(category);
        long listSize = boardInfo.listSize;
        boolean includeBody = boardInfo.includeBody;

        // With BoardInfo's defaults this adds size=20 and includeBody=false.
        params.add("size", listSize + "");
        params.add("includeBody", includeBody + "");
    }

}
