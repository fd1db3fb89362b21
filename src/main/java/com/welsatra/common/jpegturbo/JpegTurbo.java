/*
 * Forwards loading and the loaded check to the delegate class of the same name, so both entry
 * points share one load state.
 */
package com.welsatra.common.jpegturbo;

/**
 * Loads the turbo JPEG native library once for both JpegTurboTran classes; the loading itself is
 * shared with com.linecorp.android.common.jpegturbo.JpegTurbo so both see the same state.
 */
public class JpegTurbo {

    public static void loadLibrary() {
        com.linecorp.android.common.jpegturbo.JpegTurbo.loadLibrary();
    }

    /**
     * False when the library could not be loaded (callers then crop through android.graphics).
     */
    public static boolean isLoaded() {
        // Loading is attempted first, so a check made before any explicit loadLibrary call still
        // tries to load the library.
        com.linecorp.android.common.jpegturbo.JpegTurbo.loadLibrary();
        return com.linecorp.android.common.jpegturbo.JpegTurbo.isLoaded();
    }
}
