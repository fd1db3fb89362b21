/*
 * Resolves the app's cache and files directories. It prefers a folder under external storage and
 * falls back to the internal directories that the Context reports. setContext must run first,
 * because every directory lookup except getExternalTempPath reads the static Context. The
 * "Intelligently" methods create the external folder, then check that it exists to choose between
 * the two locations. getAvailableGBCapacity measures free space on whichever files directory that
 * check picks.
 */
package com.welsatra.common.android.image;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.welsatra.camera.open.common.util.CameraBitmapSaver;

import java.io.File;

public class PlatformUtils {

    public static enum DirType {
        /**
         * Each constant carries the folder name used when a path for that kind of directory is
         * built by hand.
         */
        CACHE("cache"), FILES("files");
        String dir;

        private DirType(String dir) {
            this.dir = dir;
        }
    }

    public static enum DirLocationType {
        INTERNAL, EXTERNAL
    }

    public static class DirInfo {
        public DirLocationType locationType;
        public File dir;
    }

    private static Context context;

    public static void setContext(Context context) {
        PlatformUtils.context = context;
    }

    private static File getExternalDir(DirType type) {
        // Builds <external storage>/Android/data/<package name>/<cache or files>/ and creates any
        // missing parents; callers learn whether that worked by calling exists() afterwards.
        String baseDir = String.format("%s/Android/data/%s/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), context.getPackageName(),
                type.dir);
        File dir = new File(baseDir);
        dir.mkdirs();

        return dir;
    }

    public static File getExternalCacheDir() {
        return getExternalDir(DirType.CACHE);
    }

    public static File getCacheDirIntelligently() {
        File dir = getExternalDir(DirType.CACHE);
        if (dir.exists()) {
            return dir;
        }

        dir = getInternalCacheDir();
        return dir;
    }

    /**
     * Makes the same choice as getCacheDirIntelligently, but also reports which location was
     * picked.
     */
    public static DirInfo getCacheDirInfoIntelligently() {
        DirInfo info = new DirInfo();
        info.locationType = DirLocationType.EXTERNAL;
        info.dir = getExternalDir(DirType.CACHE);
        if (info.dir.exists()) {
            return info;
        }

        info.locationType = DirLocationType.INTERNAL;
        info.dir = getInternalCacheDir();
        return info;
    }

    /**
     * DirType.CACHE equals to internal cache dir and otherwise files dir.
     */
    public static File getInternalDirByDirType(DirType type) {
        if (DirType.CACHE.equals(type)) {
            return getInternalCacheDir();
        }

        return getInternalFilesDir();
    }

    public static File getFilesDirIntelligently() {
        File dir = getExternalDir(DirType.FILES);
        if (dir.exists()) {
            return dir;
        }

        dir = getInternalFilesDir();
        return dir;
    }

    public static File getExternalFilesDir() {
        return getExternalDir(DirType.FILES);
    }

    public static File getInternalCacheDir() {
        File dir = context.getCacheDir();
        if (dir != null) {
            return dir;
        }

        // When the Context reports no cache directory, falls back to a path assembled under
        // /data/data from the package name.
        return new File("/data/data/" + context.getPackageName() + "/" + DirType.CACHE.dir);
    }

    public static File getInternalFilesDir() {
        File dir = context.getFilesDir();
        if (dir != null) {
            return dir;
        }
        return new File("/data/data/" + context.getPackageName() + "/" + DirType.FILES.dir);
    }

    public static File getExternalTempPath() {
        return new File(Environment.getExternalStorageDirectory() + CameraBitmapSaver.SAVE_TOP_DIR + "/.instagram/");
    }

    public static float getAvailableGBCapacity() {
        StatFs fs = new StatFs(getFilesDirIntelligently().getPath());
        // Both factors are widened to long before multiplying, so a large volume does not overflow
        // int.
        long free = (long) fs.getFreeBlocks() * (long) fs.getBlockSize();
        // Divides by 2^30; for example, 3,221,225,472 free bytes gives 3.0.
        return (float) free / (1024 * 1024 * 1024);
    }
}
