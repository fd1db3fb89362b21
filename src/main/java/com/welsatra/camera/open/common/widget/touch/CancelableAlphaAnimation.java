/*
 * Fades a view from 40% to full opacity over 230 ms, and a flag can stop it at any point. Once the
 * flag is set, getTransformation reports no more frames and hasEnded reports finished, so the
 * animation framework stops driving it.
 */
package com.welsatra.camera.open.common.widget.touch;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class CancelableAlphaAnimation extends AlphaAnimation {

    public interface Constant {
        float FROM_ALPHA = 0.4f;
        float TO_ALPHA = 1.0f;
        long DURATION = 230l;
    }

    private boolean canceled = false;

    public CancelableAlphaAnimation() {
        super(Constant.FROM_ALPHA, Constant.TO_ALPHA);
        super.setDuration(Constant.DURATION);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (true == canceled) {
            return false;
        }
        else {
            return super.getTransformation(currentTime, outTransformation);
        }
    }

    @Override
    public boolean hasEnded() {
        if (true == canceled) {
            return true;
        }
        else {
            return super.hasEnded();
        }
    }

    /**
     * Passing false lets the parent class compute frames again from its own timing.
     */
    public void setCancel(boolean isCancel) {
        canceled = isCancel;
    }
}
