/*
 * Draws through the base GPUImageFilter, but first points the GL viewport at a stored target
 * rectangle. setScreenDisplayRect stores that rectangle and onDraw applies it, so the base draw
 * fits the frame into that area.
 */
package com.linecorp.b612.android.filter.oasis.filter;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.linecorp.b612.android.filter.gpuimage.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Draws the finished frame unchanged into a rectangle of the current target (the screen or an
 * encoder surface), setting the viewport to that rectangle first.
 */
public class FilterOasisScreenDisplayFilter extends GPUImageFilter {
    /**
     * This Rect is reused; set copies the values, so the caller's Rect is not kept.
     */
    private final Rect screenDisplayRect = new Rect();

    public void setScreenDisplayRect(Rect rect) {
        screenDisplayRect.set(rect);
    }

    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // glViewport measures y from the bottom of the target, so the top field is passed as the
        // GL y offset.
        GLES20.glViewport(screenDisplayRect.left, screenDisplayRect.top, screenDisplayRect.width(), screenDisplayRect.height());
        return super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * Draws into a width by height target from its origin.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int width, int height) {
        // Replaces the stored rectangle for good, so later plain onDraw calls also cover the whole
        // width by height target; onDraw's returned texture is dropped here.
        setScreenDisplayRect(new Rect(0, 0, width, height));
        onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
