package com.welsatra.camera.open.shooting.strategy;

import android.hardware.Camera;

import com.welsatra.camera.open.shooting.model.FlashType;
import com.welsatra.camera.open.shooting.model.OnZoomChangedListener;

/**
 * Camera controls whose calls differ by camera SDK: flash, zoom and exposure.
 */
public interface CameraSDKDependentStrategy {

    void init(Camera camera);

    void release();

    void setFlashType(FlashType flashType);

    void setZoom(int zoom);

    int getZoom();

    void registerOnZoomChangedListener(OnZoomChangedListener listener);

    void stopZoom();

    void doZoomIn();

    void doZoomOut();

    void setExposureCompensation(int exposure);
}
