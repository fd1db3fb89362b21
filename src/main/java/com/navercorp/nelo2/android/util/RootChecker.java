/*
 * Checks a fixed list of directories and then each PATH entry for a file named su, and answers
 * true on the first one that exists.
 */
package com.navercorp.nelo2.android.util;

import java.io.File;

/**
 * Treats the device as rooted when an su binary is found in a usual place or on the PATH.
 */
public class RootChecker {

    private static final String[] SU_DIRS = new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"};

    public boolean isRootAvailable() {
        for (String dir : SU_DIRS) {
            // Only existence is tested; the file need not be executable.
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(":")) {
                // Empty entries, produced by a leading colon or by '::', are skipped; split
                // already drops trailing ones.
                if (dir.length() > 0 && new File(dir, "su").exists()) {
                    return true;
                }
            }
        }
        return false;
    }
}
