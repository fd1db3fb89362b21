/*
 * Measures milliseconds on the wall clock between start and stop. The constructor starts it, and
 * the elapsed value stays fixed until the next stop; it reads 0 before the first stop and after
 * reset.
 */
package com.welsatra.common.android.image;

/**
 * Elapsed time between start (or construction) and stop.
 */
public class StopWatch {
    private long startTime;
    private long elapsedTime;

    public StopWatch() {
        start();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Records the time since start; returns this so the result can be read in the same line.
     */
    public StopWatch stop() {
        elapsedTime = System.currentTimeMillis() - startTime;
        return this;
    }

    public void reset() {
        elapsedTime = 0;
        start();
    }

    public long getElapsedTimeMillis() {
        return elapsedTime;
    }
}
