/*
 * A HandlerThread named "renderThread" that registers itself in RenderThreadHolder when
 * constructed. Once started, it runs posted Runnables through a Handler on its own looper.
 */
package com.welsatra.camera.open.shooting.record.video.encoder;

import android.os.Handler;
import android.os.HandlerThread;

public class RenderThread extends HandlerThread {
    public static final String THREAD_NAME = "renderThread";

    /**
     * A handler to execute tasks in this thread
     */
    private Handler handler;

    public RenderThread() {
        this(THREAD_NAME);
    }

    private RenderThread(String name) {
        super(name);
        RenderThreadHolder.set(this);
    }

    /**
     * The handler is created after super.start(), and getLooper waits until the looper exists.
     * Posts made before start are dropped.
     */
    synchronized public void start() {
        super.start();
        handler = new Handler(getLooper());
    }

    public void post(Runnable runnable) {
        if (handler != null)
            handler.post(runnable);
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        if (handler != null)
            handler.postAtFrontOfQueue(runnable);
    }

    /**
     * Compares thread names only, so any thread named "renderThread" counts as current.
     */
    public static boolean isCurrent() {
        return Thread.currentThread().getName().equals(THREAD_NAME);
    }
}
