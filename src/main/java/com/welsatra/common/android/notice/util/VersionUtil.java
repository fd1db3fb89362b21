/*
 * Compares dotted version strings numerically after two clean-up steps.
 * removeNonvalidVersionString keeps the leading run of digits and dots, and getNormalizedVersion
 * keeps at most expectLength dot-separated parts. compareVersion then walks both results part by
 * part as ints and returns -1, 0 or 1.
 */
package com.welsatra.common.android.notice.util;

import java.util.Scanner;

public class VersionUtil {
    public static int compareVersion(String version1, String version2, int expectLength) {
        Scanner scanner1 = new Scanner(VersionUtil.getNormalizedVersion(version1, expectLength));
        Scanner scanner2 = new Scanner(VersionUtil.getNormalizedVersion(version2, expectLength));
        scanner1.useDelimiter("\\.");
        scanner2.useDelimiter("\\.");
        // The first unequal pair decides the result. For example, "1.10.2" against "1.9" gives 1
        // because 10 > 9, whereas a string comparison would rank "1.9" higher.
        while (scanner1.hasNextInt() && scanner2.hasNextInt()) {
            int v1 = scanner1.nextInt();
            int v2 = scanner2.nextInt();
            if (v1 < v2) {
                return -1;
            }
            if (v1 > v2) {
                return 1;
            }
        }
        // When all shared parts are equal, the version with more parts ranks higher, so "1.2.0"
        // against "1.2" gives 1. A part too large for an int also stops the scan here.
        if (scanner1.hasNextInt()) {
            return 1;
        }
        if (scanner2.hasNextInt()) {
            return -1;
        }
        return 0;
    }

    public static String getNormalizedVersion(String version, int expectLength) {
        String[] split = VersionUtil.removeNonvalidVersionString(version).split("\\.");
        String normalizedVersion = "";
        for (int i = 0; i < split.length; ++i) {
            // An expectLength of zero or less yields an empty string, which has no parts and so
            // compares as equal to another empty result.
            if (i >= expectLength) continue;
            if (i != 0) {
                normalizedVersion = normalizedVersion + ".";
            }
            normalizedVersion = normalizedVersion + split[i];
        }
        return normalizedVersion;
    }

    public static String removeNonvalidVersionString(String input) {
        String nonValidVersionString = "";
        for (int i = 0; i < input.length(); ++i) {
            String str = input.substring(i, i + 1);
            // Scanning stops at the first other character, so "2.3.1-beta" keeps "2.3.1". The
            // explicit dot check is needed because Double.parseDouble rejects ".".
            if (!".".equals(str) && !VersionUtil.isNumeric(str)) break;
            nonValidVersionString = nonValidVersionString + str;
        }
        return nonValidVersionString;
    }

    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        }
        catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
