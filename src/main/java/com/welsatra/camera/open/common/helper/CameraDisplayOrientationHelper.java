/*
 * Combines the camera's mounting angle from CameraInfo with the screen's current rotation in
 * degrees to get the preview rotation, using opposite formulas for front and back cameras.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The rotation to give Camera.setDisplayOrientation so the preview is upright on the screen.
 */
public class CameraDisplayOrientationHelper {

    private CameraDisplayOrientationHelper() {
    }

    public static int getDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its rotation is compensated the other way.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example back camera at 90 with the screen at 270: (90 - 270 + 360) % 360 = 180; adding
        // 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
