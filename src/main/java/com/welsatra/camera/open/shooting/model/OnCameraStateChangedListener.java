/*
 * Callback invoked when the camera's exposure changes.
 */
package com.welsatra.camera.open.shooting.model;

public interface OnCameraStateChangedListener {

    void onExposureChanged();
}
