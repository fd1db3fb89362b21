/*
 * Runs a subclass's database work on ThreadingPolicy.DB_IO_EXECUTOR and sends its boolean outcome
 * to onSucceeded or onFailed once it is back on the callback side. An exception thrown by
 * executeDbWork is logged and treated as false, so onFailed also covers crashes. Subclasses start
 * the task with execute() rather than picking an executor themselves.
 */
package com.welsatra.common.android.utils.helper;

import jp.naver.android.commons.lang.LogObject;

@Deprecated
public abstract class DatabaseAsyncTask extends CustomAsyncTask<Void, Void, Boolean> {
    private static final LogObject LOG = new LogObject("common");

    protected abstract boolean executeDbWork();

    protected abstract void onSucceeded();

    protected void onFailed() {
        // Do nothing by default
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            return executeDbWork();
        } catch (Exception e) {
            LOG.error("executeDbWork Error", e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Guards the unboxing; a null result counts as failure.
        if (result != null && result) {
            onSucceeded();
        } else {
            onFailed();
        }
    }

    public void execute() {
        executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }
}
