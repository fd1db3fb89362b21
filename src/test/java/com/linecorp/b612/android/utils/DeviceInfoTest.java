/*
 * Checks that DeviceInfo.buildDeviceLevel rates a device by its weakest input: from an A_HIGH
 * case, lowering only the cores or only the third figure gives B_MID, and lowering only the first
 * gives C_LOW; findLevelById round-trips a level and gives NA for an unknown id.
 */
package com.linecorp.b612.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceInfoTest {

    @Test
    public void weakestOfTextureCoresAndRamDecidesTheLevel() {
        assertEquals(DeviceLevel.A_HIGH, DeviceInfo.buildDeviceLevel(4096, 8, 3000000L));
        assertEquals(DeviceLevel.B_MID, DeviceInfo.buildDeviceLevel(4096, 2, 3000000L));
        assertEquals(DeviceLevel.B_MID, DeviceInfo.buildDeviceLevel(4096, 8, 1500000L));
        assertEquals(DeviceLevel.C_LOW, DeviceInfo.buildDeviceLevel(2047, 8, 3000000L));
        assertEquals(DeviceLevel.B_MID, DeviceLevel.findLevelById(DeviceLevel.B_MID.level));
        assertEquals(DeviceLevel.NA, DeviceLevel.findLevelById(9));
    }
}
