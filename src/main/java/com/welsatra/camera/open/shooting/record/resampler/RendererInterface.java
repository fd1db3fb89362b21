/*
 * Implemented by an encoder output and a PNG collector; both do their GL work inside draw, on the
 * render loop's context.
 */
package com.welsatra.camera.open.shooting.record.resampler;

/**
 * Where the resampler's finished frames go: each draw hands over the frame rendered into the copy
 * buffer with its time in ms; stop ends the output.
 */
public interface RendererInterface {

    void draw(RenderCopy frame, long frameTimeMs);

    void stop();
}
