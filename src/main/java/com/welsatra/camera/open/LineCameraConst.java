package com.welsatra.camera.open;

public class LineCameraConst {
    /**
     * App-specific capture action, accepted alongside MediaStore.ACTION_IMAGE_CAPTURE.
     */
    public static final String ACTION_IMAGE_CAPTURE = "com.welsatra.camera.open.IMAGE_CAPTURE";
    public static final String NELO2_REPORT_SERVER = "log-collector.example";
    /**
     * System property naming the host of the crash and log reporter's collector (e.g. 127.0.0.1,
     * to use the collector on this machine); {@link #NELO2_REPORT_SERVER} when it is not set.
     */
    public static final String NELO2_REPORT_SERVER_PROPERTY = "nelo.server";
    public static final String NELO2_PROJECT_APP_ID_REAL = "line_camera_android_RELEASE";
    public static final String NELO2_PROJECT_APP_ID_BETA = "line_camera_android_BETA";
}
