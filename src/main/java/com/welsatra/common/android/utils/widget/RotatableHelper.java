/*
 * Tracks a view's drawing angle in 0..359 and, when asked to animate, turns it toward the target
 * at ANIMATION_SPEED the shorter way. setOrientation records the start angle, the direction and
 * the end time. On each draw, updateCurrentDegreeAndView derives the angle from the elapsed time
 * and invalidates the view again until the end time has passed.
 */
package com.welsatra.common.android.utils.widget;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Keeps the drawing angle of a view that turns with the device. setOrientation sets the target
 * angle; with animation the angle then moves toward it at a fixed speed, the short way round, a
 * little on each draw (updateCurrentDegreeAndView invalidates the view until it arrives).
 */
public class RotatableHelper {
    /**
     * Degrees turned per second while animating.
     */
    static final int ANIMATION_SPEED = 270;

    private final View view;
    private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    private long animationStartTime = 0;
    private long animationEndTime = 0;

    public RotatableHelper(View view) {
        this.view = view;
    }

    /**
     * @param orientation degrees, any value; it is normalised to 0..359.
     */
    public void setOrientation(int orientation, boolean animation) {
        int degree = orientation >= 0 ? orientation % 360 : orientation % 360 + 360;
        // Repeating the current target is ignored, so a stream of equal orientation readings does
        // not restart a running animation.
        if (degree == targetDegree) {
            return;
        }
        targetDegree = degree;
        if (animation) {
            startDegree = currentDegree;
            animationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Example: from 350 to 10, diff is -340, then 20, so the turn is clockwise and lasts
            // 20 * 1000 / 270 = 74 ms; from 10 to 350 it becomes -20, counterclockwise. Exactly
            // 180 counts as clockwise.
            int diff = targetDegree - currentDegree;
            diff = diff >= 0 ? diff : 360 + diff; // 0..359
            diff = diff > 180 ? diff - 360 : diff; // -179..180
            clockwise = diff >= 0;
            animationEndTime = animationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        } else {
            currentDegree = targetDegree;
        }
        view.invalidate();
    }

    /**
     * The angle to draw at now. While animating, it also asks the view to draw again.
     */
    public int updateCurrentDegreeAndView() {
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < animationEndTime) {
                int deltaTime = (int) (time - animationStartTime);
                // Integer division truncates toward zero: starting at 10 counterclockwise, after
                // 60 ms the step is 270 * -60 / 1000 = -16, giving -6, which the next line maps to
                // 354.
                int degree = startDegree + ANIMATION_SPEED * (clockwise ? deltaTime : -deltaTime) / 1000;
                currentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                view.invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }
        return currentDegree;
    }
}
