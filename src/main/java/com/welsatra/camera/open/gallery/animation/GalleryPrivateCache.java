/*
 * Holds a single bitmap keyed by a single URI in static fields, shared process-wide. put
 * overwrites both, getBitmap returns the bitmap only for the matching URI, and clear empties the
 * slot. Every method locks on the class.
 */
package com.welsatra.camera.open.gallery.animation;

import android.graphics.Bitmap;

public class GalleryPrivateCache {
    private static Bitmap animationBitmap;
    private static String uri;

    public synchronized static void put(final String uri, final Bitmap bitmap) {
        GalleryPrivateCache.uri = uri;
        animationBitmap = bitmap;
    }

    public synchronized static boolean containsUri(final String uri) {
        // The argument must be non-null. After clear, the stored uri is null, so no lookup
        // matches.
        return uri.equals(GalleryPrivateCache.uri);
    }

    public synchronized static Bitmap getBitmap(final String uri) {
        if(!containsUri(uri))
            return null;
        return animationBitmap;
    }

    public synchronized static void clear() {
        animationBitmap = null;
        uri = null;
    }
}
