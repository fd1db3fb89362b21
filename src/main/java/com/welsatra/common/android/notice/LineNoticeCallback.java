/*
 * Single-method callback that receives a success flag and a typed result wrapper.
 */
package com.welsatra.common.android.notice;

import com.welsatra.common.android.notice.model.NoticeCallbackResult;

public interface LineNoticeCallback<T> {

    void onResult(boolean isSuccess, NoticeCallbackResult<T> result);
}
