/*
 * A fixed-size pool, with core and maximum both maxThread, over an unbounded deque whose offer
 * picks the end a task joins. That choice decides the run order of waiting tasks. Idle threads,
 * core ones included, end after 10 seconds.
 */
package com.welsatra.toybox.drawablefactory.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool of up to maxThread daemon threads, named poolName-n, that creates bitmaps. With lastInFirstOut
 * the newest waiting request runs first (the image the user looks at now), else requests run in
 * order.
 */
public class DefaultCreateDrawableExecutorService extends ThreadPoolExecutor {

    public DefaultCreateDrawableExecutorService(final String poolName, int maxThread, boolean lastInFirstOut) {
        super(maxThread, maxThread, 10L, TimeUnit.SECONDS, new TaskQueue(lastInFirstOut), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, poolName + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                // Priority NORM_PRIORITY - 1 ranks these threads just below normal ones, and as
                // daemon threads they do not keep the JVM alive.
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        });
        allowCoreThreadTimeOut(true);
    }

    static class TaskQueue extends LinkedBlockingDeque<Runnable> {
        private static final long serialVersionUID = 1L;
        private final boolean lastInFirstOut;

        TaskQueue(boolean lastInFirstOut) {
            this.lastInFirstOut = lastInFirstOut;
        }

        @Override
        public boolean offer(Runnable r) {
            // The executor queues tasks through offer and workers take from the head, so
            // offerFirst yields LIFO: with A, B and C waiting, C runs first.
            return lastInFirstOut ? offerFirst(r) : offerLast(r);
        }
    }
}
