/*
 * Provides one shared profiler and stopwatch for logging timings, active only in debug builds.
 */
package com.welsatra.camera.open.common.helper;

import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.StopWatch;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public enum GlobalProfileHelper {
    INSTANCE;

    public final LogObject LOG = new LogObject("njapp_global");
    HandyProfiler profiler = new HandyProfiler(LOG);
    private StopWatch watch = new StopWatch();

    public void tick() {
        if (AppConfig.isDebug()) {
            profiler.tick();
        }
    }

    /**
     * Logs the stopwatch's elapsed milliseconds in brackets ahead of the message, through the
     * profiler's info output.
     */
    public void tock(final String message) {
        if (AppConfig.isDebug()) {
            long elapsedTimeMillis = watch.stop().getElapsedTimeMillis();
            profiler.tockWithInfo("[" + elapsedTimeMillis + " ms], " + message);
        }
    }


}
