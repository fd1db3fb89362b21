/*
 * Holds one static Paint, created at class load with bitmap filtering and anti-aliasing flags, and
 * returns that same object on every call.
 */
package com.welsatra.common.android.image;

import android.graphics.Paint;

/**
 * One shared paint that filters bitmaps when they are drawn scaled. Callers must not change it.
 */
public class BitmapPaintHolder {
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public static Paint getPaint() {
        return PAINT;
    }
}
