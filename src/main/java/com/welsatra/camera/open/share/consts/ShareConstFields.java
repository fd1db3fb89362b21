/*
 * Shared constants for the share screens: keys for photo paths and preview geometry, the
 * preference file and its flag, the two dialog delays, and request codes.
 */
package com.welsatra.camera.open.share.consts;

public class ShareConstFields {
    public static final String KEY_SAVED_PHOTO_PATH = "share.const.savedPhotoPath";
    public static final String KEY_INPUT_PHOTO_PATH = "share.const.inputPhotoPath";
    public static final String KEY_PREVIEW_TOP      = "share.const.previewTop";
    public static final String KEY_PREVIEW_HEIGHT   = "share.const.previewHeight";
    public static final String KEY_IS_DECORATED     = "share.const.isDecorated";

    public static final String PREFERENCE_FILE_NAME = "prefShareActivity";

    public static final String PREF_SHARE_ENABLED    = "prefShareEnabled";

    public static final int ERROR_DIALOG_DELAY = 3000;
    public static final int SUCCESS_DIALOG_DELAY = 1000;

    /**
     * These codes tell the result of a LINE share apart from the result of a share to another app.
     */
    public static final int SHARING_LINE_REQUEST_CODE = 100;
    public static final int SHARING_OTHER_REQUEST_CODE = 101;
}
