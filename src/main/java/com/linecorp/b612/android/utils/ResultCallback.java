/*
 * Passes a result to onResult. By default, a call to setResult from another thread is posted to
 * the main thread's Handler.
 */
package com.linecorp.b612.android.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class ResultCallback<T> {
    private final boolean isMustUseMainThread;

    public ResultCallback() {
        isMustUseMainThread = true;
    }

    public ResultCallback(boolean isMustUseMainThread) {
        this.isMustUseMainThread = isMustUseMainThread;
    }

    public void setResult(final T t) {
        // On a thread with no Looper, myLooper returns null, which differs from the main Looper,
        // so the result is posted.
        if (isMustUseMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResult(t);
                }
            });
        } else {
            onResult(t);
        }

    }

    /**
     * Bound to the main Looper when the object is built, so the callback can be constructed on any
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract void onResult(final T t);

}
