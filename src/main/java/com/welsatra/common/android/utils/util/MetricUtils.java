/*
 * Converts dp to pixels by scaling with densityDpi over DENSITY_DEFAULT, as int or float.
 */
package com.welsatra.common.android.utils.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class MetricUtils {

    public static int dpToPx(Context context, int dp) {
        // Integer division truncates before Math.round, so 1 dp at 240 dpi gives 1.
        int pixel = dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(pixel);
    }
    
    public static float dpToPx(Context context, float dp) {
        return (dp * context.getResources().getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }
}
