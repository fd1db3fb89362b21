/*
 * Subclasses supply the GL work through four callbacks that all run on the render thread. Normally
 * they run as initGl, draw repeatedly, then deinitGl; a failure calls onError before cleanup. The
 * loop's context and surface are published in thread-locals, so helpers running on that thread can
 * reach them and switch back after using another surface. The thread is made in the constructor
 * and can be started only once.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;

import com.welsatra.camera.open.shooting.record.video.encoder.EglCore;
import com.welsatra.camera.open.shooting.record.video.encoder.EglSurfaceBase;
import com.welsatra.camera.open.shooting.record.video.encoder.OffscreenSurface;

/**
 * A GL render loop on its own thread: it makes an EGL context with a window surface on the given
 * SurfaceTexture, or an offscreen one when there is none, then calls initGl, draw until it returns
 * false or stop() is called, and deinitGl. A positive fps paces the draws. Any error in the loop
 * goes to onError.
 */
public abstract class SurfaceRenderer {
    /**
     * Kept per thread, so each render loop sees only its own context; set after the surface is
     * current and removed before release.
     */
    private static final ThreadLocal<EglCore> CURRENT_CORE = new ThreadLocal<EglCore>();
    private static final ThreadLocal<EglSurfaceBase> CURRENT_SURFACE = new ThreadLocal<EglSurfaceBase>();

    private final SurfaceTexture surfaceTexture;
    private final int width;
    private final int height;
    private final int fps;
    private final Thread thread;
    private volatile boolean running = false;
    private EglCore eglCore;
    private EglSurfaceBase eglSurface;

    protected SurfaceRenderer(SurfaceTexture surfaceTexture, int width, int height, int fps, String name) {
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.thread = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, name);
    }

    /** The EGL context of the render loop running on the calling thread, or null. */
    static EglCore currentEglCore() {
        return CURRENT_CORE.get();
    }

    /** Makes the render loop's own surface current again on the calling thread. */
    static void makeRendererSurfaceCurrent() {
        EglSurfaceBase surface = CURRENT_SURFACE.get();
        if (surface != null) {
            surface.makeCurrent();
        }
    }

    /** Starts the render thread. */
    public void startRendering() {
        running = true;
        thread.start();
    }

    private void loop() {
        boolean initialized = false;
        try {
            eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
            if (surfaceTexture != null) {
                eglSurface = new com.welsatra.camera.open.shooting.record.video.encoder.WindowSurface(eglCore,
                        new android.view.Surface(surfaceTexture), true);
            } else {
                eglSurface = new OffscreenSurface(eglCore, width, height);
            }
            eglSurface.makeCurrent();
            CURRENT_CORE.set(eglCore);
            CURRENT_SURFACE.set(eglSurface);
            initGl();
            initialized = true;
            // Integer division: 30 fps gives 33 ms per frame, while zero or negative fps leaves
            // the draws unpaced.
            long frameMs = fps > 0 ? 1000 / fps : 0;
            while (running) {
                long start = SystemClock.elapsedRealtime();
                if (!draw()) {
                    break;
                }
                if (frameMs > 0) {
                    // Sleeps only for the rest of the frame: a 10 ms draw at 33 ms per frame
                    // sleeps 23 ms, and a draw longer than a frame gets no sleep.
                    long rest = frameMs - (SystemClock.elapsedRealtime() - start);
                    if (rest > 0) {
                        SystemClock.sleep(rest);
                    }
                }
            }
        } catch (Throwable e) {
            // Errors are caught too; onError runs on the render thread before cleanup.
            onError();
        } finally {
            try {
                // deinitGl runs only if initGl completed, and a failure inside it does not stop
                // the release below.
                if (initialized) {
                    deinitGl();
                }
            } catch (Throwable e) {
                // the context is released below either way
            }
            // Cleared before release so no helper on this thread reaches a released context.
            CURRENT_CORE.remove();
            CURRENT_SURFACE.remove();
            if (eglSurface instanceof OffscreenSurface) {
                ((OffscreenSurface) eglSurface).release();
            } else if (eglSurface != null) {
                ((com.welsatra.camera.open.shooting.record.video.encoder.WindowSurface) eglSurface).release();
            }
            if (eglCore != null) {
                eglCore.release();
            }
            // Cleared here too, so a loop ended by draw() returning false or by an error reads as
            // stopped.
            running = false;
        }
    }

    protected void makeCurrent() {
        if (eglSurface != null) {
            eglSurface.makeCurrent();
        }
    }

    public void stop() {
        // Only clears the flag; the current draw finishes and the loop ends before the next one,
        // and waitForQuit() waits for the cleanup.
        running = false;
    }

    /** Blocks until the render thread has ended. */
    public void waitForQuit() {
        try {
            // Waits with no time limit; an interrupt restores the flag and returns early.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected abstract void initGl();

    protected abstract void deinitGl();

    /** One frame; false ends the loop. */
    protected abstract boolean draw();

    protected abstract void onError();
}
