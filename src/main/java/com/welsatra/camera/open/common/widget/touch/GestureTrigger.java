/*
 * Turns raw touch events on a view into pan, pinch-zoom, tap and double-tap actions on an image.
 * The geometry lives in a CoreMatrix, and each new matrix is reported to a listener. The owning
 * view must forward its touch, layout and setImageBitmap calls. callOnTouch passes each event to a
 * GestureDetector for taps, then to the pinch detector, then to the drag detector; the drag step
 * reads the isPinching flag that the pinch step has just set. Double taps and pinch releases start
 * a stepped scale animation posted to the view, and touch input is ignored until it finishes.
 */
package com.welsatra.camera.open.common.widget.touch;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTrigger extends GestureDetector.SimpleOnGestureListener {

    /**
     * Every pan and zoom here goes through this object, so its image rectangle and combined matrix
     * stay in step.
     */
    private CoreMatrix coreMatrix = new CoreMatrix();
    private GestureDetector gestureDetector = new GestureDetector(this);
    private OnGestureTriggerListener onGestureTriggerListener = null;
    private PointF previousPos = new PointF(0f, 0f);
    private PointF currentPos = new PointF(0f, 0f);
    private PointF translate = new PointF(0f, 0f);
    private boolean isDragging = false;
    /**
     * Finger distance when the current pinch began; zero means the next two-finger move records it
     * instead of scaling.
     */
    private float startPinchDistance = 0.0f;
    /**
     * Distance at the last applied scale step, used to skip moves smaller than MIN_PINCH_DISTANCE.
     */
    private float prevPinchDistance = 0.0f;
    /**
     * Shared pivot: the midpoint of the first two pointers for pinches, the tap point for double
     * taps; animations hold this same object.
     */
    private PointF pivot = new PointF(0f, 0f);
    private float scale = 1f;
    private boolean isPinching = false;
    /**
     * True from when an AnimationRunnable is built until its last step; callOnTouch drops events
     * while it is set.
     */
    private boolean isAnimationing = false;
    private View view = null;
    private static final float MIN_PINCH_DISTANCE = 1.0f;

    boolean doubleTabZoomed = false;
    /**
     * Floor for animation targets, changed through setScaleOnDoubleTab; stays 1 otherwise.
     */
    private float scale_minimum = 1;
    private static final int SCALE_ANIMATION_LEVEL = 5;

    public interface OnGestureTriggerListener {
        void onTranslate(Matrix matrix);

        void onScale(Matrix matrix);

        void onBeginAnimation();

        void onEndAnimation();

        void onSingleTap(MotionEvent e);

        void onDoubleTap(MotionEvent e);
    }

    public GestureTrigger(View view, OnGestureTriggerListener OnGestureTriggerListener) {
        this.view = view;
        this.onGestureTriggerListener = OnGestureTriggerListener;
    }

    /**
     * pinchDetector must run before dragDetector because panning is skipped while isPinching is
     * true, and that flag is updated by pinchDetector for the same event.
     */
    public void callOnTouch(MotionEvent event) {
        //애니메이션 중 조작 불가
        if (true == isAnimationing) {
            return;
        }

        gestureDetector.onTouchEvent(event);
        pinchDetector(event);
        dragDetector(event);
    }

    public void callOnLayout(boolean changed, int left, int top, int right, int bottom) {
        coreMatrix.callOnLayout(changed, left, top, right, bottom);
    }

    public void callSetImageBitmap(Bitmap bitmap) {
        coreMatrix.callSetImageBitmap(bitmap);
    }

    public void initMatrix() {
        coreMatrix.initialize();
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean isPinching() {
        return isPinching;
    }

    public boolean isAnimationing() {
        return isAnimationing;
    }

    public boolean isScaled() {
        return coreMatrix.isScaled();
    }

    /**
     * 현재 Matrix 반환
     *
     * @return
     */
    public Matrix getMatrix() {
        return coreMatrix.getMatrix();
    }

    /**
     * Scales relative to the scale saved by the last prepareToScale, clamped to the bounce range,
     * then shifts the image to fill empty space.
     */
    public Matrix getScaleMatrix(float scale, PointF pivot) {
        return coreMatrix.getScaleMatrix(scale, pivot, true);
    }

    public float getScale() {
        return coreMatrix.getExistScale();
    }

    public RectF getRect() {
        return coreMatrix.getRect();
    }

    /**
     * Drag Start
     *
     * @param event
     */
    private void initDrag(MotionEvent event) {
        // Both points equal the event position, so the next move's delta is measured from here and
        // not from an old gesture.
        previousPos.set(event.getX(), event.getY());
        currentPos.set(event.getX(), event.getY());
        translate.set(0f, 0f);
    }

    /**
     * Drag 제스쳐 인식
     * 하나의 손가락으로 움직일 때 MOVE로 인식
     *
     * @param event
     */
    private void dragDetector(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initDrag(event);
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                //현재 드래그 좌표 업데이트
                this.currentPos.set(event.getX(), event.getY());
                //핀치 중이 아니면 이동
                if (false == isPinching) {
                    this.pinch();
                }
                // Updated on every move, panning or not, so the next delta covers only the motion
                // since this event.
                this.previousPos.set(this.currentPos.x, this.currentPos.y);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                initDrag(event);
                isDragging = false;
                break;
        }
    }

    /**
     * 이동
     */
    private void pinch() {
        // Pans the image. CoreMatrix clamps the raw finger delta to the room left in each
        // direction: a 30 px move left with only 12 px of image past the right edge moves 12 px.
        float dx = this.currentPos.x - this.previousPos.x;
        float dy = this.currentPos.y - this.previousPos.y;
        translate.set(dx, dy);
        Matrix matrix = coreMatrix.getTranslateMatrix(translate);
        if (onGestureTriggerListener != null) {
            onGestureTriggerListener.onTranslate(matrix);
        }

        //현재 드래그 방향이 존재하는지 파악하여 가로 스크롤 방지를 위해 사용
        if (0f > dx) {
            // Checked after the move is applied, so isDragging is true only while room remains in
            // this horizontal direction; a zero dx leaves it unchanged.
            if (0f == coreMatrix.getCanDragToLeft(dx)) {
                isDragging = false;
            } else {
                isDragging = true;
            }
        } else if (0f < dx) {
            if (0f == coreMatrix.getCanDragToRight(dx)) {
                isDragging = false;
            } else {
                isDragging = true;
            }
        }
    }

    /**
     * 백업 데이터 모두 초기화
     *
     * @param event
     */
    private void initPinch(MotionEvent event) {
        // Saves the current scale as the base that later pinch ratios multiply, so a new pinch
        // continues from where the last one ended.
        coreMatrix.prepareToScale();
        this.scale = 1f;
        this.startPinchDistance = 0.0f;
        this.prevPinchDistance = 0.0f;
    }

    /**
     * Pinch & Zoom 제스쳐 인식
     * 두개의 손가락을 MOVE 할 때 MOVE로 인식
     *
     * @param event
     */
    private void pinchDetector(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initPinch(event);
                isPinching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                onMoveForPinch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUpForPinch(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                onDownForPinch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts with others still down, the baseline is recomputed from the
                // first two pointers of this event; the base scale is kept.
                if (1 < event.getPointerCount()) {
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    startPinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
                }
                break;
        }
    }

    /**
     * Pinch up
     *
     * @param event
     */
    private void onUpForPinch(MotionEvent event) {
        // The bounce runs only if this gesture actually pinched; the reset afterwards happens
        // either way.
        if (true == isPinching) {
            launchBounceScaleAnimation();
        }
        initPinch(event);
        isPinching = false;
    }

    /**
     * pinch move
     *
     * @param event
     */
    private void onMoveForPinch(MotionEvent event) {
        if (1 < event.getPointerCount()) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);

            // Example: base scale 1.0 and a 200 px baseline; at 300 px the ratio 1.5 gives scale
            // 1.5, and at 600 px the ratio 3.0 is clamped to 2.6 inside CoreMatrix.
            if (0.0f == startPinchDistance) {
                startPinchDistance = distance;
            } else if (
                    distance <= prevPinchDistance - MIN_PINCH_DISTANCE ||
                            prevPinchDistance + MIN_PINCH_DISTANCE <= distance
            ) {
                // The ratio is always taken against the baseline, not the previous step.
                scale = distance / startPinchDistance;
                Matrix matrix = coreMatrix.getScaleMatrix(scale, pivot, true);
                if (onGestureTriggerListener != null) {
                    onGestureTriggerListener.onScale(matrix);
                }
                prevPinchDistance = distance;
            }
        }
    }

    /**
     * pinch down
     *
     * @param event
     */
    private void onDownForPinch(MotionEvent event) {
        if (1 < event.getPointerCount()) {
            // Resets the baseline so the ratio starts at 1 from the current scale, and fixes the
            // pivot for the whole pinch.
            initPinch(event);
            isPinching = true;
            final float centerX = (event.getX(0) + event.getX(1)) / 2;
            final float centerY = (event.getY(0) + event.getY(1)) / 2;
            pivot.set(centerX, centerY);
        }
    }

    /**
     * SingleTap 제스쳐 인식
     *
     * @param e
     * @return
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // GestureDetector calls this only after no second tap has followed, so one half of a
        // double tap never triggers it.
        if (onGestureTriggerListener != null) {
            onGestureTriggerListener.onSingleTap(e);
        }
        return super.onSingleTapConfirmed(e);
    }

    /**
     * Double Tab 제스쳐 인식
     *
     * @param e
     * @return
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Set before the animation is built, because the animation holds this same PointF.
        pivot.set(e.getX(), e.getY());
        launchAutoScaleAnimation();
        if (onGestureTriggerListener != null) {
            onGestureTriggerListener.onDoubleTap(e);
        }
        return super.onDoubleTap(e);
    }

    /**
     * Scale Bounce timer Launch
     */
    private void launchBounceScaleAnimation() {
        final float current_scale = coreMatrix.getExistScale();
        // True only for scales from 0.7 up to but not including 1, or above 2 up to 2.6; any other
        // result is left as is.
        if (true == coreMatrix.needBounce(current_scale)) {
            // Snaps to the nearer of 1 and 2: a scale of 0.8 goes to 1, and 2.3 goes to 2.
            float target_scale = coreMatrix.getNearMinMaxScale(current_scale);

            if (current_scale < target_scale) {
                // Only a zoom-in target is raised; with scale_minimum 1.5, a scale of 0.8 animates
                // to 1.5.
                target_scale = (target_scale < scale_minimum) ? scale_minimum : target_scale;
            }


            AnimationRunnable scaleAnimation = new AnimationRunnable(view, current_scale, target_scale, this.pivot, SCALE_ANIMATION_LEVEL);
            scaleAnimation.execute();
        }
    }

    public void setScaleOnDoubleTab(float scale) {
        this.scale_minimum = scale;
    }

    /**
     * Auto Scale timer Launch
     */
    private void launchAutoScaleAnimation() {
        final float current_scale = coreMatrix.getExistScale();
        // Picks the farther of 1 and 2 to toggle the zoom: 1.0 goes to 2, 2.0 goes to 1, and the
        // tie at 1.5 goes to 1.
        float target_scale = coreMatrix.getFarMinMaxScale(current_scale);
        if (current_scale > target_scale) {
            // Only a zoom-out target is raised, so with scale_minimum 1.2 a double tap at 2.0
            // settles at 1.2.
            target_scale = (target_scale < scale_minimum) ? scale_minimum : target_scale;
        }

        AnimationRunnable scaleAnimation = new AnimationRunnable(view, current_scale, target_scale, this.pivot, SCALE_ANIMATION_LEVEL);
        scaleAnimation.execute();
    }

    /**
     * 스케일 애니메이션
     */
    public class AnimationRunnable implements Runnable {
        private View view = null;
        private float fromScale = 1f;
        private float toScale = 1f;
        private float scaleUnit = 1f;
        private final PointF fromPivot;
        private final int animationLevel;
        private int animationLevelPos = 1;
        private boolean zoom = false;

        /**
         * Works in ratios against the scale saved by prepareToScale. Example: current 1, target 2
         * and five levels give toScale 2 and a step of 0.2, so run applies 1.2, 1.4, 1.6, 1.8 and
         * 2.0.
         */
        public AnimationRunnable(View view, final float current_scale, final float target_scale, PointF pivot, final int level) {
            this.view = view;
            this.fromScale = 1f;
            this.toScale = target_scale / current_scale;
            this.fromPivot = pivot;
            this.animationLevel = level;
            this.scaleUnit = Math.abs(this.fromScale - toScale) / this.animationLevel;
            // Equal scales give a step of 0, so all five steps run with no visible change.
            if (current_scale < target_scale) {
                this.zoom = true;
            } else {
                this.zoom = false;
            }

            // Must come before the first step so each ratio multiplies the starting scale and not
            // an older pinch base.
            GestureTrigger.this.coreMatrix.prepareToScale();
            isAnimationing = true;
        }

        public void execute() {
            if (onGestureTriggerListener != null) {
                onGestureTriggerListener.onBeginAnimation();
            }
            // The first step runs later from the view's queue, after onBeginAnimation has been
            // delivered.
            view.post(this);
        }

        @Override
        public void run() {

            // No bounce clamp here; the last step lands on toScale when animationLevelPos reaches
            // animationLevel.
            float scale = (true == this.zoom) ? fromScale + scaleUnit * animationLevelPos : fromScale - scaleUnit * animationLevelPos;
            Matrix matrix = coreMatrix.getScaleMatrix(scale, this.fromPivot, false);

            if (onGestureTriggerListener != null) {
                onGestureTriggerListener.onScale(matrix);
            }

            // Reposts itself until every level is applied, then turns touch input back on and
            // reports the end.
            if (animationLevelPos < this.animationLevel) {
                animationLevelPos += 1;
                view.post(this);
            } else {
                isAnimationing = false;
                if (onGestureTriggerListener != null) {
                    onGestureTriggerListener.onEndAnimation();
                }
            }
        }
    }
}
