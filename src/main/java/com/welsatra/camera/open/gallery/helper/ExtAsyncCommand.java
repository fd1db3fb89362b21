/*
 * Callback contract run by CancellableSafeAsyncTask: executeExceptionSafely does the work, an
 * outcome method reports it, and setTask links the task.
 */
package com.welsatra.camera.open.gallery.helper;

import com.welsatra.common.android.utils.helper.CustomAsyncTask;

import jp.naver.android.common.helper.AsyncCommand;

public interface ExtAsyncCommand extends AsyncCommand {
    void onSucceeded();

    void onFailed();

    void onException(Exception e, String errorMessage);

    boolean executeExceptionSafely();

    void onFinally();

    void setTask(CustomAsyncTask<?, ?, ?> parent);

    boolean isCancelled();
}
