/*
 * A do-nothing TransformCtrl: void methods ignore their arguments, and both boolean queries return
 * false, so callers see no open menu and an unconsumed back press. Unlike NullFilterCtrlImpl, it
 * has a public default constructor and no shared instance.
 */
package com.welsatra.camera.open.edit.controller;

import android.graphics.Bitmap;

import com.welsatra.camera.open.common.widget.crop.AutoScale;

public class NullTransformCtrlImpl implements TransformCtrl {
    @Override
    public void lazyInitTransformView() {

    }

    @Override
    public void updateFitButton(AutoScale autoScale) {

    }

    @Override
    public void changeBitmap(Bitmap bitmap, boolean changeMode) {

    }

    @Override
    public void toggleFitFill() {

    }

    @Override
    public void setCropMode(boolean isCropMode) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isMenuOpened() {
        return false;
    }

    @Override
    public void changeBitmap(Bitmap bitmap) {

    }

    @Override
    public void refreshControlButtons() {

    }

    @Override
    public void resetDecoEdit() {

    }

    @Override
    public void hideRatioPopup() {

    }
}
