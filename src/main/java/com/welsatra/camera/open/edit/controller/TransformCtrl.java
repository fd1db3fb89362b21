/*
 * The contract for the edit screen's transform controller: lazy view setup, bitmap replacement,
 * fit and fill toggling, crop mode, back handling and menu queries. NullTransformCtrlImpl provides
 * a version that does nothing.
 */
package com.welsatra.camera.open.edit.controller;

import android.graphics.Bitmap;

import com.welsatra.camera.open.common.widget.crop.AutoScale;

public interface TransformCtrl {
    void lazyInitTransformView();
    void updateFitButton(AutoScale autoScale);
    void changeBitmap(Bitmap bitmap, boolean changeMode);
    void changeBitmap(Bitmap bitmap);
    void toggleFitFill();
    void setCropMode(boolean isCropMode);
    boolean onBackPressed();
    boolean isMenuOpened();
    void refreshControlButtons();
    void resetDecoEdit();
    void hideRatioPopup();
}
