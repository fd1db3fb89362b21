/*
 * Each frame goes from drawFrame into a texture, through a framebuffer attached to that texture,
 * out by glReadPixels into native memory, and on to FFMpegEncoder along with a pool of reusable
 * buffers. The caller sets this renderer on a GLSurfaceView, waits on waitInit, then calls
 * startEncoder, drawFrame for each frame, and finishEncoder. onSurfaceChanged and onDrawFrame do
 * nothing, so nothing is drawn on screen.
 */
package com.welsatra.camera.open.motion;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.linecorp.b612.android.gl.GlNativeHelper;
import com.linecorp.b612.android.utils.MemoryUtil;
import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.record.utils.BitrateUtil;
import com.welsatra.camera.open.shooting.record.video.encoder.FFMpegEncoder;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Encodes bitmap frames through the FFmpeg encoder. It is the renderer of a hidden GLSurfaceView:
 * every call runs on that GL thread, where each frame is uploaded to a texture and read back as
 * RGBA into a native buffer for the encoder.
 */
class FFmpegStampEncoder implements StampEncoder, GLSurfaceView.Renderer {
    private static final long INIT_TIMEOUT_SEC = 5;

    private final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Holds native buffer addresses: drawFrame takes one from here before allocating a new one,
     * and the encoder receives this queue with every frame and again at the end.
     */
    private final BlockingQueue<Long> reusableMemoryBuffers = new LinkedBlockingQueue<Long>();
    private final GlNativeHelper glNativeHelper = new GlNativeHelper();
    private FFMpegEncoder encoder;
    private int width;
    private int height;
    private final int[] texture = new int[1];
    private final int[] frameBuffer = new int[1];

    /** Waits for the GL surface to be created; false when it was not within the timeout. */
    public boolean waitInit() {
        try {
            // Returns false on timeout or interrupt, and restores the interrupt flag for the
            // caller.
            return initLatch.await(INIT_TIMEOUT_SEC, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Releases waitInit once the GL context exists, because the GL calls in startEncoder need
        // it.
        initLatch.countDown();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public boolean startEncoder(File cameraOutputVideo, int strideWidth, int strideHeight) {
        width = strideWidth;
        height = strideHeight;
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Allocates an empty RGBA texture at the stride size, which texSubImage2D later overwrites
        // with each frame.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // Attaching the texture as colour attachment 0 lets glReadPixels read the texture's
        // content while this framebuffer is bound.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture[0], 0);
        // Unbinds the framebuffer again so the default one is current between frames.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        encoder = new FFMpegEncoder(cameraOutputVideo);
        encoder.startEncoding(width, height, BitrateUtil.getBitrate(width, height, Const.DEFAULT_RECODING_FPS));
        return true;
    }

    @Override
    public void drawFrame(Bitmap frameBitmap, long nanosecPTS) {
        if (encoder == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // The bitmap must fit inside the texture of stride size.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, frameBitmap);
        Long pooled = reusableMemoryBuffers.poll();
        // Takes four bytes per RGBA pixel, so a 720 by 1280 frame needs 3,686,400 bytes.
        long buffer = pooled != null ? pooled : MemoryUtil.alloc(width * height * 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        glNativeHelper.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Turns the timestamp into a frame index at the default recording rate; at 30 fps,
        // 500,000,000 ns (0.5 s) gives frame 15.
        int pts = (int) (nanosecPTS * Const.DEFAULT_RECODING_FPS / 1000000000L);
        encoder.onFrame(buffer, reusableMemoryBuffers, pts);
    }

    @Override
    public void finishEncoder() {
        if (encoder == null) {
            return;
        }
        encoder.onEndEncoding(reusableMemoryBuffers);
        // Cleared first so that later drawFrame or finishEncoder calls return at once.
        encoder = null;
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        GLES20.glDeleteTextures(1, texture, 0);
    }
}
