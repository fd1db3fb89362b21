/*
 * Every method builds a TranslateAnimation and passes it to start, which sets the duration, a
 * decelerating interpolator and the optional listener, then runs it on the view. Relative slides
 * move by multiples of the view's own size, while the delta variants move by a fixed pixel
 * distance.
 */
package com.welsatra.camera.open.common.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of panels. The callers set the visibility themselves; these only move the
 * view in (show) or out (hide). Vertical slides come from and go to the bottom; horizontal slides
 * go forward (in from the right, out to the left) or, with isReverse, backward.
 */
public class AnimationHelper {

    public static final long DEFAULT_DURATION = 200;
    static final long GNB_DURATION = 150;

    private AnimationHelper() {
    }

    public static void switchVerticalityAnimation(View view, boolean show) {
        switchVerticalityAnimation(view, show, null);
    }

    public static void switchVerticalityAnimation(View view, boolean show, Animation.AnimationListener listener) {
        // Fractions of the view's own height: showing goes from 1, one full height below its
        // place, to 0, and hiding does the reverse.
        start(view, relative(0, 0, show ? 1 : 0, show ? 0 : 1), DEFAULT_DURATION, listener);
    }

    /** As switchVerticalityAnimation, for the panels under the global navigation bar. */
    public static void switchVerticalityForGNBAnimation(View view, boolean show, Animation.AnimationListener listener) {
        start(view, relative(0, 0, show ? 1 : 0, show ? 0 : 1), GNB_DURATION, listener);
    }

    public static void switchVerticalityAnimationWithDelta(View view, int delta, boolean show, Animation.AnimationListener listener) {
        switchVerticalityAnimationWithDelta(view, delta, show, DEFAULT_DURATION, listener);
    }

    public static void switchVerticalityAnimationWithDelta(View view, int delta, boolean show, long duration,
                                                           Animation.AnimationListener listener) {
        // delta is in pixels; e.g. delta 300 when showing starts 300 px below and ends at the
        // view's resting place.
        start(view, new TranslateAnimation(0, 0, show ? delta : 0, show ? 0 : delta), duration, listener);
    }

    public static void switchHorizontalityAnimation(View view, boolean show, boolean isReverse,
                                                    Animation.AnimationListener listener) {
        // outside is the side the view enters from: 1 is one width to the right, -1 one width to
        // the left. Hiding leaves toward the opposite side, so a forward hide ends at -1.
        float outside = isReverse ? -1 : 1;
        Animation animation = show ? relative(outside, 0, 0, 0) : relative(0, -outside, 0, 0);
        start(view, animation, DEFAULT_DURATION, listener);
    }

    private static Animation relative(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    private static void start(View view, Animation animation, long duration, Animation.AnimationListener listener) {
        animation.setDuration(duration);
        // The animation moves only the drawing; the view's layout position and visibility stay as
        // they are.
        animation.setInterpolator(new DecelerateInterpolator());
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        // Starting replaces any animation already set on the view.
        view.startAnimation(animation);
    }
}
