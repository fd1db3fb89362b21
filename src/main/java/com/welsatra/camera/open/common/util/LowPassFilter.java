/*
 * Smooths integer samples with a moving average over a fixed-size ring buffer. The buffer is
 * prefilled with an initial value, so early outputs are pulled toward it until the buffer has
 * cycled.
 */
package com.welsatra.camera.open.common.util;

public class LowPassFilter {
    int normalizeIndex = 0;
    int NORMALIZE_BUFFER_SIZE = 0;
    int[] normalizeBuffer = new int[NORMALIZE_BUFFER_SIZE];

    static final int DEFAULT_NORMALIZE_BUFFER_SIZE = 10;

    public LowPassFilter() {
        init(DEFAULT_NORMALIZE_BUFFER_SIZE, 0);
    }

    public LowPassFilter(int bufferSize) {
        init(bufferSize, 0);
    }

    public LowPassFilter(int bufferSize, int initialValue) {
        init(bufferSize, initialValue);
    }

    private void init(int bufferSize, int initialValue) {
        normalizeIndex = 0;
        NORMALIZE_BUFFER_SIZE = bufferSize;

        normalizeBuffer = new int[NORMALIZE_BUFFER_SIZE];
        for (int i = 0; i < NORMALIZE_BUFFER_SIZE; i++)
            normalizeBuffer[i] = initialValue;
    }

    /**
     * Writes the sample over the oldest slot, then averages all slots with integer division.
     * Example: size 10 prefilled with 0 and a first sample of 100 gives 100/10 = 10.
     */
    public int normalize(int value) {
        // Wraps the write position back to the start once it passes the last slot.
        if (normalizeIndex >= NORMALIZE_BUFFER_SIZE)
            normalizeIndex = 0;

        normalizeBuffer[normalizeIndex++] = value;
        int avg = 0;
        for (int v : normalizeBuffer)
            avg += v;
        avg /= NORMALIZE_BUFFER_SIZE;
        return avg;
    }
}
