/*
 * Access to the camera's parameters and zoom value that an implementer exposes, so zoom logic can
 * read and change them.
 */
package com.welsatra.camera.open.shooting.model.attribute;

import android.hardware.Camera;

import com.welsatra.camera.open.shooting.exception.CameraException;

public interface ZoomParamChangable {

    Camera.Parameters getParameters() throws CameraException;

    void setParameters(Camera.Parameters params);

    int getZoomRatio();

    void setZoom(int zoom);
}
