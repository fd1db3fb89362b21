/*
 * Maps level ids 0 to 3 to constants; findLevelById scans values(), so DeviceInfo's minimum of 1
 * to 3 always lands on C_LOW, B_MID or A_HIGH.
 */
package com.linecorp.b612.android.utils;

/**
 * Performance class of the device; level is the id stored in preferences, NA (0) meaning not
 * rated yet.
 */
public enum DeviceLevel {
    NA(0),
    C_LOW(1),
    B_MID(2),
    A_HIGH(3);

    public final int level;

    DeviceLevel(int level) {
        this.level = level;
    }

    /**
     * Unknown ids give NA.
     */
    public static DeviceLevel findLevelById(int level) {
        for (DeviceLevel each : values()) {
            if (each.level == level) {
                return each;
            }
        }
        // For example, 4 or -1 gives NA.
        return NA;
    }
}
