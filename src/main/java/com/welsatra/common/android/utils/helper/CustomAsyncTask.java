/*
 * Base AsyncTask with two additions: factories for fixed-size thread pools with a bounded or
 * unbounded queue, and a way to start a task on AsyncTask's shared thread pool instead of the
 * default serial executor.
 */
package com.welsatra.common.android.utils.helper;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AsyncTask with factories for the shared executors of ThreadingPolicy. An executor built with a
 * queue size rejects (RejectedExecutionException) a task arriving while its queue is full.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static ExecutorService getNewSingleThreadExecutor() {
        // Integer.MAX_VALUE makes the queue unbounded in practice, so submissions are not rejected
        // for lack of room.
        return getNewSingleThreadExecutor(Integer.MAX_VALUE);
    }

    public static ExecutorService getNewSingleThreadExecutor(int queueSize) {
        return getNewMultiThreadExecutor(1, queueSize);
    }

    public static ExecutorService getNewMultiThreadExecutor(int threadCount, int queueSize) {
        // Core and maximum sizes are equal, so the pool keeps exactly threadCount threads and the
        // zero keep-alive never applies. With one thread and queueSize 2, a fourth task that
        // arrives while one runs and two wait is rejected.
        return new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(queueSize));
    }

    /**
     * Runs on the shared thread pool, so tasks started this way run side by side.
     */
    @SafeVarargs
    public final CustomAsyncTask<Params, Progress, Result> executeOnMutiThreaded(Params... params) {
        // Returns this so the call can be chained or the task kept for a later cancel.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
