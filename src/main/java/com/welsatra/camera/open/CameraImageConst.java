/*
 * Fixed name and suffix strings for temporary combined-photo files.
 */
package com.welsatra.camera.open;

public class CameraImageConst {

    public static final String TEMP_COMBINED_PHOTO_FILENAME = "tmp_combined_photo";

    public static final String TEMP_EXTERNAL_SUFFIX = "_external";

}
