/*
 * Converts a tap on the preview into a focus rectangle in camera driver coordinates. The rectangle
 * is centred on the tap, clamped to stay inside the view, then mapped through the inverse of a
 * view-to-driver matrix.
 */
package com.welsatra.camera.open.shooting.helper;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import jp.naver.android.commons.lang.LogObject;

public class FocusUtil {
    @SuppressWarnings("unused")
    private static final LogObject LOG = new LogObject("CameraCtrl");
    
    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }
    
    public static Rect calculateTapArea(int focusWidth, int focusHeight,
            float areaMultiple, PointF pointF, int width, int height) {
        // The area size is the focus size times the multiplier, truncated. For example, 100 × 1.5
        // gives 150, and the tap at x = 10 becomes 10 − 75 = −65, which is clamped to 0.
        int left = (int) (focusWidth * areaMultiple);
        int top = (int) (focusHeight * areaMultiple);
        float x = clamp(pointF.x - left / 2, 0f, width - left);
        float y = clamp(pointF.y - top / 2, 0f, height - top);
    
        // Maps camera driver coordinates (-1000..1000) to view coordinates; inverted below.
        Matrix matrix = new Matrix();
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        // preRotate applies the 90° turn first, then the scale and translate, so the driver origin
        // (0,0) lands on the view centre (width/2, height/2).
        matrix.preRotate(90);
    
        RectF rectF = new RectF(x, y, x + left, y + top);
        Matrix inverter = new Matrix();
        matrix.invert(inverter);
        // mapRect stores the axis-aligned bounds of the transformed rectangle, which handles the
        // rotation.
        inverter.mapRect(rectF);
    
        Rect rect = new Rect();
        rectFToRect(rectF, rect);
        return rect;
    }
    
    // Returns the value in between the given minimum and maximum.
    public static float clamp(float x, float min, float max) {
        // The max check comes first, so when the area is larger than the view (max < min) the
        // result is max.
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }
}
