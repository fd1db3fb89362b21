package com.welsatra.camera.open.shooting.strategy;

import android.hardware.Camera;

import com.welsatra.camera.open.shooting.model.FlashType;
import com.welsatra.camera.open.shooting.model.attribute.ZoomSupported;

/**
 * Camera controls whose calls differ by camera SDK: flash, zoom and exposure.
 */
public interface CameraSDKDependentStrategy extends ZoomSupported {

    void init(Camera camera);

    void release();

    void setFlashType(FlashType flashType);

    void setExposureCompensation(int exposure);
}
