/*
 * Thin wrappers over Bitmap's factory methods and ImageUtils, each returning its result through
 * wrap. The int scaleGracefully overloads work out a scale factor from the bitmap's sides and pass
 * it on to the float overload, so every in-memory scale ends in ImageUtils.scaleGracefully.
 * Methods that take recycle may recycle their input, so callers must not touch the source after
 * passing true.
 */
package com.welsatra.common.android.utils.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.welsatra.common.android.image.ImageUtils;
import com.welsatra.common.android.utils.helper.BitmapTracer;

/**
 * Bitmap creation for the app. Every bitmap made here passes through wrap, which hands it to
 * BitmapTracer (a no-op unless tracing is on).
 */
public class BitmapEx {

    public static Bitmap wrap(Bitmap bitmap) {
        // Null passes through untraced, so a failed decode or create can be wrapped without a
        // prior check.
        if (bitmap != null) {
            BitmapTracer.instance().traceBitmap(bitmap);
        }
        return bitmap;
    }

    public static String toString(Bitmap bitmap) {
        return ImageUtils.getBitmapToString(bitmap);
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return wrap(Bitmap.createBitmap(width, height, config));
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
        // Bitmap.createBitmap may return the source itself when the region covers it unchanged, so
        // an already traced bitmap can reach wrap again.
        return wrap(Bitmap.createBitmap(source, x, y, width, height));
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        return wrap(Bitmap.createBitmap(source, x, y, width, height, m, filter));
    }

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        return wrap(Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter));
    }

    /**
     * Scales down by scale in steps (see ImageUtils); a scale of 1 or more returns bitmap itself.
     */
    public static Bitmap scaleGracefully(Bitmap bitmap, float scale, boolean recycle) {
        return wrap(ImageUtils.scaleGracefully(bitmap, scale, recycle));
    }

    /**
     * Scales the longer side down to side.
     */
    public static Bitmap scaleGracefully(Bitmap bitmap, int side, boolean recycle) {
        return scaleGracefully(bitmap, side, false, recycle);
    }

    /**
     * Scales the shorter side (fitWithShortSide) or the longer side down to side.
     */
    public static Bitmap scaleGracefully(Bitmap bitmap, int side, boolean fitWithShortSide, boolean recycle) {
        // Example: a 4000x3000 bitmap with side 1000 gives base 4000 and scale 0.25, or base 3000
        // and scale about 0.333 with fitWithShortSide; a side at or above base gives a scale of 1
        // or more.
        int base = fitWithShortSide ? Math.min(bitmap.getWidth(), bitmap.getHeight())
                : Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The float cast avoids integer division, which would give 0 for any side smaller than
        // base.
        return scaleGracefully(bitmap, (float) side / base, recycle);
    }

    public static Bitmap scaleGracefully(String filePath, int side, boolean fitWithShortSide) {
        return wrap(ImageUtils.scaleGracefully(filePath, side, fitWithShortSide));
    }

    public static Bitmap scaleGracefully(String filePath, int side) {
        return wrap(ImageUtils.scaleGracefully(filePath, side));
    }

    public static Bitmap rotate(Bitmap bitmap, int degree, boolean recycle) {
        return wrap(ImageUtils.rotate(bitmap, degree, recycle));
    }

    /**
     * The bitmap as ARGB_8888: itself when it already is, else a converted copy, recycling the
     * source when recycle is set.
     */
    public static Bitmap to32bitBitmap(Bitmap bitmap, boolean recycle) {
        return wrap(ImageUtils.get32bitBitmap(bitmap, recycle));
    }

    public static Bitmap to32bitBitmap(Bitmap bitmap) {
        // Defaults recycle to true, so the source must not be used afterwards unless it was
        // already ARGB_8888 and came back as itself.
        return to32bitBitmap(bitmap, true);
    }

    public static Bitmap trimBitmap(Bitmap bitmap) {
        return wrap(ImageUtils.trimBitmap(bitmap));
    }
}
