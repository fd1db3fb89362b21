/*
 * Defines an encoder's lifecycle: start it with an output file and padded size, feed it
 * timestamped bitmap frames, then finish it.
 */
package com.welsatra.camera.open.motion;

import android.graphics.Bitmap;

import java.io.File;

public interface StampEncoder {
    boolean startEncoder(File cameraOutputVideo, int strideWidth, int strideHeight);
    void drawFrame(Bitmap frameBitmap, long nanosecPTS);
    void finishEncoder();
}
