/*
 * Holds two dimension resource ids and, after compute runs with a Context, their pixel sizes. The
 * width and height fields stay 0 until compute is called.
 */
package com.welsatra.camera.open.edit.model;

import android.content.Context;

public class ThumbResourceInfo {
    public int thumbImageWidth;
    public int thumbImageHeight;
    private final int thumbImageWidthId;
    private final int thumbImageHeightId;

    public ThumbResourceInfo(int width, int height) {
        thumbImageWidthId = width;
        thumbImageHeightId = height;
    }

    public void compute(Context context) {
        // getDimensionPixelSize scales the dimension for the display and rounds it to whole
        // pixels.
        thumbImageWidth = context.getResources().getDimensionPixelSize(thumbImageWidthId);
        thumbImageHeight = context.getResources().getDimensionPixelSize(thumbImageHeightId);
    }
}
