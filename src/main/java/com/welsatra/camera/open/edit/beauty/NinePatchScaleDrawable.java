/*
 * Wraps a NinePatchDrawable so that canvas magnification does not enlarge its fixed borders. Each
 * draw measures the canvas matrix's scale on each axis. When either scale exceeds 1, it
 * counter-scales the canvas and scales the wrapped bounds up, so the patch is laid out at device
 * pixels. Bounds, alpha, color filter and sizes pass straight to the wrapped drawable.
 */
package com.welsatra.camera.open.edit.beauty;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class NinePatchScaleDrawable extends Drawable {
    private static float getConvertedVectorLength(Matrix m, float[] pointsBuffer) {
        // mapVectors ignores translation, and the first vector (0,0) stays (0,0), so the result is
        // the length of the mapped unit vector with rotation included. A 90 degree turn at scale 2
        // maps (1,0) to (0,2), which has length 2.
        m.mapVectors(pointsBuffer);
        return (float) Math.sqrt(
                (pointsBuffer[2] - pointsBuffer[0])
                        * (pointsBuffer[2] - pointsBuffer[0])
                        + (pointsBuffer[3] - pointsBuffer[1])
                        * (pointsBuffer[3] - pointsBuffer[1]));
    }

    private float getScaleX(Matrix m) {
        tempVector[0] = 0;
        tempVector[1] = 0;
        tempVector[2] = 1;
        tempVector[3] = 0;
        return getConvertedVectorLength(m, tempVector);
    }

    private float getScaleY(Matrix m) {
        tempVector[0] = 0;
        tempVector[1] = 0;
        tempVector[2] = 0;
        tempVector[3] = 1;
        return getConvertedVectorLength(m, tempVector);
    }
    private Matrix matrix = new Matrix();
    /**
     * Scratch buffer shared by getScaleX and getScaleY, overwritten on each call.
     */
    private float[] tempVector = new float[4];
    private final NinePatchDrawable drawable;
    public NinePatchScaleDrawable(NinePatchDrawable drawable) {
        this.drawable = drawable;
        // Bitmap filtering smooths the patch whenever it is drawn at a scale other than 1.
        drawable.getPaint().setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getMatrix(matrix);
        float scaleX = getScaleX(matrix);
        float scaleY = getScaleY(matrix);
        // Undoes canvas magnification and enlarges the bounds by the same factor. A scale of 2 on
        // a 10x10 patch gives 20x20 bounds drawn at unit scale. The
        // bounds set through setBounds are restored after drawing.
        if (scaleX > 1 || scaleY > 1) {
            canvas.save();
            canvas.scale(1 / scaleX, 1 / scaleY);
            Rect bounds = drawable.copyBounds();
            drawable.setBounds((int) (bounds.left * scaleX), (int) (bounds.top * scaleY), (int) (bounds.right * scaleX), (int) (bounds.bottom * scaleY));
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            canvas.restore();
        } else {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Bounds are stored only on the wrapped drawable, and draw reads them back through
        // copyBounds.
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        drawable.setBounds(bounds);
    }

}
