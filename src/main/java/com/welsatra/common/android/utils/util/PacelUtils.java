/*
 * Maps booleans to 1 or 0 and back; any int other than 1 reads as false.
 */
package com.welsatra.common.android.utils.util;

public class PacelUtils {

    public static int booleanToInt(boolean b) {
        return (b ? 1 : 0);
    }

    public static boolean intToBoolean(int i) {
        return (i == 1);
    }
}
