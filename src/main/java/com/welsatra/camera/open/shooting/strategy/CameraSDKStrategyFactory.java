package com.welsatra.camera.open.shooting.strategy;

import com.welsatra.camera.open.shooting.model.CameraModel;

/**
 * Picks the camera SDK strategy; the platform camera API serves every device.
 */
public class CameraSDKStrategyFactory {

    private CameraSDKStrategyFactory() {
    }

    public static CameraSDKDependentStrategy getCameraSDKStrategy(CameraModel cameraModel, Object sync) {
        return new DefaultCameraSDKStrategy(sync);
    }
}
