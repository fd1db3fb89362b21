/*
 * Indices of three download priority queues, 0 highest; MAX_QUEUE_SIZE equals their count.
 */
package com.welsatra.camera.open;

public abstract class ImageDownloaderConst {
    public static final int TOP_PRIORTY_QUEUE_IDX = 0;
    public static final int MID_PRIORTY_QUEUE_IDX = 1;
    public static final int LOW_PRIORTY_QUEUE_IDX = 2;

    public static final int MAX_QUEUE_SIZE = 3;
}
