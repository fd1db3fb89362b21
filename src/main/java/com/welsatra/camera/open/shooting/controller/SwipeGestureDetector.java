/*
 * Turns raw touch events into horizontal swipe callbacks and, in HOME and CAMERA modes, into the
 * vertical drag that drives SwipeAnimationCtrl. The owner forwards pointer down, move, and up or
 * cancel: down records start points, move tests them, and up ends a running drag. A horizontal
 * swipe fires once the finger moves 50 dp sideways while staying within 30 dp vertically. A
 * vertical drag begins after 15 dp of upward motion, or downward in HOME only, with at most 15 dp
 * of sideways motion; a 50 dp downward pull with no drag running reports onDownSwipe.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.welsatra.common.android.utils.util.GraphicUtils;

public class SwipeGestureDetector {
    private static final int VERTICAL_INTERRUPT_DISTANCE = GraphicUtils.dipsToPixels(15.0f);
    private static final int VERTICAL_SWIPE_MIN_DISTANCE = GraphicUtils.dipsToPixels(15.0f);
    /**
     * Factor applied to the finger distance before moveSwipeView, so the image moves five times as
     * fast as the finger.
     */
    private static final float VERTICAL_SWIPE_SPEED = 5.0f;
    /**
     * Last dy passed to moveSwipeView; an equal dy is not sent again.
     */
    private float beforeDistance;
    private final int SWIPE_MAX_OFF_PATH;
    private final int SWIPE_MIN_DISTANCE;
    private final int VERTICAL_DOWN_SWIPE_DISTANCE;
    private boolean isBlockSwipeUp;
    /**
     * True from beginAnimation until pointer up, cancel or a block change.
     */
    private boolean isVerticalSwipeStated;
    private final Mode mode;
    private OnSwipeListener swipeListener;
    private final SwipeAnimationCtrl swipeAnimationCtrl;
    private PointF swipeBeginPoint;
    private PointF swipeVerticalBeginPoint;

    public interface OnSwipeListener {
        void onDownSwipe();

        void onLeftSwipe();

        void onRightSwipe();
    }

    public static class NullOnSwipeListener implements OnSwipeListener {
        public void onDownSwipe() {
        }

        public void onLeftSwipe() {
        }

        public void onRightSwipe() {
        }
    }

    public enum Mode {
        HOME,
        CAMERA,
        EDIT
    }

    public SwipeGestureDetector(Mode mode, SwipeAnimationCtrl swipeAnimationCtrl, OnSwipeListener listener) {
        this.isVerticalSwipeStated = false;
        this.isBlockSwipeUp = false;
        this.swipeAnimationCtrl = swipeAnimationCtrl;
        this.swipeListener = listener;
        this.mode = mode;
        this.SWIPE_MIN_DISTANCE = GraphicUtils.dipsToPixels(50.0f);
        // Negative because dy is begin minus current y, so downward motion gives a negative dy.
        this.VERTICAL_DOWN_SWIPE_DISTANCE = -GraphicUtils.dipsToPixels(50.0f);
        this.SWIPE_MAX_OFF_PATH = GraphicUtils.dipsToPixels(30.0f);
    }

    /**
     * EDIT mode disables vertical handling, so the null animation controller is never reached.
     */
    public SwipeGestureDetector() {
        this(Mode.EDIT, null, new NullOnSwipeListener());
    }

    public void onActionPointerDown(MotionEvent event) {
        beginToCheckSwipe(event);
        if (isVerticalSwipeEnable()) {
            beginToCheckVerticalSwipe(event);
        }
    }

    public void onActionMove(MotionEvent event) {
        processSwipe(event);
        if (isVerticalSwipeEnable()) {
            processVerticalSwipe(event);
        }
    }

    /**
     * Release ends a running drag; endAnimation decides between success and cancel.
     */
    public void onActionPointerUp(MotionEvent event) {
        if (this.isVerticalSwipeStated) {
            this.isVerticalSwipeStated = false;
            this.swipeVerticalBeginPoint = null;
            this.swipeAnimationCtrl.endAnimation();
        }
    }

    /**
     * Aborts a running drag as a failure; unlike endAnimation, this path does not call the
     * listener's onCanceled.
     */
    public void cancel() {
        if (this.isVerticalSwipeStated) {
            this.isVerticalSwipeStated = false;
            this.swipeVerticalBeginPoint = null;
            this.swipeAnimationCtrl.nextProcess(false);
        }
    }

    /**
     * A multi-pointer down drops horizontal tracking until the next single-pointer down.
     */
    private void beginToCheckSwipe(MotionEvent event) {
        if (event.getPointerCount() != 1) {
            this.swipeBeginPoint = null;
        } else {
            this.swipeBeginPoint = new PointF(event.getX(), event.getY());
        }
    }

    /**
     * Same 15 dp top band in which beginToCheckVerticalSwipe starts no vertical check.
     */
    public static boolean isValidStartY(float y) {
        return y > ((float) VERTICAL_SWIPE_MIN_DISTANCE);
    }

    private void beginToCheckVerticalSwipe(MotionEvent event) {
        if (event.getPointerCount() == 2 || event.getY() <= ((float) VERTICAL_SWIPE_MIN_DISTANCE)) {
            return;
        }
        this.swipeVerticalBeginPoint = new PointF(event.getX(), event.getY());
    }

    private void processVerticalSwipe(MotionEvent event) {
        if (isVerticalSwipeEnable() && event.getPointerCount() == 1) {
            if (this.swipeVerticalBeginPoint == null) {
                return;
            }
            if (!this.swipeAnimationCtrl.isCompleted()) {
                // Positive when the finger moved up.
                float dy = this.swipeVerticalBeginPoint.y - event.getY();
                float dx;
                if (!this.isVerticalSwipeStated && !this.isBlockSwipeUp) {
                    dx = this.swipeVerticalBeginPoint.x - event.getX();
                    // Too much horizontal movement aborts the vertical swipe
                    if (Math.abs(dx) > ((float) VERTICAL_INTERRUPT_DISTANCE)) {
                        return;
                    }
                    // Example: where 15 dp is 45 px, dy 50 starts the album swipe and dy -50
                    // starts the camera swipe in HOME.
                    if (dy > ((float) VERTICAL_SWIPE_MIN_DISTANCE)) {
                        this.swipeAnimationCtrl.beginAnimation(true);
                        this.isVerticalSwipeStated = true;
                    } else if (dy < ((float) (-VERTICAL_SWIPE_MIN_DISTANCE)) && this.mode == Mode.HOME) {
                        this.swipeAnimationCtrl.beginAnimation(false);
                        this.isVerticalSwipeStated = true;
                    }
                }
                // While blocked no drag was begun above, so moves with too much sideways or upward
                // motion are dropped, leaving only the downward check below.
                if (this.isBlockSwipeUp) {
                    dx = this.swipeVerticalBeginPoint.x - event.getX();
                    if (Math.abs(dx) > ((float) VERTICAL_INTERRUPT_DISTANCE) || dy > ((float) VERTICAL_SWIPE_MIN_DISTANCE)) {
                        return;
                    }
                }
                // During a drag each changed dy is scaled by 5 and passed on; e.g. dy 100 px sends
                // 500.
                if (this.isVerticalSwipeStated || dy >= ((float) this.VERTICAL_DOWN_SWIPE_DISTANCE)) {
                    if (this.isVerticalSwipeStated && this.beforeDistance != dy) {
                        this.swipeAnimationCtrl.moveSwipeView((int) (dy * VERTICAL_SWIPE_SPEED));
                        this.beforeDistance = dy;
                    }
                    return;
                }
                // Reached only when no drag runs and dy is below -50 dp; clearing the begin point
                // reports the pull once per pointer down.
                this.swipeListener.onDownSwipe();
                this.swipeVerticalBeginPoint = null;
            }
        }
    }

    /**
     * A change first cancels any running drag so the controller is not left mid-animation.
     */
    public void setIsBlockSwipeUp(boolean isBlockSwipeUp) {
        if (this.isBlockSwipeUp != isBlockSwipeUp) {
            cancel();
            this.isBlockSwipeUp = isBlockSwipeUp;
        }
    }

    /**
     * Horizontal check: two pointers or no start point drop tracking; a running vertical drag or
     * more than 30 dp vertical drift suppresses it; otherwise a 50 dp move left or right fires
     * once and clears the start.
     */
    private void processSwipe(MotionEvent event) {
        if (event.getPointerCount() == 2 || this.swipeBeginPoint == null) {
            this.swipeBeginPoint = null;
        } else if (this.isVerticalSwipeStated || Math.abs(this.swipeBeginPoint.y - event.getY()) > ((float) this.SWIPE_MAX_OFF_PATH)) {
            return;
        } else if (this.swipeBeginPoint.x - event.getX() > ((float) this.SWIPE_MIN_DISTANCE)) {
            this.swipeListener.onLeftSwipe();
            this.swipeBeginPoint = null;
        } else if (event.getX() - this.swipeBeginPoint.x > ((float) this.SWIPE_MIN_DISTANCE)) {
            this.swipeListener.onRightSwipe();
            this.swipeBeginPoint = null;
        }
    }

    public boolean isVerticalSwipeEnable() {
        return this.mode == Mode.HOME || this.mode == Mode.CAMERA;
    }

    public void clearSwipeStartPosition() {
        this.swipeBeginPoint = null;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }
}
