/*
 * Single callback for starting the camera activity in response to a gesture.
 */
package com.welsatra.camera.open.common.attribute;

public interface CameraStartable {
    void startCameraActivityFromGesture();
}
