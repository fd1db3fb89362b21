/*
 * Static, stateless helpers for the crop widget: tolerance-based equality for rectangles and
 * matrices, corner and edge-midpoint arrays from a RectF, scale and rotation read from a Matrix's
 * nine values, point-to-line geometry, CropRatio lookup, and storing a Matrix in a Bundle.
 */
package com.welsatra.camera.open.common.widget.crop.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welsatra.camera.open.common.widget.crop.CropRatio;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class CropUtils {
    private static final float THRESHOLD = 0.5f;
    /**
     * Translation tolerance is half a density-independent pixel, converted to pixels once when the
     * class loads.
     */
    private static final float THRESHOLD_FOR_TRANS = GraphicUtils.dipsToPixels(0.5f);
    private static final float THRESHOLD_FOR_SCALE = 1e-2f; // 1 percent magnification

    static public final float RATIO_THRESHOLD = 1e-2f;

    static public boolean isEqualRectF(RectF a, RectF b) {
        if (a == b)
            return true;

        // A null argument also gives false, since null is no instance of RectF.
        if (!(a instanceof RectF) || !(b instanceof RectF))
            return false;

        return (a.left == b.left && a.top == b.top && a.right == b.right && a.bottom == b.bottom);
    }

    static public boolean almostEqual(RectF a, RectF b) {
        if (a == b)
            return true;

        return (Math.abs(a.left - b.left) <= THRESHOLD) && (Math.abs(a.top - b.top) <= THRESHOLD)
                && (Math.abs(a.right - b.right) <= THRESHOLD) && (Math.abs(a.bottom - b.bottom) <= THRESHOLD);
    }

    /**
     * Corners run clockwise from top-left as x,y pairs, the layout Matrix.mapPoints takes.
     */
    static public float[] getCornersFromRect(RectF r) {
        float[] f = new float[8];
        f[0] = r.left;
        f[1] = r.top;
        f[2] = r.right;
        f[3] = r.top;
        f[4] = r.right;
        f[5] = r.bottom;
        f[6] = r.left;
        f[7] = r.bottom;
        return f;
    }

    static public float[] getCentersFromRect(RectF r) {
        return new float[] { r.left, r.centerY(),
                r.centerX(), r.top,
                r.right, r.centerY(),
                r.centerX(), r.bottom };
    }

    static public void roundRect(@Nullable RectF result, RectF src) {
        if (result == null)
            result = new RectF();

        result.set(Math.round(src.left), Math.round(src.top), Math.round(src.right), Math.round(src.bottom));
    }

    /**
     * The first non-FREE ratio, in declaration order, that lies within 0.01 of height/width wins;
     * 1920 over 1080 gives 1.7778, which a ratio() of 1.78 would match. A zero width gives an
     * infinite or NaN ratio that matches nothing, so FREE is returned.
     */
    static public CropRatio determineCropRatio(float width, float height) {
        float ratio = height / width;
        for (CropRatio type : CropRatio.values()) {
            if (type == CropRatio.FREE)
                continue;
            if (Math.abs(type.ratio() - ratio) < RATIO_THRESHOLD)
                return type;
        }
        return CropRatio.FREE;
    }

    static public float getScale(Matrix m) {
        float [] v = new float[9];
        m.getValues(v);

        // This is MSCALE_X; if the matrix also rotates, it holds the scale times the cosine of the
        // angle.
        return v[0];
    }

    static public void points(Matrix m, PointF a, PointF b) {
        float[] p = new float[] {a.x, a.y, b.x, b.y};

        m.mapPoints(p);
        a.set(p[0], p[1]);
        b.set(p[2], p[3]);
    }

    static public float getDegree(Matrix m) {
        float [] v = new float[9];
        m.getValues(v);

        // atan2(MSKEW_X, MSCALE_X) gives the rotation in radians with its sign turned, the angle
        // that CropViewMatrixHelper picks its crop corners by; it is turned into whole degrees
        // in the range -180 to 180.
        return (float) Math.round(Math.atan2(v[1], v[0]) * (180 / Math.PI));
    }

    static public float pointToLineDistance(PointF l1, PointF l2, PointF p) {
        // L : ax + by + c = 0
        float a = l2.y - l1.y;
        float b = l1.x - l2.x;
        float c = l2.x * l1.y - l1.x * l2.y;

        // The line through l1 and l2 is written as ax + by + c = 0, and the distance is |ax + by +
        // c| over the segment length; l1 (0,0), l2 (4,0), p (1,3) gives 12 / 4 = 3. Equal l1 and
        // l2 give 0/0, NaN.
        return (float)(Math.abs(a * p.x + b * p.y + c) / Math.sqrt(Math.pow(l2.x - l1.x, 2) + Math.pow(l2.y - l1.y, 2)));
    }

    static public boolean isOverCropPoint(PointF l1, PointF l2, PointF p) {
        // lh is the line's y at p.x, so true means p lies above the line on screen, where y grows
        // downward; l1 (0,0), l2 (10,10), p (5,2) gives lh 5 > 2, true.
        float lh = (l2.y - l1.y) / (l2.x - l1.x) * (p.x - l1.x) + l1.y;
        return lh > p.y;
    }

    static public boolean almostEqual(Matrix a, Matrix b) {
        float [] aValues = new float[9];
        float [] bValues = new float[9];

        a.getValues(aValues);
        b.getValues(bValues);

        for (int i = 0; i < aValues.length; ++i) {
            // Translation slots use THRESHOLD_FOR_TRANS, scale slots 0.01 and all others 0.5; a
            // single entry past its tolerance makes the matrices differ.
            float th = (isTransIndex(i) ? THRESHOLD_FOR_TRANS : (isScaleIndex(i) ? THRESHOLD_FOR_SCALE : THRESHOLD));
            if (Math.abs(aValues[i] - bValues[i]) > th)
                return false;
        }

        return true;
    }

    static public void saveMatrix(Bundle out, String key, Matrix m) {
        float [] v = new float [9];

        m.getValues(v);
        out.putFloatArray(key, v);
    }

    static public void loadMatrix(Bundle in, String key, Matrix m) {
        float [] v = in.getFloatArray(key);
        if (v == null)
            return;

        m.setValues(v);
    }

    static public void roundScaleMatrix(Matrix m) {
        float [] v = new float [9];

        m.getValues(v);

        // Only values strictly between -1 and -0.999 snap to -1, e.g. -0.9995; -1.0005 and
        // positive values stay as they are.
        if (-1 < v[0] && -0.999 > v[0])
            v[0] = -1;

        m.setValues(v);
    }

    /**
     * These are the MSCALE_X and MSCALE_Y slots; isTransIndex matches the MTRANS_X and MTRANS_Y
     * slots.
     */
    static public boolean isScaleIndex(int index) {
        return (index == 0 || index == 4);
    }

    static public boolean isTransIndex(int index) {
        return (index == 2 || index == 5);
    }
}
