/*
 * The encoder surface shares the render loop's EGL context, so the frame's texture is visible
 * there. That surface is created on the first draw, when the loop's context is current on the
 * render thread. Each draw switches to the encoder surface and back, so the rest of the loop keeps
 * drawing to its own surface.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import com.welsatra.camera.open.shooting.record.video.encoder.WindowSurface;

/**
 * Sends each finished frame to the movie encoder: the frame is drawn on a window surface over the
 * encoder's input, stamped with its time, and the encoder's output is written.
 */
public class RenderToEncoder implements RendererInterface {
    private final MovieEncoder encoder;
    private WindowSurface encoderSurface;

    public RenderToEncoder(MovieEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void draw(RenderCopy frame, long frameTimeMs) {
        if (encoderSurface == null) {
            encoderSurface = new WindowSurface(SurfaceRenderer.currentEglCore(), encoder.getInputSurface(), false);
        }
        encoderSurface.makeCurrent();
        frame.drawToSurface();
        // Milliseconds to nanoseconds: 33 ms becomes 33,000,000 ns.
        encoderSurface.setPresentationTime(frameTimeMs * 1000000L);
        encoderSurface.swapBuffers();
        encoder.drain(false);
        SurfaceRenderer.makeRendererSurfaceCurrent();
    }

    @Override
    public void stop() {
        // The final drain marks the end of the stream before the surface and encoder are released.
        encoder.drain(true);
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        encoder.release();
    }
}
