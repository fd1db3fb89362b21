/*
 * Thin wrapper over VideoEncoderCore that exposes only its input surface, draining and release.
 * Frames drawn into getInputSurface() reach the output file through drain(). drain(true) marks the
 * end of the stream and belongs before release().
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.view.Surface;

import com.welsatra.camera.open.shooting.record.video.encoder.VideoEncoderCore;

import java.io.IOException;

/**
 * The resampler's H.264 output file, fed through its input surface.
 */
public class MovieEncoder {
    private final VideoEncoderCore core;

    public MovieEncoder(int width, int height, int fps, int bitRate, int iFrameInterval, String outputPath)
            throws IOException {
        core = new VideoEncoderCore(width, height, fps, bitRate, iFrameInterval, outputPath);
    }

    public Surface getInputSurface() {
        return core.getInputSurface();
    }

    public void drain(boolean endOfStream) {
        core.drainEncoder(endOfStream);
    }

    public void release() {
        core.release();
    }
}
