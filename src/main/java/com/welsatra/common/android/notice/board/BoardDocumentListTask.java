/*
 * Loads one page of a category's document list in the background and, on success, records the load
 * in preferences. getApiResult configures a DocumentListGetter with a DocumentListParser-based
 * JSON handler, hands it the category and the nextSeq paging value, and requests the category's
 * list URL. postExecute then saves the current time and a zero new-document count under
 * per-category keys.
 */
package com.welsatra.common.android.notice.board;

import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.bo.NoticeAsyncTask;
import com.welsatra.common.android.notice.board.control.DocumentListGetter;
import com.welsatra.common.android.notice.board.model.DocumentList;
import com.welsatra.common.android.notice.handler.DocumentListParser;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.model.NoticeApiResultPack;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.util.NoticePreference;

/**
 * 게시판 문서목록 조회 Task
 *
 */
public class BoardDocumentListTask extends NoticeAsyncTask<DocumentList> {

    private String category;
    private long nextSeq;

    /**
     * Constructor
     *
     * @param category 카테고리
     * @param nextSeq  다음 조회 조건 값
     * @param callback 결과 callback
     */
    public BoardDocumentListTask(String category, long nextSeq, LineNoticeCallback<DocumentList> callback) {
        super(callback);
        this.category = category;
        this.nextSeq = nextSeq;
    }

    @Override
    protected NoticeApiResultPack<DocumentList> getApiResult() {
        DocumentListGetter<DocumentList> getter = new DocumentListGetter<>();
        getter.setJsonHandler(new NoticeJsonHandler<>(new DocumentListParser()));
        // The getter receives the category and nextSeq separately from the URL, which is built
        // from the category alone.
        getter.setParams(category, nextSeq);
        return getter.getData(ApiHelper.getBoardDocumentListUrl(category));
    }

    @Override
    protected void postExecute(NoticeCallbackResult<DocumentList> result) {
        // Failures skip the update, so the stored timestamp and count stay as they were.
        if (result.isSuccess()) {
            NoticePreference.saveLong("board_request_timestamp_" + category, System.currentTimeMillis());
            NoticePreference.saveInt("new_document_count_" + category, 0);
        }
    }
}
