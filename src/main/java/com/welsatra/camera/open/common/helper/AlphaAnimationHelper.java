/*
 * Fades a view in or out with a view AlphaAnimation, or sets its visibility at once when not
 * animated, and reports animation state to AnimatingAwareHelper. A view tagged with an Integer
 * under R.id.animation_tag updates that id's flag; an untagged view updates the global flag. When
 * an animation starts the view becomes VISIBLE, and after a fade-out ends it becomes GONE.
 */
package com.welsatra.camera.open.common.helper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.welsatra.camera.open.R;

/**
 * fade-in fade-out Animation, without layout, Deprecated
 */
@Deprecated
public class AlphaAnimationHelper {

    public static void show(View view, boolean show, boolean animated, int duration) {
        show(view, show, animated, duration, null);
    }

    public static void show(View view, boolean show, boolean animated, int duration, OnEndAnimationListener onEndAnimationListener) {
        // Any running fade is cleared first, so a new request replaces it.
        view.clearAnimation();

        if (!animated) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            startAnimation(view, show, duration, onEndAnimationListener);
        }
    }

    private static void startAnimation(View view, boolean show, int duration, OnEndAnimationListener onEndAnimationListener) {
        // No animation when the view is already in the target state. INVISIBLE counts as hidden,
        // so a fade-out from INVISIBLE is skipped.
        if ((view.getVisibility() == View.VISIBLE) == show) {
            return;
        }

        // Fade-in runs alpha 0 to 1; fade-out runs 1 to 0.
        AlphaAnimation alphaAnimation = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(new AlphaAnimationListener(show, view, onEndAnimationListener));
        view.startAnimation(alphaAnimation);
    }

    private static final class AlphaAnimationListener implements Animation.AnimationListener {
        private final boolean show;
        private final View view;
        private final OnEndAnimationListener onEndAnimationListener;

        private AlphaAnimationListener(boolean show, View view, OnEndAnimationListener onEndAnimationListener) {
            this.show = show;
            this.view = view;
            this.onEndAnimationListener = onEndAnimationListener;
        }

        private void updateAnimating(boolean animating) {
            if (view.getTag(R.id.animation_tag) != null) {
                Integer animType = (Integer)view.getTag(R.id.animation_tag);
                AnimatingAwareHelper.setAnimating(animType, animating);
            } else {
                AnimatingAwareHelper.setAnimating(animating);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Ignores the start of an animation that is no longer attached to the view.
            if (view.getAnimation() != animation) {
                return;
            }

            updateAnimating(true);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            /* do nothing */
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The animating flag and the end listener fire even for a replaced animation; only the
            // visibility change below is skipped then.
            updateAnimating(false);

            if (onEndAnimationListener != null) {
                onEndAnimationListener.onEndAnimation();
            }

            if (view.getAnimation() != animation) {
                return;
            }

            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnEndAnimationListener {
        /**
         * called after the animation has ended.
         */
        void onEndAnimation();
    }
}
