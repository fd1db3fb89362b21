/*
 * Color helpers on android.graphics.Color: string parsing with a fallback, RGB distance, and
 * lightening toward white.
 */
package com.welsatra.camera.open.resource.helper;

import android.graphics.Color;

import com.welsatra.common.android.billing.commons.StringUtils;

import jp.naver.android.commons.lang.LogObject;

public class ColorUtils {
    public ColorUtils() {}
    protected static final LogObject LOG = new LogObject("njapp");

    public static int getColor(String colorString) {
        return getColor(colorString, Color.WHITE);
    }

    /**
     * Null or empty strings and strings Color.parseColor rejects all return defaultValue; rejected
     * strings are also logged.
     */
    public static int getColor(String colorString, int defaultValue) {
        if (StringUtils.isEmpty(colorString)) {
            return defaultValue;
        }
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            LOG.warn(e);
        }
        return defaultValue;
    }

    /**
     * @param color1 color
     * @param color2 color
     * @return euclidean distance
     */
    public static double getColorDistance(int color1, int color2) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        // Alpha is ignored; black to white gives sqrt(3 × 255²) ≈ 441.67, the largest possible
        // result.
        return Math.sqrt(Math.pow((r2 - r1), 2) + Math.pow((g2 - g1), 2) + Math.pow((b2 - b1), 2));
    }

    public static int lighter(int color, float ratio) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Moves each channel toward 255 by ratio: red 100 at ratio 0.5 gives (100 × 0.5 / 255 +
        // 0.5) × 255 = 177.5, truncated to 177; ratio 0 keeps the color, ratio 1 gives white, and
        // alpha is kept.
        r = (int) ((r * (1 - ratio) / 255 + ratio) * 255);
        g = (int) ((g * (1 - ratio) / 255 + ratio) * 255);
        b = (int) ((b * (1 - ratio) / 255 + ratio) * 255);

        return Color.argb(Color.alpha(color), r, g, b);
    }
}
