/*
 * Counts from construction until the first reset; elapsedRealtime is monotonic and keeps running
 * through deep sleep, so clock changes do not affect it.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.os.SystemClock;

/**
 * Measures the time since the last reset, in ms.
 */
public class StopWatch {
    private long startMs = SystemClock.elapsedRealtime();

    public void reset() {
        startMs = SystemClock.elapsedRealtime();
    }

    public long getElapsedMs() {
        return SystemClock.elapsedRealtime() - startMs;
    }
}
