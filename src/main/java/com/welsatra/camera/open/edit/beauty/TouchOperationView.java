/*
 * Shows touch feedback for a brush tool, either as a stroked path that follows the finger or as a
 * circle drawable that tracks the touch. The caller feeds handleDown, handleMove and handleUp in
 * that order, and the touchState they set decides what onDraw paints. In path mode the finished
 * path goes to a PathMeasure, so getPathLength and getPathPosition can sample points along the
 * stroke. setCircleRadiusAndStrength sizes both the circle and the stroke, then shows a centered
 * preview circle that fades in and out.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class TouchOperationView extends View {

    /**
     * TOUCH_PREVIEW is set only by showAndHidePreviewCircle, and in that state onDraw draws the
     * circle whether or not it is directional.
     */
    enum TouchState {
        TOUCH_NONE,
        TOUCH_DOWN,
        TOUCH_MOVE,
        TOUCH_PREVIEW,
    }

    private final Paint pathPaint;
    private final Path path;
    private final PathMeasure pathMeasure;
    private final CircleDrawable circleDrawable;

    private TouchState touchState = TouchState.TOUCH_NONE;

    private float downX;
    private float downY;

    /**
     * True when the UI type is MOVE_PATH; it picks path mode or circle mode in each touch handler.
     */
    private boolean drawPath;
    /**
     * prevX0/prevY0 hold the last raw touch point, which becomes the next curve's control point.
     */
    private float prevX0, prevY0;
    /**
     * prevX1/prevY1 hold the last midpoint, which is where the next curve segment starts.
     */
    private float prevX1, prevY1;
    private RectF rect = new RectF();
    private final float arcDistanceMargin;
    /**
     * Both distances are 30 dp, so in moveDrawable the expression min(max, dist) - margin is zero
     * or negative.
     */
    private final float arcMoveMaxDistance;

    private Rect oldBounds = new Rect();

    public TouchOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circleDrawable = new CircleDrawable(context);
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        path = new Path();
        pathMeasure = new PathMeasure();

        final float density = context.getResources().getDisplayMetrics().density;
        // Converts 30 dp to pixels with the display density, so the same physical drag gives the
        // same result on any screen.
        arcMoveMaxDistance = 30 * density;
        arcDistanceMargin = arcMoveMaxDistance;
    }

    public void handleDown(float x, float y) {
        touchState = TouchState.TOUCH_DOWN;

        downX = x;
        downY = y;
        // Seeds both previous points with the touch point, so the first move's curve starts
        // exactly where the finger went down.
        if (drawPath) {
            path.reset();
            path.moveTo(x, y);
            prevX0 = x;
            prevY0 = y;
            prevX1 = x;
            prevY1 = y;
        } else {
            moveDrawable(circleDrawable, (int)x, (int)y, true);
        }
    }

    public boolean handleMove(float x, float y) {
        if (touchState == TouchState.TOUCH_DOWN) {
            touchState = TouchState.TOUCH_MOVE;
        }
        if (drawPath) {
            // Each segment is a quadratic curve from the last midpoint, with the last raw point as
            // control, ending at the new midpoint. For example, a previous point (0,0) and a new
            // point (10,0) end the segment at (5,0).
            float mx = (prevX0 + x) / 2;
            float my = (prevY0 + y) / 2;
            path.quadTo(prevX0, prevY0, mx, my);

            // Only the box around the previous midpoint, the control point and the new midpoint is
            // redrawn.
            invalidateWithPoints(prevX0, prevY0, mx, my, prevX1, prevY1);
            prevX0 = x;
            prevY0 = y;

            prevX1 = mx;
            prevY1 = my;
        } else {
            moveDrawable(circleDrawable, (int)x, (int)y, false);
        }
        return true;
    }

    public void handleUp(float x, float y) {
        touchState = TouchState.TOUCH_NONE;
        if (drawPath) {
            // Captures the finished open path so that the length and position queries work on this
            // stroke. Setting TOUCH_NONE above makes onDraw paint nothing.
            pathMeasure.setPath(path, false);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (touchState) {
            case TOUCH_DOWN:
            case TOUCH_MOVE:
                if (drawPath) {
                    canvas.drawPath(path, pathPaint);
                } else {
                    // A directional circle is drawn only after movement, because on down it only
                    // sits at the touch point with a fixed angle.
                    if (circleDrawable.isDirectional()) {
                        if (touchState == TouchState.TOUCH_MOVE) {
                            circleDrawable.draw(canvas);
                        }
                    } else {
                        circleDrawable.draw(canvas);
                    }
                }
                break;
            case TOUCH_PREVIEW:
                circleDrawable.draw(canvas);
                break;
            case TOUCH_NONE:
                break;
        }
    }

    public void showAndHide(int duration) {
        AnimationSet animationSet = new AnimationSet(true);

        // With a duration of 1000, the fade-in runs for 333 ms and only if the view was not
        // already visible. The fade-out starts at 666 ms and lasts 333 ms.
        if (getVisibility() != View.VISIBLE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
            fadeIn.setDuration(duration / 3);
            animationSet.addAnimation(fadeIn);
        }

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0);
        fadeOut.setStartOffset(2 * duration / 3);
        fadeOut.setDuration(duration / 3);
        animationSet.addAnimation(fadeOut);

        setVisibility(View.VISIBLE);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view at the end only while an animation is still attached to it.
                if (getAnimation() == null) return;
                setVisibility(View.GONE);
            }
        });
        startAnimation(animationSet);
    }

    public void setForceVisibility(int forceVisibility) {
        // Clears any running fade first, so that the given visibility is applied without the
        // animation continuing.
        clearAnimation();
        setVisibility(forceVisibility);
    }

    private void invalidateWithPoints(float x0, float y0, float x1, float y1, float x2, float y2) {
        rect.set(x0, y0, x0, y0);
        rect.union(x1, y1);
        rect.union(x2, y2);
        // A negative inset grows the box by half the stroke width on every side; the +1 on right
        // and bottom covers pixels lost when the floats are cut to int.
        rect.inset(-pathPaint.getStrokeWidth() / 2, -pathPaint.getStrokeWidth() / 2);
        invalidate((int)rect.left, (int)rect.top, (int)rect.right + 1, (int)rect.bottom + 1);
    }

    /**
     * Centers the drawable's bounds on (x, y) using half its intrinsic size, then invalidates both
     * the old bounds and the new ones so the previous spot is erased.
     */
    private void moveDrawable(CircleDrawable circleDrawable, int x, int y, boolean down) {
        int radiusW = circleDrawable.getIntrinsicWidth() / 2;
        int radiusH = circleDrawable.getIntrinsicHeight() / 2;
        if (circleDrawable.isDirectional()) {
            if (down) {
                downX = x;
                downY = y;

                circleDrawable.setAngle(315);
            } else {
                // The angle points from the touch back toward the down point, and adding 180 turns
                // it toward the touch. For a drag 10 dp to the right, the angle is π, the rotation
                // is 360, dist becomes 10 - 30 = -20, and the circle sits 20 dp left of the down
                // point. From 30 dp of drag onward, dist is 0 and the circle stays at the down
                // point.
                double degree = Math.atan2(downY - y, downX - x);
                circleDrawable.setAngle(180 + (float)Math.toDegrees(degree));

                float dist = (float) Math.sqrt((downY - y) * (downY - y) + (downX - x) * (downX - x));
                dist = Math.min(arcMoveMaxDistance, dist) - arcDistanceMargin;
                x = (int) (downX - dist * Math.cos(degree));
                y = (int) (downY - dist * Math.sin(degree));
            }
        }

        // The old bounds must be copied before setBounds replaces them.
        circleDrawable.copyBounds(oldBounds);
        circleDrawable.setBounds(x - radiusW, y - radiusH, x + radiusW, y + radiusH);
        invalidate(oldBounds.left, oldBounds.top, oldBounds.right, oldBounds.bottom);

        invalidateDrawable(circleDrawable);
    }

    public float getPathLength() { return pathMeasure.getLength(); }
    /**
     * Writes x and y into pointOnPath[0] and pointOnPath[1]; passing null skips the tangent.
     */
    public void getPathPosition(float distance, float[] pointOnPath) {
        pathMeasure.getPosTan(distance, pointOnPath, null);
    }

    public void setTouchOperationUIType(Context context, TouchOperationUIType uiType) {
        drawPath = uiType.applyType == TouchOperationUIType.ApplyType.MOVE_PATH;
        circleDrawable.setBrushDrawable(context, uiType.brushDrawableId, uiType.brushRotate, uiType.minCircleAlpha, uiType.maxCircleAlpha, uiType.minCircleAlpha, uiType.maxCircleAlpha);
    }

    public void setCircleRadiusAndStrength(float radius, float strength) {
        circleDrawable.setRadiusAndStrength(radius, strength);
        // The stroke width equals the circle's diameter, and the stroke takes the circle's color
        // and alpha, so a path looks like the circle dragged along it.
        pathPaint.setStrokeWidth(radius * 2);
        pathPaint.setColor(circleDrawable.getBrushColor());
        pathPaint.setAlpha(circleDrawable.getBrushAlpha());

        // A width of 0 means the view is not laid out yet, so the preview is posted until getWidth
        // and getHeight give a real center.
        if (getWidth() > 0) {
            showAndHidePreviewCircle();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showAndHidePreviewCircle();
                }
            });
        }
    }

    private void showAndHidePreviewCircle() {
        touchState = TouchState.TOUCH_PREVIEW;
        moveDrawable(circleDrawable, getWidth() / 2, getHeight() / 2, true);
        showAndHide(1000);
    }
}
