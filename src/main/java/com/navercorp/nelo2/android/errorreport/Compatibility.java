/*
 * Reads the running device's API level from Build.VERSION.SDK_INT.
 */
package com.navercorp.nelo2.android.errorreport;

import android.os.Build;

public class Compatibility {

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }
}
