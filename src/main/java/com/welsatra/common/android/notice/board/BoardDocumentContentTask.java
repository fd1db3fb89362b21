/*
 * Fetches one board document's content in the background and, on success, records the fetch in
 * preferences. getApiResult builds a getter whose JSON handler parses responses with
 * DocumentContentParser and requests the URL built from the category and document id. postExecute
 * then saves the category's last-request time and resets its new-document count to zero.
 */
package com.welsatra.common.android.notice.board;

import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.api.LineNoticeGetter;
import com.welsatra.common.android.notice.bo.NoticeAsyncTask;
import com.welsatra.common.android.notice.board.model.DocumentContent;
import com.welsatra.common.android.notice.handler.DocumentContentParser;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.model.NoticeApiResultPack;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.util.NoticePreference;

/**
 * 게시판 문서 조회 Task
 *
 */
public class BoardDocumentContentTask extends NoticeAsyncTask<DocumentContent> {

    private String category;
    private String documentId;

    /**
     * Constructor
     *
     * @param category 카테고리
     * @param documentId  문서 아이디
     * @param callback 결과 callback
     */
    public BoardDocumentContentTask(String category, String documentId, LineNoticeCallback<DocumentContent> callback) {
        super(callback);
        this.category = category;
        this.documentId = documentId;
    }

    @Override
    protected NoticeApiResultPack<DocumentContent> getApiResult() {
        LineNoticeGetter<DocumentContent> getter = new LineNoticeGetter<>();
        getter.setJsonHandler(new NoticeJsonHandler<>(new DocumentContentParser()));
        return getter.getData(ApiHelper.getBoardDocumentContentUrl(category, documentId));
    }

    @Override
    protected void postExecute(NoticeCallbackResult<DocumentContent> result) {
        // Only a successful load marks the category as read. The timestamp and zeroed count use
        // the same per-category keys as BoardManager and the list task, so a failed request leaves
        // both stored values as they were.
        if (result.isSuccess()) {
            NoticePreference.saveLong("board_request_timestamp_" + category, System.currentTimeMillis());
            NoticePreference.saveInt("new_document_count_" + category, 0);
        }
    }
}
