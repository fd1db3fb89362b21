/*
 * Registers a saved photo or video with the MediaStore and announces it to other apps.
 * updateMediaScanner first inserts a row through registerToContentResolver, then broadcasts a
 * new-picture or new-video action for the returned URI, and finally sends a media-scanner scan
 * request for that same URI. refreshMediaStore is separate and asks the system scanner to scan a
 * file path.
 */
package com.welsatra.camera.open.shooting.record.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class MediaScannerUtil {

    public static final String MIME_IMAGE = "image/jpeg";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_VIDEO = "video/*";

    private static final String ACTION_NEW_PICTURE = "android.hardware.action.NEW_PICTURE";
    private static final String ACTION_NEW_VIDEO = "android.hardware.action.NEW_VIDEO";

    /**
     * The mimeType must equal one of the constants exactly for a new-picture or new-video
     * broadcast to go out; any other value still gets a row and the scan broadcast. A null
     * mimeType throws NullPointerException at the first equals.
     */
    public static Uri updateMediaScanner(Context context, File newSaveFile,
            String mimeType, Location location, long duration) {
        Uri uri = registerToContentResolver(context, newSaveFile, mimeType, location, duration);

        if (mimeType.equals(MIME_IMAGE) || mimeType.equals(MIME_GIF)) {
            Intent intent = new Intent(ACTION_NEW_PICTURE, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.sendBroadcast(intent);
        } else if (mimeType.equals(MIME_VIDEO)) {
            Intent intent = new Intent(ACTION_NEW_VIDEO, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.sendBroadcast(intent);
        }

        // This broadcast is sent for every MIME type, after the type-specific one.
        @SuppressWarnings("deprecation")
        Intent deprecatedIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(deprecatedIntent);

        return uri;
    }

    private static Uri registerToContentResolver(Context context, File newSaveFile,
            String mimeType, Location location, long duration) {
        ContentValues values = new ContentValues();
        // Columns are set by their raw MediaStore names; latitude and longitude are only added
        // when a location is given.
        values.put("mime_type", mimeType);
        values.put("title", newSaveFile.getName());
        values.put("_data", newSaveFile.getAbsolutePath());
        values.put("datetaken", System.currentTimeMillis());
        if (location != null) {
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
        }
        if (mimeType.equals(MIME_VIDEO)) {
            values.put("duration", duration);
        }

        Uri external;
        if (mimeType.equals(MIME_IMAGE) || mimeType.equals(MIME_GIF)) {
            external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        ContentResolver resolver = context.getContentResolver();

        return resolver.insert(external, values);
    }

    public static void refreshMediaStore(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Passing null as the MIME types lets the scanner infer the type from the file; the
            // completion callback ignores its result.
            MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            // Before API 14, a media-mounted broadcast with the file URI stands in for a direct
            // scan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }
}
