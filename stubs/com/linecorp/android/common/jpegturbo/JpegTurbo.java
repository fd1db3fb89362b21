// Stand-in for the maker's libjpeg-turbo binding (native, not served): encodes through android.graphics.
package com.linecorp.android.common.jpegturbo;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * loadLibrary tries the native library once; when it is missing (as under Robolectric) isLoaded
 * stays false and JpegTurboTran crops through Bitmap and Canvas. compressSafely writes a JPEG
 * with Bitmap.compress.
 */
public class JpegTurbo {
    private static boolean loaded = false;
    private static boolean tried = false;

    public static synchronized void loadLibrary() {
        if (tried) {
            return;
        }
        tried = true;
        try {
            System.loadLibrary("jpegturbo");
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Writes bitmap as a JPEG of the given quality to path; false on any failure.
     */
    public static boolean compressSafely(Bitmap bitmap, int quality, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
