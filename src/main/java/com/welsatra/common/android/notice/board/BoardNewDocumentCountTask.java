/*
 * Obtains the number of newly posted documents for one category, preferring a cached value from
 * preferences over a network request. preApiExecute returns a result wrapping the cached count
 * when NoticePreference supplies one, and otherwise returns null. getApiResult, when it runs,
 * marks the task as remote and queries the category's count URL. postExecute stores the fetched
 * count back so later tasks can reuse it.
 */
package com.welsatra.common.android.notice.board;

import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.bo.NoticeAsyncTask;
import com.welsatra.common.android.notice.board.control.NewDocumentCountGetter;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.handler.BoardNewCountParser;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.model.NoticeApiResultPack;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.util.NoticePreference;

/**
 * 게시판 별  신규 등록 문서의 갯수를 얻어오는 Task
 *
 */
public class BoardNewDocumentCountTask extends NoticeAsyncTask<BoardNewCount> {

    private String category;
    /**
     * Set only in getApiResult, so postExecute can tell a network result from a cached one.
     */
    private boolean remoteCall = false;

    private static LogObject log = new LogObject("LAN-NewCountTask");

    /**
     * Constructor
     *
     * @param category 카테고리
     * @param callback 결과 callback
     */
    public BoardNewDocumentCountTask(String category, LineNoticeCallback<BoardNewCount> callback) {
        super(callback);
        this.category = category;
    }

    @Override
    protected NoticeCallbackResult<BoardNewCount> preApiExecute() {
        boolean validCache = true;
        BoardNewCount count = NoticePreference.getValidPrefNewCount(this.category, validCache);
        // A non-null count means preferences hold a usable cached value, which is returned without
        // making a request.
        if (count != null) {
            log.debug("BoardNewDocumentCountTask return cache data. " + count);
            return new NoticeCallbackResult<>(count);
        }

        return null;
    }


    @Override
    protected NoticeApiResultPack<BoardNewCount> getApiResult() {
        remoteCall = true;
        NewDocumentCountGetter<BoardNewCount> getter = new NewDocumentCountGetter<>();
        getter.setJsonHandler(new NoticeJsonHandler<>(new BoardNewCountParser()));
        getter.setParams(this.category);
        return getter.getData(ApiHelper.getBoardCountUrl(category));
    }

    @Override
    protected void postExecute(NoticeCallbackResult<BoardNewCount> result) {
        // Requiring remoteCall stops a cache hit from being written back to preferences as if it
        // were fresh.
        if (result.isSuccess() && remoteCall) {
            BoardNewCount newCount = result.getData();
            NoticePreference.updateBoardNewCount(this.category, newCount);
        }
    }
}
