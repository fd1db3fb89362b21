/*
 * Combines the snapping of TolerantOnSeekBarChangeListener with the popup callbacks; subclasses
 * supply onCreateView and onUpdateView.
 */
package com.welsatra.camera.open.common.widget;

import android.widget.SeekBar;

/**
 * The snapping listener for a PopupSeekBar; the subclass makes and fills the popup view.
 */
public abstract class TolerantOnPopupSeekBarChangeListener extends TolerantOnSeekBarChangeListener
        implements PopupSeekBar.OnPopupSeekBarChangeListener {

    /**
     * Events reach this listener after snapping.
     */
    public TolerantOnPopupSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        super(listener);
    }
}
