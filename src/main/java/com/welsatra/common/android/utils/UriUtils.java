/*
 * Turns a media Uri into a filesystem path. File Uris and Uris with no scheme give their path
 * directly, content Uris are looked up through the ContentResolver, and any other scheme gives
 * null.
 */
package com.welsatra.common.android.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file path behind uri: the path of a file uri, or the media store's data column of a
     * content uri. Returns null when there is none.
     */
    public static String getFilePathFromMediaUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri parsed from a bare path such as "/sdcard/a.jpg" has no scheme, so it is handled
        // like a file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // Only the data column is requested, which is why it is read at index 0 below.
        Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
