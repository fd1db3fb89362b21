/*
 * Off the main thread, post returns before delivery, and subscribers see the event on a later turn
 * of the main looper.
 */
package com.welsatra.camera.open.common.otto;

import android.os.Looper;

import com.squareup.otto.Bus;
import com.welsatra.camera.open.common.util.MainHandler;

/**
 * A bus that always delivers on the main thread: a post from another thread is handed to the
 * main handler first.
 */
public class MainThreadBus extends Bus {

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified form calls Bus.post directly from inside the Runnable,
                    // skipping this override's thread check.
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
