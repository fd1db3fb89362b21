/*
 * Derives the storage roots from the app's own external files directories rather than scanning
 * mount points. Only volumes that the system reports for this app are listed.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storage roots of the device: the primary (built-in) storage first, then removable
 * cards. Since KitKat an app may not write outside its own folder on a removable card, so saving
 * to the card is blocked there.
 */
public class ExternalStorageChecker {

    private static final String APP_DIR_MARK = "/Android/data/";

    private final Context context;

    public ExternalStorageChecker(Context context) {
        this.context = context;
    }

    public static boolean isExternalStorageBlocked() {
        // Depends only on the OS version, not on whether a card is present.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The storage roots, primary first; empty when no storage is mounted. */
    public String[] determineStorageOptions() {
        List<String> roots = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // The array holds null for a volume that is not currently available; such entries
                // are skipped.
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int mark = path.indexOf(APP_DIR_MARK);
                // Cuts off the app-specific part, so /storage/emulated/0/Android/data/pkg/files
                // becomes /storage/emulated/0; a path without the mark is kept whole.
                roots.add(mark < 0 ? path : path.substring(0, mark));
            }
        }
        return roots.toArray(new String[roots.size()]);
    }
}
