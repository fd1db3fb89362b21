/*
 * buildDeviceLevel() gathers three inputs: the stored max texture size from
 * AppPreferenceAsyncImpl, availableProcessors, and MemTotal from /proc/meminfo. The
 * package-private overload maps each input to a level from 1 to 3 and hands the minimum to
 * DeviceLevel.findLevelById. isGalaxyNote2 is separate and only tests Build.MODEL prefixes.
 */
package com.linecorp.b612.android.utils;

import android.os.Build;

import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Rates the device from its GL texture limit, CPU cores and RAM; the weakest of the three decides
 * the level.
 */
public class DeviceInfo {
    /**
     * Texture size assumed until the renderer reports the real limit.
     */
    public static final int DEFAULT_TEXTURE_SIZE = 2048;

    public static DeviceLevel buildDeviceLevel() {
        return buildDeviceLevel(AppPreferenceAsyncImpl.instance().getMaxTextureSize(),
                Runtime.getRuntime().availableProcessors(), getTotalRamKb());
    }

    /**
     * Textures below 2048 are level 1, below 4096 level 2, else 3; one core is level 1, two or
     * three level 2, four or more 3; RAM below 1.5 GB is level 1, below 2 GB level 2, else 3.
     */
    static DeviceLevel buildDeviceLevel(int maxTextureSize, int cores, long ramKb) {
        int textureLevel = maxTextureSize < 2048 ? 1 : (maxTextureSize < 4096 ? 2 : 3);
        int coreLevel = cores <= 1 ? 1 : (cores < 4 ? 2 : 3);
        // The RAM limits are decimal kB. For example, 4096 texture, 8 cores and 1,800,000 kB give
        // levels 3, 3 and 2, so the result is B_MID; unreadable RAM (0 kB) always gives C_LOW.
        int ramLevel = ramKb < 1500000L ? 1 : (ramKb < 2000000L ? 2 : 3);
        return DeviceLevel.findLevelById(Math.min(textureLevel, Math.min(coreLevel, ramLevel)));
    }

    /**
     * MemTotal of /proc/meminfo in kB; 0 when it can not be read.
     */
    static long getTotalRamKb() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so "MemTotal:  1860000 kB" becomes 1860000; a line
                    // with no digits throws NumberFormatException and the result is 0.
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        // Reached when the file has no MemTotal line.
        return 0;
    }

    /**
     * Galaxy Note II models (international, Korean, US carriers).
     */
    public static boolean isGalaxyNote2() {
        // A null MODEL becomes empty and matches nothing; upper-casing lets lower-case model names
        // match.
        String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
        return model.startsWith("GT-N710") || model.startsWith("SHV-E250") || model.startsWith("SGH-T889")
                || model.startsWith("SCH-I605") || model.startsWith("SGH-I317") || model.startsWith("SPH-L900");
    }
}
