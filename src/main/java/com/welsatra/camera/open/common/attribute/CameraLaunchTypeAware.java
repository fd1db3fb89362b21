/*
 * Exposes the implementer's CameraLaunchType value to callers that need it.
 */
package com.welsatra.camera.open.common.attribute;

import com.welsatra.camera.open.common.model.CameraLaunchType;

public interface CameraLaunchTypeAware {
    CameraLaunchType getCameraLaunchType();
}
