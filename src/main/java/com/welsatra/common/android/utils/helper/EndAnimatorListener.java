/*
 * Supplies empty start, cancel and repeat callbacks, so a subclass writes only onAnimationEnd,
 * which an Animator also calls after a cancel.
 */
package com.welsatra.common.android.utils.helper;

import android.animation.Animator;

/**
 * Animator listener for callers that only need the end.
 */
public abstract class EndAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
