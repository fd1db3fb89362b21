/*
 * Lazily computes and caches image size limits derived from the display.
 */
package com.welsatra.camera.open.common.helper;

import com.welsatra.common.android.utils.util.DeviceUtils;

public class GlideHelper {
    private static final int MAX = 1920;
    /**
     * Zero means not yet computed, so a display size of 0 causes a recomputation on every call.
     */
    private static int maxLength = 0;
    private static int galleryThumbnailLength = 0;

    public static int getMaxLength() {
        if (maxLength == 0) {
            // The display height is capped at 1920.
            maxLength = Math.min(DeviceUtils.getDisplayHeight(), MAX);
        }
        return maxLength;
    }

    public static int getThumbLength() {
        if (galleryThumbnailLength == 0) {
            // A third of the display width, so a 1080-pixel-wide screen gives 360.
            galleryThumbnailLength = DeviceUtils.getDisplayWidth() / 3;
        }
        return galleryThumbnailLength;
    }

}
