/*
 * Do-nothing EditListener handed out as one lazily created instance, usable wherever an
 * EditListener is required. Every callback is empty and isVisibleDetail always answers false.
 */
package com.welsatra.camera.open.edit.listener;

import android.graphics.Rect;

import com.welsatra.camera.open.edit.model.EditType;

public class NullEditListener implements EditListener {
    /**
     * Stays null until getInstance first runs, then holds the one shared instance.
     */
    private static NullEditListener INSTANCE;

    public static NullEditListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NullEditListener();
        }
        return INSTANCE;
    }

    @Override
    public void setCollageFreeMode(final boolean full) {

    }

    @Override
    public void onImageSizeChanged(final Rect size) {

    }

    @Override
    public void onStampSelected(final EditType stamp) {

    }

    @Override
    public void changeGnb(final EditType edit) {

    }

    @Override
    public void resetAll() {

    }

    @Override
    public void onProgressStatusChanged(final boolean isInProgress) {

    }

    @Override
    public boolean isVisibleDetail() {
        return false;
    }
}
