/*
 * Holds fixed size limits for collage borders and corners, plus a scale factor derived from the
 * screen width.
 */
package com.welsatra.camera.open.edit.collage.model;

import com.welsatra.common.android.utils.util.DeviceUtils;

public class ConstModel {
    public static final float BORDER_MARGIN_MAX_VALUE = 61.199997f;
    public static final float ROUND_CORNER_MAX_VALUE = 156.59999f;
    public static final float THUMB_BORDER_MARGIN_MIN_VALUE = 2.0879998f;
    public static final float THUMB_BORDER_MARGIN_MAX_VALUE = 8.406f;
    public static final float THUMB_ROUND_CORNER_MAX_VALUE = 9.0f;
    /**
     * Computed once when the class is first initialised: a 1080-pixel display gives 1080 / 640 =
     * 1.6875.
     */
    public static final float SCREEN_WIDTH_DEPENDENT_SCALE_VALUE = DeviceUtils.getDisplayWidth() / 640f;
}
