package com.welsatra.camera.open.shooting.record.video.encoder;

import com.linecorp.b612.android.filter.oasis.filter.FilterOasisScreenDisplayFilter;

import java.nio.FloatBuffer;

/**
 * Takes the camera screen's rendered frames while recording: start with the display surface and
 * the video size, one call per frame with its time in ms, then end.
 */
public interface ScreenEncoder {

    void startVideoEncoding(WindowSurface displaySurface, int videoStrideWidth, int videoStrideHeight);

    void processVideoEncoding(int inputTextureID, FilterOasisScreenDisplayFilter screenDisplayFilter,
                              FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer, long timestampMs);

    void endVideoEncoding();
}
