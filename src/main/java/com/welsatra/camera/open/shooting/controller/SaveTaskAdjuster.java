/*
 * A single shared handshake between the save thread and the edit screen, built from two one-shot
 * latches, each awaited for at most 10 seconds. The save thread calls waitUntilEditReady, which
 * blocks until the edit side calls notifyEditReady. The edit side then blocks in
 * waitUntilSaveReady until notifySaveReady fires after saving.
 */
package com.welsatra.camera.open.shooting.controller;

import android.net.Uri;

import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.util.MainHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.naver.android.commons.lang.LogObject;

public enum SaveTaskAdjuster {

    INSTANCE;

    public static final LogObject LOG = GlobalProfileHelper.INSTANCE.LOG;
    private static final int TIME_OUT = 10; // sec

    public Uri savedUri;
    CountDownLatch editReady = new CountDownLatch(1);
    CountDownLatch saveReady = new CountDownLatch(1);

    public void waitUntilEditReady() {
        try {
            LOG.debug("== waitUntilEditReady BEGIN ==");
            // Both latches are replaced here, so any notify made before this call counts down the
            // old latches and has no effect.
            editReady = new CountDownLatch(1);
            saveReady = new CountDownLatch(1);
            // The await result is ignored; after the timeout the caller proceeds anyway.
            editReady.await(TIME_OUT, TimeUnit.SECONDS);
            LOG.debug("== waitUntilEditReady END ==");
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    public void waitUntilSaveReady(EditParam param) {
        if (!param.photoInputType.isCamera()) {
            return;
        }

        try {
            LOG.debug("== waitUntilSaveReady BEGIN ==");
            saveReady.await(TIME_OUT, TimeUnit.SECONDS);
            LOG.debug("== waitUntilSaveReady END ==");
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    public void notifyEditReady(EditParam param) {
        if (!param.photoInputType.isCamera()) {
            return;
        }

        // The countdown runs 500 ms later on the main thread. Non-camera inputs never touch either
        // latch.
        MainHandler.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                LOG.debug("== notify EditReady ==");
                editReady.countDown();
            }
        }, 500);
    }

    public void notifySaveReady() {
        LOG.debug("== notify SaveReady ==");
        saveReady.countDown();
    }
}
