/*
 * Asks the system display service for every display and builds one text line per display from its
 * real metrics and rotation; a missing service yields a fixed placeholder line instead.
 */
package com.navercorp.nelo2.android.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Describes every display: id, name, size in pixels, density and rotation, one line each.
 */
public class DisplayUtil {

    public static String collectDisplays(Context context) {
        StringBuilder result = new StringBuilder();
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return "No Information\n";
        }
        for (Display display : displayManager.getDisplays()) {
            DisplayMetrics metrics = new DisplayMetrics();
            // A line looks like '0: <name> 1080x2340, densityDpi: 440, rotation: 0', where
            // rotation is the Surface constant from 0 to 3, not degrees.
            display.getRealMetrics(metrics);
            result.append(display.getDisplayId()).append(": ").append(display.getName())
                    .append(" ").append(metrics.widthPixels).append("x").append(metrics.heightPixels)
                    .append(", densityDpi: ").append(metrics.densityDpi)
                    .append(", rotation: ").append(display.getRotation()).append("\n");
        }
        // With no displays the result is an empty string, not the placeholder.
        return result.toString();
    }
}
