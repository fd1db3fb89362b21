/*
 * Pairs a bitmap with a rotation and gives the matrix and output size for drawing it rotated.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with a rotation in degrees (a multiple of 90); the scaled size is the size after that
 * rotation.
 */
public class RotatableBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public RotatableBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // Only this constructor reduces modulo 360; setRotation stores the value as given.
        this.rotation = rotation % 360;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Rotates about the bitmap's center, then moves the rotated image back to the origin.
     */
    public Matrix getRotateMatrix() {
        // For example, a 400x300 bitmap at 90 degrees: it is shifted by -200,-150, rotated, then
        // shifted by 150,200, the centre of the 300x400 result, so it fills 0..300 by 0..400.
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            matrix.postTranslate(getScaledWidth() / 2f, getScaledHeight() / 2f);
        }
        return matrix;
    }

    public boolean isOrientationChanged() {
        // Odd quarter turns swap width and height. 90 and 270 do and 180 does not; -90 gives -1,
        // whose remainder is also nonzero.
        return (rotation / 90) % 2 != 0;
    }

    public int getScaledHeight() {
        return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getScaledWidth() {
        return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
