/*
 * An Fx2Ctrl that does nothing: its lifecycle, transform, save and state calls have empty bodies,
 * and every query answers false, so it can fill any place that needs an Fx2Ctrl.
 */
package com.welsatra.camera.open.edit.fx;

import android.os.Bundle;

/**
 * Fx2Ctrl for screens without the FX2 tab: nothing is edited and every call is ignored.
 */
public class NullFx2CtrlImpl implements Fx2Ctrl {

    @Override
    public void onActivated() {
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public void rotate(float angle, boolean isCCW) {
    }

    @Override
    public void flip(boolean isHorizontal) {
    }

    @Override
    public void resetTransform() {
    }

    @Override
    public void save() {
    }

    @Override
    public void restore() {
    }

    /**
     * Because isEdited and isEditChanged both return false, this controller never reports an edit
     * to save.
     */
    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public boolean isEditChanged() {
        return false;
    }

    @Override
    public void saveState() {
    }

    @Override
    public boolean isDetailMode() {
        return false;
    }

    @Override
    public boolean isBlockingTouchIntercept() {
        return false;
    }

    /**
     * Always false, so this controller never takes a back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveState(Bundle outState) {
    }
}
