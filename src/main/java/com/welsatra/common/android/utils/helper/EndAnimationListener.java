/*
 * Supplies empty start and repeat callbacks, so a subclass has to write only onAnimationEnd, which
 * stays abstract.
 */
package com.welsatra.common.android.utils.helper;

import android.view.animation.Animation;

/**
 * Animation listener for callers that only need the end.
 */
public abstract class EndAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
