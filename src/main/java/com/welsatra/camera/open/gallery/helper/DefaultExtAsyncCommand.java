/*
 * Base ExtAsyncCommand whose work always reports success and whose three outcome callbacks all end
 * in the empty onFinally. Subclasses override executeExceptionSafely and onFinally, and onFinally
 * runs on any outcome.
 */
package com.welsatra.camera.open.gallery.helper;

import com.welsatra.common.android.utils.helper.CustomAsyncTask;

public class DefaultExtAsyncCommand implements ExtAsyncCommand {
    private static final String TAG = DefaultExtAsyncCommand.class.getCanonicalName();
    protected CustomAsyncTask<?, ?, ?> task;

    @Override
    public void onSucceeded() {
        onFinally();
    }

    @Override
    public void onFailed() {
        onFinally();
    }

    @Override
    public void onException(Exception e, String errorMessage) {
        String msg = e.toString() + ", " + "errorMessage: " + errorMessage;
        onFinally();
    }

    @Override
    public void setTask(CustomAsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    /**
     * Needs setTask to have run first, since task is dereferenced without a check.
     */
    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public boolean executeExceptionSafely() {
        return true;
    }

    @Override
    public void onFinally() {

    }
}
