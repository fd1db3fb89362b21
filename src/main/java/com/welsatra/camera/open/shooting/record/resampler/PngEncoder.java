/*
 * Keeps every frame the resampler hands over as PNG bytes in memory. The frame time is not used,
 * and stop() has nothing to finish. getFrames() returns the live list rather than a copy.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each finished frame as a PNG image, read back from the frame buffer.
 */
public class PngEncoder implements RendererInterface {
    private final int width;
    private final int height;
    private final List<byte[]> frames = new ArrayList<byte[]>();

    public PngEncoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(RenderCopy frame, long frameTimeMs) {
        // Four bytes per RGBA pixel, so a 720 × 1280 frame needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        // Binding without clearing makes the read come from the frame's own buffer.
        frame.bind(false);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        frame.unbind();
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 stores its pixels as R, G, B, A bytes in memory, which matches the GL_RGBA
        // read order.
        bitmap.copyPixelsFromBuffer(pixels);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        frames.add(out.toByteArray());
    }

    public List<byte[]> getFrames() {
        return frames;
    }

    @Override
    public void stop() {
    }
}
