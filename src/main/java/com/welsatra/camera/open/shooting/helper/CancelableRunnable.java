/*
 * A cancellation token that can also cancel the Future of the task it belongs to. Code running
 * under it calls checkCancelled or await, which turn a cancel() into a CancelledException.
 * Attaching the task's Future through setFuture lets cancel interrupt the running thread as well.
 */
package com.welsatra.camera.open.shooting.helper;

import com.welsatra.common.android.image.CancelledAware;
import com.welsatra.common.android.utils.exception.CancelledException;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.SafeRunnable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.naver.android.commons.lang.LogObject;

public class CancelableRunnable extends SafeRunnable implements CancelledAware{
    /**
     * Shared instance with the placeholder future, usable wherever a token is required but
     * cancellation never happens.
     */
    public static CancelableRunnable NULL = new CancelableRunnable();
    
    static final LogObject LOG  = new LogObject("CancelableRunnable");
    static final int PEEK = 100;
    boolean cancelled = false;
    private Future<?> future = ThreadingPolicy.NULL_FUTURE;
    
    @Override
    public boolean cancelled() {
        return cancelled;
    }
    
    /**
     * Sets the flag before cancelling the future with interruption, so a thread woken by the
     * interrupt already sees cancelled() as true.
     */
    public void cancel() {
        cancelled = true;
        future.cancel(true);
    }
    
    @Override
    protected void runSafely() throws Exception {
    }
    
    public void checkCancelled() {
        if (cancelled()) {
            LOG.debug("== cancelled");
            throw new CancelledException();
        }
    }

    /**
     * Null becomes the placeholder future, which keeps cancel() free of a null check.
     */
    public void setFuture(Future<?> future) {
        if (future == null) {
            this.future = ThreadingPolicy.NULL_FUTURE;
            return;
        }
        
        this.future = future;
    }
    
    /**
     * Waits in slices of PEEK ms and checks for cancellation before each slice. The slice count is
     * truncated, so 250 ms gives 2 slices, about 200 ms in total. Any value below 100 returns
     * false without waiting. An interrupt is reported as CancelledException.
     */
    public boolean await(CountDownLatch latch, long millis) {
        try {
            int count = (int)(millis / PEEK);
            for (int i = 0; i < count; i++) {
                checkCancelled();
                if (latch.await(PEEK, TimeUnit.MILLISECONDS)) {
                    return true;
                }
            }
        }
        catch (InterruptedException e) {
            throw new CancelledException();
        }
        return false;
    }
}
