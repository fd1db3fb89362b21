/*
 * Geometry helpers for touch gestures: distance, midpoint and angle between two points taken
 * either from the first two pointers of a MotionEvent or from given coordinates, plus clamping a
 * point into a rectangle and the angle from a point to a stamp button. The MotionEvent overloads
 * read pointer indices 0 and 1, so they need at least two pointers, and only spacingSafely checks
 * this first.
 */
package com.welsatra.common.android.utils.helper;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.welsatra.camera.open.edit.helper.TickHelper;
import com.welsatra.camera.open.edit.stamp.ButtonPosition;
import com.welsatra.common.android.utils.graphics.PointF;

public class TouchHelper {

    // 2 point 의 좌표를 float[]로 return
    public static float[] getMultiPoint(MotionEvent event) {
        // The array layout is x0, y0, x1, y1 for pointer indices 0 and 1.
        float[] pointX = new float[4];
        pointX[0] = event.getX(0);
        pointX[1] = event.getY(0);
        pointX[2] = event.getX(1);
        pointX[3] = event.getY(1);
        return pointX;
    }

    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    public static float spacingSafely(MotionEvent event) {
        // Null events and single-touch events give 0 instead of reading a missing second pointer.
        if( event == null || event.getPointerCount() < 2) return 0;
        return spacing(event);
    }

    public static float spacing(com.welsatra.common.android.utils.graphics.PointF p1, com.welsatra.common.android.utils.graphics.PointF p2) {
        float x = p1.xPos - p2.xPos;
        float y = p1.yPos - p2.yPos;

        return (float) Math.sqrt(x * x + y * y);
    }

    public static float spacing(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;

        return (float) Math.sqrt(x * x + y * y);
    }

    public static Point midPoint(MotionEvent event) {
        // The coordinate sums are cut to int before integer halving, e.g. x values 10.6 and 11.7
        // sum to 22.3, become 22 and give 11.
        int x = (int) (event.getX(0) + event.getX(1));
        int y = (int) (event.getY(0) + event.getY(1));

        return new Point(x / 2, y / 2);
    }

    public static PointF midPointF(MotionEvent event) {
        // Sums are truncated to int before dividing by 2.0f, so results fall on half pixels: a sum
        // of 22.3 gives 22 and then 11.0, while 23.9 gives 23 and then 11.5.
        int x = (int) (event.getX(0) + event.getX(1));
        int y = (int) (event.getY(0) + event.getY(1));

        return new PointF(x / 2.0f, y / 2.0f);
    }

    public static PointF midPointF(com.welsatra.common.android.utils.graphics.PointF p1, com.welsatra.common.android.utils.graphics.PointF p2) {
        float x = (p1.xPos + p2.xPos);
        float y = (p1.yPos + p2.yPos);

        return new PointF(x / 2.0f, y / 2.0f);
    }

    public static PointF midPointF(float x1, float y1, float x2, float y2) {
        float x = (x1 + x2);
        float y = (y1 + y2);

        return new PointF(x / 2.0f, y / 2.0f);
    }

    /**
     * 2 finger touch 의 각도 구하는 함수
     */
    public static float angle(MotionEvent event) {

        float deltaX = event.getX(1) - event.getX(0);
        float deltaY = event.getY(1) - event.getY(0);

        // atan2 of dy and dx gives -180 to 180 degrees after conversion; screen y grows downward,
        // so pointer 1 being 10 px right of and 10 px below pointer 0 yields 45.
        double radius = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radius);

    }

    public static float angle(com.welsatra.common.android.utils.graphics.PointF p1, com.welsatra.common.android.utils.graphics.PointF p2) {

            // Measured from p1 toward p2, matching the MotionEvent version with p1 in the role of
            // pointer 0.
            float deltaX = p2.xPos - p1.xPos;
            float deltaY = p2.yPos - p1.yPos;

            double radius = Math.atan2(deltaY, deltaX);

            return (float) Math.toDegrees(radius);
    }

    public static PointF getLimitedCoord(float xPos, float yPos, RectF rect) {

        PointF limitedPointF = new PointF(xPos, yPos);

        // Each axis is clamped independently and a point inside stays unchanged; with left 0 and
        // right 100, x -5 becomes 0 while an in-range y is kept.
        if(xPos < rect.left) {
            limitedPointF.xPos = rect.left;
        }
        else if(xPos > rect.right) {
            limitedPointF.xPos = rect.right;
        }

        if(yPos < rect.top) {
            limitedPointF.yPos = rect.top;
        }

        else if(yPos > rect.bottom) {
            limitedPointF.yPos = rect.bottom;
        }

        return limitedPointF;

    }


    public static float calcDefaultRightTopAngle(int fromX, int fromY, RectF rect, boolean isVideo, boolean isSticker, ButtonPosition position) {
        PointF defaultRightBottomPointF = new PointF();
        // The button's point comes from the position's placement on rect; the angle runs from
        // (fromX, fromY) toward it and is then normalized by TickHelper.
        android.graphics.PointF buttonPoint = position.getPoint(rect);
        defaultRightBottomPointF.set(buttonPoint.x, buttonPoint.y);

        float defaultAngle = (float) Math.toDegrees(Math.atan2((defaultRightBottomPointF.yPos - fromY), (defaultRightBottomPointF.xPos - fromX)));
        defaultAngle = TickHelper.getNormalizedAngle(defaultAngle);
        return defaultAngle;
    }
}
