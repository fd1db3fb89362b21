/*
 * Posts runnables to the shared MainHandler handler after a delay in milliseconds, 500 ms by
 * default.
 */
package com.welsatra.camera.open.common.helper;

import android.os.Handler;

import com.welsatra.camera.open.common.util.MainHandler;

public class DelayedRunner {
    public static final int THREADING_DELAY = 500;
    static Handler handler = MainHandler.handler;

    public static void runDelayed(Runnable runnable) {
        runDelayed(runnable, THREADING_DELAY);
    }

    public static void runDelayed(Runnable runnable, int delay) {
        handler.postDelayed(runnable, delay);
    }

}
