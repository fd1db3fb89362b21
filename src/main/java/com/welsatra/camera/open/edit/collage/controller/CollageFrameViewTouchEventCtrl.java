/*
 * Turns touch input on a collage frame view into small transform steps: a one-finger drag moves
 * the view, and a two-finger gesture scales it about the fingers' midpoint and rotates it. Each
 * move handler resets the shared delta matrix, builds one step from the change since the previous
 * sample, and hands it to applyDeltaMatrix, which posts it to the view, redraws and resets the
 * matrix. The mode field is set by onDown or onMultiDown and cleared by onUp or onMultiUp, and it
 * decides which transform a move applies, so a down call must come before its move calls.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.common.android.utils.graphics.PointF;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageFrameViewTouchEventCtrl {
    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    /**
     * Holds only the current step's change; it is identity before each step is built and after
     * each step is applied.
     */
    private Matrix deltaMatrix = new Matrix();
    enum TouchState {
        NONE, ONE_POINT, TWO_POINT
    };
    private TouchState mode = TouchState.NONE;
    private PointF previousPoint = new PointF();
    private PointF pivotPoint = new PointF();
    /**
     * Finger spacing at the last accepted two-finger sample, used as the divisor for the next
     * scale factor.
     */
    private float previousDistance = 1f;
    private float previousRotation = 0.f;

    /**
     * Two fingers closer than this distance do not start TWO_POINT mode and do not produce a scale
     * step.
     */
    private static float MultiPointMinDistance = 10;

    /**
     * Bounds on the running scale kept by the view; a step that would take it outside 0.1 to 3 is
     * skipped.
     */
    private static float SCALE_MAX_LIMIT = 3f;
    private static float SCALE_MIN_LIMIT = 0.1f;

    private float calcDistance(MotionEvent event)
    {
        // Reads pointers 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void calcPivotPoint(PointF outPoint, MotionEvent event)
    {
        float xSum = event.getX(0) + event.getX(1);
        float ySum = event.getY(0) + event.getY(1);
        float x = xSum / 2;
        float y = ySum / 2;
        outPoint.set(x, y);

        if (AppConfig.isDebug()) {
            LOG.info("******calcPivotPoint start*******");
            LOG.info(String.format("p1(%f, %f) p2(%f, %f)", event.getX(0), event.getY(0), event.getX(1),event.getY(1)));
            LOG.info(String.format("PivotPoint(%f, %f)", x, y));
            LOG.info("******calcPivotPoint end*******");
        }
    }

    /**
     * Gives the angle of the line from pointer 1 to pointer 0 in degrees, from -180 to 180; with
     * pointer 0 at (10,10) and pointer 1 at (0,0) it returns 45.
     */
    private float calcRoation(MotionEvent event)
    {
        double dx = (event.getX(0) - event.getX(1));
        double dy = (event.getY(0) - event.getY(1));
        return (float)Math.toDegrees(Math.atan2(dy, dx));
    }

    private void applyDeltaMatrix(CollageFrameView tileView)
    {
        // Post-concatenation applies this step after the view's existing transform; the reset that
        // follows makes the next step start from identity.
        tileView.postConcatDeltaMatrix(deltaMatrix);
        tileView.invalidate();
        deltaMatrix.reset();
    }

    public void onDown(float x, float y) {
        previousPoint.set(x, y);
        mode = TouchState.ONE_POINT;
    }

    public boolean onMove(CollageFrameView tileView, float x, float y) {
        // Outside ONE_POINT mode the matrix stays identity, so the call only redraws; for example,
        // moving from (100,100) to (103,98) translates by (3,-2).
        deltaMatrix.reset();
        if (mode == TouchState.ONE_POINT) {
            float dx = x - previousPoint.xPos;
            float dy = y - previousPoint.yPos;
            deltaMatrix.postTranslate(dx, dy);
        }
        // The last point is updated in every mode, so a drag that resumes in ONE_POINT mode
        // measures from the latest sample.
        previousPoint.set(x, y);
        applyDeltaMatrix(tileView);
        return false;
    }

    public void onUp(float x, float y, boolean cancelled) {
        mode = TouchState.NONE;
    }

    public void onMultiDown(CollageFrameView tileView, MotionEvent e) {
        if (tileView == null) {
            return;
        }
        previousDistance = calcDistance(e);
        if (previousDistance > MultiPointMinDistance) {
            calcPivotPoint(pivotPoint, e);
            // Subtracts the view's left and top offsets from the midpoint before it is used as the
            // scale pivot.
            pivotPoint.offset(-tileView.getLeft(), -tileView.getTop());
            mode = TouchState.TWO_POINT;
        }
        // The rotation baseline is recorded even when the fingers are too close for TWO_POINT
        // mode.
        previousRotation = calcRoation(e);
    }

    public void onMultiUp() {
        mode = TouchState.NONE;
    }

    public boolean onMultiScroll(CollageFrameView tileView, MotionEvent e) {
        if (tileView == null) {
            return false;
        }
        deltaMatrix.reset();

        if (mode == TouchState.TWO_POINT) {
            float distance = calcDistance(e);
            if (distance > MultiPointMinDistance) {
                // With a previous distance of 200 and a new one of 220 the factor is 1.1; at a
                // current scale of 2.8 the new scale is 3.08, so no scale is applied, but the
                // distance is still updated to 220 and the rejected growth is not carried into the
                // next step.
                float scaleFactor = distance / previousDistance;
                float currentScale = tileView.getCurrentScale();
                float newScale = currentScale * scaleFactor;
                if (newScale <= SCALE_MAX_LIMIT && newScale >= SCALE_MIN_LIMIT) {
                    deltaMatrix.postScale(scaleFactor, scaleFactor, pivotPoint.xPos, pivotPoint.yPos);
                    tileView.setCurrentScale(newScale);
                }
                previousDistance = distance;
            }

            float currentAngle = calcRoation(e);
            // Rotation is applied only while exactly two pointers are down.
            if (e.getPointerCount() == 2) {
                float dAngle = currentAngle - previousRotation;

                // Assume cross point of rotation is center of bitmap.
                float[] values = new float[9];
                deltaMatrix.getValues(values);
                float tx = values[Matrix.MTRANS_X];
                float ty = values[Matrix.MTRANS_Y];
                float currScale = values[Matrix.MSCALE_X];
                // The rotation pivot is the view's centre moved by this step's scale and
                // translation; the half width is found by integer division, so a width of 400 with
                // scale 1.1 and tx -10 gives px = 200 * 1.1 - 10 = 210.
                float px = tileView.getWidth() / 2 * currScale + tx;
                float py = tileView.getHeight() / 2 * currScale + ty;

                deltaMatrix.postRotate(dAngle, px, py);
                tileView.applyDeltaAngle(dAngle);
                previousRotation = currentAngle;
            }
            applyDeltaMatrix(tileView);
        }
        // Returns true whenever the view is non-null, even when the mode is not TWO_POINT and
        // nothing is applied.
        return true;
    }
}
