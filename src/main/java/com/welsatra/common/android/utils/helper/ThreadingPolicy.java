/*
 * Holds shared static executors that group background work by kind, all created once when the
 * class loads through CustomAsyncTask factory methods. Some names are aliases of one instance, so
 * work sent under either name lands on the same executor and keeps its ordering. NULL_FUTURE gives
 * callers an inert Future to hold when no task was submitted.
 */
package com.welsatra.common.android.utils.helper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("unused")
public class ThreadingPolicy {

    static final int QUEUE_SIZE_FOR_SHOP = 3;
    /**
     * Tied to QUEUE_SIZE_FOR_SHOP, so changing that constant changes both the value passed for
     * SHOP_MAIN_EXECUTOR and the first argument of SHOP_SUB_EXECUTOR, both 3 now.
     */
    static final int THREADING_MAX_SIZE_FOR_SHOP_SUB = QUEUE_SIZE_FOR_SHOP;

    public static final ExecutorService SIMPLE_IO_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    public static final ExecutorService SAVE_IO_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    /**
     * Same instance as SAVE_IO_EXECUTOR, not a second executor, so file and save tasks share it.
     */
    public static final ExecutorService FILE_IO_EXECUTOR = SAVE_IO_EXECUTOR;
    public static final ExecutorService SIMPLE_NETWORK_IO_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();

    public static final ExecutorService STICKER_NETWORK_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor(Integer.MAX_VALUE);
    public static final ExecutorService DB_IO_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    /**
     * Same instance as DB_IO_EXECUTOR, so local and database tasks share one executor.
     */
    public static final ExecutorService LOCAL_IO_EXECUTOR = DB_IO_EXECUTOR;
    public static final ExecutorService CACHE_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    public static final ExecutorService GALLERY_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    public static final ExecutorService GIF_LOAD_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    public static final ExecutorService SHOP_MAIN_EXECUTOR
            = CustomAsyncTask.getNewSingleThreadExecutor(QUEUE_SIZE_FOR_SHOP);

    public static final ExecutorService SHOP_SUB_EXECUTOR
            = CustomAsyncTask.getNewMultiThreadExecutor(THREADING_MAX_SIZE_FOR_SHOP_SUB, 9);
    public static final ExecutorService VIDEO_ENCORDING_EXECUTOR
            = CustomAsyncTask.getNewSingleThreadExecutor();

    /**
     * Every method returns a constant: nothing can be cancelled, isDone stays false, and both get
     * overloads return null at once without blocking or throwing.
     */
    public static Future<Object> NULL_FUTURE = new Future<Object>() {
        @Override
        public boolean cancel(boolean b) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }
    };
}
