/*
 * AsyncTask base that adds one way to start a task so it runs concurrently with other tasks.
 */
package com.welsatra.common.android.notice.commons;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.welsatra.common.android.notice.LineNoticeConsts;

public abstract class CustomAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final CustomAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor, so the
        // shared thread pool is named explicitly; older versions use execute(), which there
        // already runs on a pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LineNoticeConsts.LOG.debug("CustomAsyncTask executeParallel executeOnExecutor");
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } else {
            LineNoticeConsts.LOG.debug("CustomAsyncTask executeParallel execute");
            execute(params);
        }

        // Returns this for chaining; as with any AsyncTask, starting the same instance a second
        // time throws IllegalStateException.
        return this;
    }

}
