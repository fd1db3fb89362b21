/*
 * Captures the nine arguments at construction and, when run, forwards them unchanged and in the
 * same order to EditActivity.drawVideoStampFrames. This lets that call be handed to anything that
 * accepts a Runnable and executed later. The object holds only final references, so every run
 * repeats the same call with the same canvas, bitmaps and encoder.
 */
package com.welsatra.camera.open.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.watermark.Watermark;
import com.welsatra.camera.open.motion.OutputInfo;
import com.welsatra.camera.open.motion.VideoStampEncoder;

public final class EditActivityStampRunnable implements Runnable {
    private final EditActivity target;
    private final int value;
    private final Canvas canvas;
    private final Bitmap bitmap;
    private final StampCtrl stampCtrl;
    private final OutputInfo outputInfo;
    private final Watermark.Ctrl watermarkCtrl;
    private final VideoStampEncoder encoder;
    private final Bitmap stampBitmap;

    public EditActivityStampRunnable(final EditActivity target, final int value, final Canvas canvas, final Bitmap bitmap, final StampCtrl stampCtrl, final OutputInfo outputInfo, final Watermark.Ctrl watermarkCtrl, final VideoStampEncoder encoder, final Bitmap stampBitmap) {
        this.target = target;
        this.value = value;
        this.canvas = canvas;
        this.bitmap = bitmap;
        this.stampCtrl = stampCtrl;
        this.outputInfo = outputInfo;
        this.watermarkCtrl = watermarkCtrl;
        this.encoder = encoder;
        this.stampBitmap = stampBitmap;
    }

    @Override
    public final void run() {
        this.target.drawVideoStampFrames(this.value, this.canvas, this.bitmap, this.stampCtrl, this.outputInfo, this.watermarkCtrl, this.encoder, this.stampBitmap);
    }
}
