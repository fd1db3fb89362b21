/*
 * Log tag strings for collage code; UTIL_TAG evaluates to "collage-util".
 */
package com.welsatra.camera.open.edit.collage.model;

public class CollageLogTag {
    public static final String TAG = "collage";
    public static final String UTIL_TAG = TAG + "-util";
}
