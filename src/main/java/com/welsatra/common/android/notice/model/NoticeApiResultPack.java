/*
 * Same as NoticeCallbackResult, with constructors for empty, data-holding (success) or
 * NoticeException-holding (failure) results.
 */
package com.welsatra.common.android.notice.model;

public class NoticeApiResultPack<T> extends NoticeCallbackResult<T> {
    public NoticeApiResultPack() {

    }

    public NoticeApiResultPack(T data) {
        super(data);
    }

    public NoticeApiResultPack(NoticeException noticeException) {
        super(noticeException);
    }
}
