/*
 * Small angle helpers: wrap degrees into 0–359, map the display's rotation constant to degrees,
 * and classify a degree as landscape or portrait.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationUtil {

    /**
     * Java's % keeps the sign, so negatives are shifted up. Example: -90 becomes 270, and 450
     * becomes 90.
     */
    public static int getNormalizedOrientation(int orientation) {
        orientation %= 360;
        if (orientation < 0)
            orientation += 360;
        return orientation;
    }

    public static int getDisplayRotation(Context context) {
        int displayRotation;

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Converts the Surface rotation constant to degrees. Any unrecognized value is treated as
        // 0.
        switch (manager.getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0: {
                displayRotation = 0;
                break;
            }
            case Surface.ROTATION_90: {
                displayRotation = 90;
                break;
            }
            case Surface.ROTATION_180: {
                displayRotation = 180;
                break;
            }
            case Surface.ROTATION_270: {
                displayRotation = 270;
                break;
            }
            default: {
                displayRotation = 0;
                break;
            }
        }
        return displayRotation;
    }

    /**
     * Strict bounds, so 45, 135, 225 and 315 count as portrait. Expects an angle already wrapped
     * into 0–359; for example 90 is landscape.
     */
    public static boolean isLandscapeDegree(int degree) {
        return (degree > 45 && degree < 135) || (degree > 225 && degree < 315);
    }

    public static boolean isPortraitDegree(int degree) {
        return !isLandscapeDegree(degree);
    }

    /**
     * Float form of the same wrap. Example: -30.5 becomes 329.5.
     */
    public static float getNormalizedOrientation(float orientation) {
        orientation %= 360;
        if (orientation < 0)
            orientation += 360;
        return orientation;
    }
}
