/*
 * Start and stop of tracking pass straight through; only user progress changes are checked against
 * the range set by setSnapping.
 */
package com.welsatra.camera.open.common.widget;

import android.widget.SeekBar;

/**
 * Passes the events on to a listener, but a user's drag that ends within the tolerance of the
 * snapping progress is moved onto it, so that value is easy to hit.
 */
public class TolerantOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar.OnSeekBarChangeListener listener;
    private int snappingProgress;
    /**
     * -1 turns snapping off, since no absolute difference can be at most -1.
     */
    private int tolerance = -1;

    public TolerantOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSnapping(int snappingProgress, int tolerance) {
        this.snappingProgress = snappingProgress;
        this.tolerance = tolerance;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: with snapping 50 and tolerance 3, a drag to 52 is set to 50 and reported as 50
        // from the user, while 54 or a programmatic 52 pass through unchanged; a value already
        // equal to 50 is not set again.
        if (fromUser && progress != snappingProgress && Math.abs(progress - snappingProgress) <= tolerance) {
            // setProgress calls back here with the snapped value (not from the user).
            seekBar.setProgress(snappingProgress);
            listener.onProgressChanged(seekBar, snappingProgress, true);
            return;
        }
        listener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onStopTrackingTouch(seekBar);
    }
}
