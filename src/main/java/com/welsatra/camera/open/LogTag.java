/*
 * Log tag string, same value as CameraApplication's LogObject name.
 */
package com.welsatra.camera.open;

public abstract class LogTag {
    public static final String TAG = "njapp";
}
