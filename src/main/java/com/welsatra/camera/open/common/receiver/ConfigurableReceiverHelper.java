/*
 * Holds the package name that prefixes broadcast action names, defaulting to the app's base
 * package; set it before SettingsChangedReceiver loads, because that class reads it only once.
 */
package com.welsatra.camera.open.common.receiver;

public class ConfigurableReceiverHelper {
    public static final String LINE_CAMERA_PACKAGE_BASE_NAME = "com.welsatra.camera.open";
    static String packageBaseName = LINE_CAMERA_PACKAGE_BASE_NAME;
    public static void setPacakgeBaseName(String base) {
        packageBaseName = base;
    }
    public static String getPackageBaseName() {
        return packageBaseName;
    }
}
