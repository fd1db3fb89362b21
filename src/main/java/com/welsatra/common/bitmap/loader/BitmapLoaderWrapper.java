/*
 * Saves and loads a bitmap by filename across two directories, trying externalFilesDir first and
 * removableFilesDir only when that attempt fails. Paths are the directory's absolute path plus "/"
 * plus filename, e.g. /data/files and a.png give /data/files/a.png.
 */
package com.welsatra.common.bitmap.loader;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapLoaderWrapper {
    public static boolean saveBitmap(Bitmap source, final File externalFilesDir, final File removableFilesDir, final String filename) {
        String internalPath = externalFilesDir.getAbsolutePath() + "/" + filename;

        boolean isSuccess = BitmapLoader.saveBitmap(source, internalPath);
        if (isSuccess) {
            return true;
        }

        // Removes whatever the failed write left behind, so loadBitmap, which reads this path
        // first, does not pick it up.
        new File(internalPath).delete();

        // As in loadBitmap, a null removableFilesDir means there is no fallback.
        if (removableFilesDir == null) {
            return false;
        }
        String externalPath = removableFilesDir.getAbsolutePath() + "/" + filename;
        isSuccess = BitmapLoader.saveBitmap(source, externalPath);
        return isSuccess;
    }

    public static Bitmap loadBitmap(final File externalFilesDir, final File removableFilesDir, final String filename) {
        String internalPath = externalFilesDir.getAbsolutePath() + "/" + filename;

        // A null result counts as failure here and triggers the fallback.
        Bitmap bitmap = BitmapLoader.loadBitmap(internalPath);
        if (bitmap != null) {
            return bitmap;
        }

        if (removableFilesDir == null) {
            return null;
        }
        String externalPath = removableFilesDir.getAbsolutePath() + "/" + filename;
        bitmap = BitmapLoader.loadBitmap(externalPath);
        return bitmap;
    }

}
