package com.welsatra.camera.open.gallery.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage roots: the primary external storage first, then each readable secondary
 * storage named in the SECONDARY_STORAGE environment variable.
 */
public class ExternalStorageChecker {

    public String[] determineStorageOptions() {
        List<String> result = new ArrayList<String>();
        result.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                if (!path.isEmpty() && !result.contains(path) && new File(path).canRead()) {
                    result.add(path);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
