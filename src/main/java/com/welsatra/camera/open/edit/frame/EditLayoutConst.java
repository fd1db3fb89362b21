/*
 * Computes the pixel sizes of the frame and stamp picker grids and panels once, when the class is
 * loaded. They come from the display width, a 6dp padding, and whether the display is a tablet (4
 * or 8 columns instead of 3 or 4).
 */
package com.welsatra.camera.open.edit.frame;

import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class EditLayoutConst {
    public static int PADDING = GraphicUtils.dipsToPixels(6f);
    public static int FRAME_SPAN_COUNT = DeviceUtils.isTabletDisplay() ? 4 : 3;
    public static int STAMP_SPAN_COUNT = DeviceUtils.isTabletDisplay() ? 8 : 4;
    /**
     * For example, with a width of 1080, PADDING of 18 and 3 columns: (1080 - 144) / 3 = 312, and
     * 312 * 3 / 4 = 234.
     */
    public static int FRAME_THUMB_HEIGHT = (DeviceUtils.getDisplayWidth() - PADDING * 2 *
            (FRAME_SPAN_COUNT + 1)) / FRAME_SPAN_COUNT * 3 / 4;
    public static int STAMP_THUMB_HEIGHT = (DeviceUtils.getDisplayWidth() - PADDING * 2 *
            (STAMP_SPAN_COUNT + 1)) / STAMP_SPAN_COUNT;
    public static int FRAME_BOTTOM_HEIGHT = (int) (FRAME_THUMB_HEIGHT * 2.5 + PADDING * 6);
    public static int STAMP_BOTTOM_HEIGHT = (int) (STAMP_THUMB_HEIGHT * 2.5 + PADDING * 6);
    public static int STAMP_BLOCK_HEIGHT = STAMP_BOTTOM_HEIGHT + STAMP_THUMB_HEIGHT;
}
