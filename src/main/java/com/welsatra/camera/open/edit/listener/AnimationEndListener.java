package com.welsatra.camera.open.edit.listener;

/**
 * Reports how an animation finished, either at its end or with an error.
 */
public interface AnimationEndListener {
    /**
     * Notifies the end of the animation.
     */
    void onAnimationEnd();

    void onAnimationError();
}
