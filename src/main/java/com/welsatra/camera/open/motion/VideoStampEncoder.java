/*
 * Hands stamped video encoding to either a MediaCodec encoder or an FFmpeg encoder, chosen once
 * from VideoCtrl. On the MediaCodec path every call runs directly on the caller's thread. On the
 * FFmpeg path the encoder is the renderer of a hidden GLSurfaceView, so start, frame drawing and
 * finish are queued onto that view's GL thread. Callers go through startEncoder, then drawFrames
 * with drawFrame calls inside it, then finishEncoder, then clear.
 */
package com.welsatra.camera.open.motion;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import com.welsatra.camera.open.shooting.record.video.VideoCtrl;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class VideoStampEncoder implements StampEncoder {

    private final String TAG_FFMPEG = "FFMPEG_VIEW";
    /**
     * The backend is read when the object is built and never changes after, so every branch below
     * agrees on it.
     */
    private final boolean isFFmpeg = VideoCtrl.isFFMpegRecord();
    private final StampEncoder encoder;
    private final FrameLayout offscreen;
    private final GLSurfaceView ffmpegView;

    public VideoStampEncoder(FrameLayout offscreen) {
        this.offscreen = offscreen;
        if (!isFFmpeg) {
            encoder = new MediacodecStampEncoder();
            ffmpegView = null;
        } else {
            encoder = new FFmpegStampEncoder();
            ffmpegView = new GLSurfaceView(offscreen.getContext());
            ffmpegView.setTag(TAG_FFMPEG);
            ffmpegView.setEGLContextClientVersion(2);
            ffmpegView.setRenderer((FFmpegStampEncoder) encoder);
            ffmpegView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // The 1x1 view is attached to the offscreen layout so its GL surface and thread exist
            // for the FFmpeg renderer.
            offscreen.addView(ffmpegView, new FrameLayout.LayoutParams(1, 1)); // needs for FFmpeg
        }
    }

    @Override
    public boolean startEncoder(File cameraOutputVideo, int strideWidth, int strideHeight) {
        if (!isFFmpeg) {
            // On the MediaCodec path the start result is returned directly.
            return encoder.startEncoder(cameraOutputVideo, strideWidth, strideHeight);
        }

        // A false result from waitInit makes startEncoder fail without queueing anything.
        boolean ret = ((FFmpegStampEncoder) encoder).waitInit();
        if (!ret) return false;

        // The start is queued on the GL thread and true is returned at once, so the FFmpeg
        // encoder's own start result is not seen by the caller.
        ffmpegView.queueEvent(() -> encoder.startEncoder(cameraOutputVideo, strideWidth, strideHeight));
        return true;
    }

    /**
     * Runs the batch on the caller's thread for MediaCodec, or on the GL thread for FFmpeg.
     * drawFrame calls must sit inside the Runnable so they run on the encoder's thread.
     */
    public void drawFrames(Runnable drawFrames) {
        if (!isFFmpeg) {
            drawFrames.run();
            return;
        }

        ffmpegView.queueEvent(drawFrames);
    }

    @Override
    public void drawFrame(Bitmap frameBitmap, long nanosecPTS) {
        // call within drawFrames
        encoder.drawFrame(frameBitmap, nanosecPTS);
    }

    @Override
    public void finishEncoder() {
        if (!isFFmpeg) {
            encoder.finishEncoder();
            return;
        }

        // The latch blocks the caller until finishEncoder has run on the GL thread, because the
        // queued event would otherwise finish later.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ffmpegView.queueEvent(() -> {
            encoder.finishEncoder();

            countDownLatch.countDown();
        });

        try {
            // If the wait is interrupted, the stack trace is printed and the method returns before
            // finishing is confirmed.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the hidden GL view added by the constructor. On the MediaCodec path no view exists,
     * so nothing happens.
     */
    public void clear() {
        if (!isFFmpeg) return;

        offscreen.removeView(ffmpegView);
    }


}
