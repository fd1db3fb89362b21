/*
 * Draws a focus frame inside a rectangle: a dashed outer outline, a dashed inner outline, and
 * short solid strokes at the four corners. Paints and rects are built once in the constructor and
 * reused on every draw, so draw allocates only the corner point array. Outline and corner colors
 * are read from the skin attribute at construction, so an existing instance keeps the colors it
 * started with.
 */
package com.welsatra.camera.open.common.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;

public class DottedRectDrawer {

    /**
     * Overwritten on every draw; these hold only the last rect's insets.
     */
    private RectF outsideFocusRect;
    private RectF insideFocusRect;
    private Paint dashedOutsideLineFocusPaint;
    private Paint dashedInsideLineFocusPaint;
    private Paint cornerFocusPaint;

    public DottedRectDrawer() {
        outsideFocusRect = new RectF();
        insideFocusRect = new RectF();
        int dashLen = 5;
        // Five pixels on, five off, phase 2; both dashed paints share this effect.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] {dashLen, dashLen}, 2);
        dashedOutsideLineFocusPaint = new Paint();
        dashedOutsideLineFocusPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_04));
        dashedOutsideLineFocusPaint.setStrokeWidth(3);
        dashedOutsideLineFocusPaint.setStyle(Paint.Style.STROKE);
        dashedOutsideLineFocusPaint.setAntiAlias(true);
        dashedOutsideLineFocusPaint.setPathEffect(dashPathEffect);

        dashedInsideLineFocusPaint = new Paint();
        dashedInsideLineFocusPaint.setColor(Color.TRANSPARENT);
        dashedInsideLineFocusPaint.setStrokeWidth(2);
        dashedInsideLineFocusPaint.setStyle(Paint.Style.STROKE);
        dashedInsideLineFocusPaint.setAntiAlias(true);
        dashedInsideLineFocusPaint.setPathEffect(dashPathEffect);

        cornerFocusPaint = new Paint();
        cornerFocusPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_04));
        cornerFocusPaint.setStrokeWidth(3);
        cornerFocusPaint.setStyle(Paint.Style.STROKE);
        cornerFocusPaint.setAntiAlias(true);
    }

    public void draw(Canvas canvas, RectF rect) {
        // Zero-size or inverted rects draw nothing.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // Example: rect (0,0,100,50) gives outer (1.5,1.5,98.5,48.5) and inner (4,4,96,46); the
        // 1.5 inset is half the 3 px outer stroke, which keeps that stroke inside rect.
        float outsideLineGap = 1.5f;
        float insideLineGap = 4;
        outsideFocusRect.set(rect.left + outsideLineGap, rect.top + outsideLineGap, rect.right - outsideLineGap, rect.bottom - outsideLineGap);
        insideFocusRect.set(rect.left + insideLineGap, rect.top + insideLineGap, rect.right - insideLineGap, rect.bottom - insideLineGap);

        canvas.drawRect(outsideFocusRect, dashedOutsideLineFocusPaint);
        canvas.drawRect(insideFocusRect, dashedInsideLineFocusPaint);

        // Corners follow the outer outline; 32 floats hold 8 segments, and each drawLines call
        // takes 8 floats, the two legs of one corner.
        float[] points = getCornerPts(outsideFocusRect);
        for (int i = 0; i < 4; i++) {
            canvas.drawLines(points, i * 8, 8, cornerFocusPaint);
        }
    }

    /**
     * Corners run top-left, top-right, bottom-right, bottom-left, each as two x0,y0,x1,y1 legs:
     * one reaches 7 px along an edge, the other overshoots the corner by 1.5 px, half the 3 px
     * stroke, so with the default butt cap the legs meet as a filled square. Example: left and top
     * of 1.5 give the first leg (1.5,8.5) to (1.5,0).
     */
    private float[] getCornerPts(RectF rect) {
        float cornerPoint[] = new float[32];
        float DASHED_GAP = 1.5f;
        float CORNER_LENGTH = 7.0f;

        cornerPoint[0] = rect.left;
        cornerPoint[1] = rect.top + CORNER_LENGTH;
        cornerPoint[2] = rect.left;
        cornerPoint[3] = rect.top - DASHED_GAP;

        cornerPoint[4] = rect.left - DASHED_GAP;
        cornerPoint[5] = rect.top;
        cornerPoint[6] = rect.left + CORNER_LENGTH;
        cornerPoint[7] = rect.top;

        cornerPoint[8] = rect.right - CORNER_LENGTH;
        cornerPoint[9] = rect.top;
        cornerPoint[10] = rect.right + DASHED_GAP;
        cornerPoint[11] = rect.top;

        cornerPoint[12] = rect.right;
        cornerPoint[13] = rect.top - DASHED_GAP;
        cornerPoint[14] = rect.right;
        cornerPoint[15] = rect.top + CORNER_LENGTH;

        cornerPoint[16] = rect.right;
        cornerPoint[17] = rect.bottom - CORNER_LENGTH;
        cornerPoint[18] = rect.right;
        cornerPoint[19] = rect.bottom + DASHED_GAP;

        cornerPoint[20] = rect.right + DASHED_GAP;
        cornerPoint[21] = rect.bottom;
        cornerPoint[22] = rect.right - CORNER_LENGTH;
        cornerPoint[23] = rect.bottom;

        cornerPoint[24] = rect.left + CORNER_LENGTH;
        cornerPoint[25] = rect.bottom;
        cornerPoint[26] = rect.left - DASHED_GAP;
        cornerPoint[27] = rect.bottom;

        cornerPoint[28] = rect.left;
        cornerPoint[29] = rect.bottom + DASHED_GAP;
        cornerPoint[30] = rect.left;
        cornerPoint[31] = rect.bottom - CORNER_LENGTH;
        return cornerPoint;
    }

}
