/*
 * Receives scale matrix changes, resets and combine-view toggles, and answers whether stamp mode
 * is on.
 */
package com.welsatra.camera.open.edit.listener;

import android.graphics.Matrix;

public interface ScreenScaleChangedListener {
    void onCurrentScaleMatrixChanged(Matrix matrix, float newScale, boolean doAnimation, boolean fromUser);

    void onResetScale();

    void onShowScaledCombineView(boolean status);

    boolean isStampMode();

}
