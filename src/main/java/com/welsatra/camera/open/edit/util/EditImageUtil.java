/*
 * A single static helper that compresses a bitmap to PNG at a given path, creates folders when
 * needed and closes the stream whatever happens.
 */
package com.welsatra.camera.open.edit.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an edit image to a temp file that BitmapFactory.decodeFile reads back; PNG keeps it
 * lossless, with its alpha.
 */
public class EditImageUtil {

    private EditImageUtil() {
    }

    /**
     * Returns false for a null or recycled bitmap; creates the parent folder when needed.
     */
    public static boolean saveImage(String filePath, Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folder cannot be made, the FileOutputStream below throws
            // FileNotFoundException, which reaches the caller as an IOException.
            parent.mkdirs();
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // PNG is lossless, so the quality value 100 has no effect; the method returns false
            // when compress fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
