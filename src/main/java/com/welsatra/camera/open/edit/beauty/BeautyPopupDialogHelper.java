/*
 * Shared helpers for a beauty popup dialog: summing an animation's frame durations, resetting an
 * animation drawable, and a delayed dismiss that also clears BeautyTooltipCtrl's static
 * popup-showing flag.
 */
package com.welsatra.camera.open.edit.beauty;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;

public class BeautyPopupDialogHelper {
    Dialog dialog;
    public BeautyPopupDialogHelper(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Adds up each frame's duration; for example, three frames of 100 ms give 300, and zero frames
     * give 0.
     */
    public int getDuration(AnimationDrawable animationDrawable) {
        int totalElapsedTime = 0;
        for(int i=0;i<animationDrawable.getNumberOfFrames();i++) {
            totalElapsedTime += animationDrawable.getDuration(i);
        }
        return totalElapsedTime;
    }

    public void releaseAnimationDrawable(AnimationDrawable animationDrawable) {
        // On Honeycomb and later this returns at once, so the stop and rewind run only on older
        // platforms.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        if(animationDrawable==null) return;
        if(animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.selectDrawable(0);
    }

    /**
     * A single Runnable instance is kept so removeCallbacks can find and cancel it later.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override public void run() {
            dialog.dismiss();
            BeautyTooltipCtrl.setPopupShowing(false);
        }
    };

    public void dismissDelayed(View decorView,int delay) {
        if(decorView==null) return;
        // Removing first makes a repeated call restart the delay instead of queuing several
        // dismisses.
        decorView.removeCallbacks(dismissRunnable);
        decorView.postDelayed(dismissRunnable,delay);
    }

    public void cancelDismissDelayed(View decorView) {
        if(decorView==null) return;
        decorView.removeCallbacks(dismissRunnable);
    }
}
