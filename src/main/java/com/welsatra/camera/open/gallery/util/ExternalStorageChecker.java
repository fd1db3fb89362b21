/*
 * Forwards to the common ExternalStorageChecker, creating a new one on each call with the
 * application context, so no Activity is needed.
 */
package com.welsatra.camera.open.gallery.util;

import com.welsatra.camera.open.CameraApplication;

/**
 * Lists the storage roots, primary first, as the app's own storage checker finds them.
 */
public class ExternalStorageChecker {

    public String[] determineStorageOptions() {
        return new com.welsatra.camera.open.common.util.ExternalStorageChecker(CameraApplication.getContext()).determineStorageOptions();
    }
}
