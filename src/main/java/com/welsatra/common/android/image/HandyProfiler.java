/*
 * Logs elapsed wall-clock time between checkpoints. The constructor starts the clock,
 * tick(message) logs the time and restarts the clock, and tockWithDebug or tockWithInfo log
 * without restarting. A message reads like "[120 ms] loaded" when 120 ms have passed since the
 * last tick.
 */
package com.welsatra.common.android.image;

import jp.naver.android.commons.lang.LogObject;

/**
 * Measures elapsed time from construction or the last tick, and logs it with a message to the
 * given log.
 */
public class HandyProfiler {
    private final LogObject log;
    private long startTime;

    public HandyProfiler(LogObject log) {
        this.log = log;
        tick();
    }

    /**
     * Restarts the measurement.
     */
    public void tick() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Logs the message with the time since the last tick, then restarts the measurement.
     */
    public void tick(String message) {
        // Logs before restarting, so the message shows the interval that just ended.
        tockWithDebug(message);
        tick();
    }

    /**
     * Milliseconds since construction or the last tick.
     */
    public long tock() {
        return System.currentTimeMillis() - startTime;
    }

    public void tockWithDebug(String message) {
        log.debug(buildMessage(message));
    }

    public void tockWithInfo(String message) {
        log.info(buildMessage(message));
    }

    private String buildMessage(String message) {
        return "[" + tock() + " ms] " + message;
    }
}
