/*
 * Animation listener that leaves only onAnimationEnd abstract and gives empty start and repeat
 * handlers, so subclasses implement just the end callback.
 */
package com.welsatra.camera.open.edit.listener;

import android.view.animation.Animation;

public abstract class SimpleAnimationEndListener implements Animation.AnimationListener {

    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
