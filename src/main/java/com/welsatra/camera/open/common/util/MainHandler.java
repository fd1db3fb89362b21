/*
 * Holds a single static Handler created at class load. post queues the runnable even when called
 * from the main thread, so it runs after the current message rather than inline.
 */
package com.welsatra.camera.open.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler on the main looper, shared by every caller that must run work on the UI thread.
 */
public class MainHandler {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
