/*
 * Converts between dp, px and sp using the display density of the context's resources.
 */
package com.welsatra.common.android.notice.util;

import android.content.Context;

public final class UiUtils {
    private UiUtils() {
    }

    public static int dp2Px(Context context, double dpValue) {
        double scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, double pxValue) {
        double scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float pxToSp(Context context, Float px) {
        return (px / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
