/*
 * Fades views with an ObjectAnimator on "alpha". Each animator is kept in the view tag
 * R.id.animation_tag so the next call on that view cancels it first. A fade-out leaves the view
 * VISIBLE at alpha 0.
 */
package com.welsatra.camera.open.common.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

import com.welsatra.camera.open.R;

public class AlphaAnimatorHelper {

    /**
     * Default durations for the three-argument show, in milliseconds: 100 to fade in, 300 to fade
     * out.
     */
    public static final int FADE_IN_DURATION = 100;
    public static final int FADE_OUT_DURATION = 300;

    public static void show(View[] views, boolean show, boolean animated, int duration) {
        for (View view : views) {
            show(view, show, animated, duration);
        }
    }

    public static void show(View view, boolean show, boolean animated) {
        int duration = show ? FADE_IN_DURATION : FADE_OUT_DURATION;

        show(view, show, animated, duration, null);
    }

    public static void show(View view, boolean show, boolean animated, int duration) {
        show(view, show, animated, duration, null);
    }

    public static void show(View view, boolean show, boolean animated, int duration, TimeInterpolator interpolator) {
        // Hiding a view that is not VISIBLE does nothing; showing always goes ahead.
        if (!show && view.getVisibility() != View.VISIBLE) {
            return;
        }

        float toAlpha = show ? 1f : 0f;

        view.setVisibility(View.VISIBLE);
        Object tag = view.getTag(R.id.animation_tag);
        if (tag instanceof Animator) {
            ((Animator) tag).cancel();
        }

        if (!animated) {
            view.setAlpha(toAlpha);
            return;
        }

        // With one target value the animator starts from the current alpha, so a fade cancelled
        // halfway continues from where it stopped.
        Animator viewAnimator = ObjectAnimator.ofFloat(view, "alpha", toAlpha);
        viewAnimator.setDuration(duration);
        viewAnimator.setInterpolator(interpolator);
        viewAnimator.start();

        view.setTag(R.id.animation_tag, viewAnimator);
    }
}
