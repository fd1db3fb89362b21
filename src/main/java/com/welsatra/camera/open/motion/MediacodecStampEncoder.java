/*
 * Turns a series of bitmaps into a video file through VideoEncoderCore. startEncoder builds the
 * core at the stride size and takes its input surface. Each drawFrame paints one bitmap onto that
 * surface and drains the output that is ready. finishEncoder drains to end of stream and releases
 * the core. A null core marks an encoder that failed to start or has finished, and turns drawFrame
 * and finishEncoder into no-ops, so the calls are meant to come as start, frames, then finish.
 */
package com.welsatra.camera.open.motion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.record.utils.BitrateUtil;
import com.welsatra.camera.open.shooting.record.video.encoder.VideoEncoderCore;

import java.io.File;
import java.io.IOException;

import jp.naver.android.commons.lang.LogObject;

/**
 * Encodes bitmap frames to an MP4 through the platform H.264 encoder: each frame is drawn on the
 * encoder's input surface and the output drained into the file.
 */
class MediacodecStampEncoder implements StampEncoder {
    private static final LogObject LOG = new LogObject("StampEncoder");

    private VideoEncoderCore core;
    private Surface inputSurface;

    @Override
    public boolean startEncoder(File cameraOutputVideo, int strideWidth, int strideHeight) {
        try {
            int fps = Const.DEFAULT_RECODING_FPS;
            // The bitrate is taken from BitrateUtil for this frame size and the default recording
            // frame rate, and the output goes to the absolute path of the given file.
            core = new VideoEncoderCore(strideWidth, strideHeight, fps,
                    BitrateUtil.getBitrateForMediaCodec(strideWidth, strideHeight, fps), Const.I_FRAME_INTERVAL,
                    cameraOutputVideo.getAbsolutePath());
            inputSurface = core.getInputSurface();
            return true;
        } catch (IOException | RuntimeException e) {
            LOG.warn("encoder start failed", e);
            core = null;
            return false;
        }
    }

    @Override
    public void drawFrame(Bitmap frameBitmap, long nanosecPTS) {
        if (core == null) {
            return;
        }
        Canvas canvas = inputSurface.lockHardwareCanvas();
        try {
            // The bitmap is drawn unscaled at the origin. Filling with black first stops the
            // surface's earlier contents from showing where the bitmap does not reach.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(frameBitmap, 0, 0, null);
        } finally {
            // Posting in finally hands the canvas back to the surface even when drawing throws.
            inputSurface.unlockCanvasAndPost(canvas);
        }
        // Passing false collects whatever output the encoder has ready, without signalling end of
        // stream.
        core.drainEncoder(false);
    }

    @Override
    public void finishEncoder() {
        if (core == null) {
            return;
        }
        try {
            // Passing true drains to end of stream. The finally block releases the core even if
            // draining throws, and nulls it so a second finish is a no-op.
            core.drainEncoder(true);
        } finally {
            core.release();
            core = null;
        }
    }
}
