/*
 * Two independent helpers: a streaming file copy that creates missing destination folders, and a
 * two-pass bitmap decode that first reads only the image size, then decodes with the sample size
 * computeSampleSize picks.
 */
package com.welsatra.camera.open.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatra.camera.open.resource.helper.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.naver.android.commons.lang.LogObject;

/**
 * Work for another app that asked this camera for a picture: the file copied where it asked, or a
 * small bitmap for the result intent.
 */
public class CameraImageCaptureHelper {

    private static final LogObject LOG = new LogObject("njapp");

    private CameraImageCaptureHelper() {
    }

    /** Copies the image file; a failure is thrown as an unchecked exception. */
    public static void copyImgeFileToExternalAppFolder(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream throws and the copy fails.
                parent.mkdirs();
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The IOException is wrapped so callers need no checked exception; both streams still
            // close in finally.
            throw new IllegalStateException("copy failed: " + srcPath + " -> " + destPath, e);
        } finally {
            FileHelper.closeSafely(in);
            FileHelper.closeSafely(out);
        }
    }

    /**
     * Decodes the image scaled down by a power of two until it has at most maxNumOfPixels pixels;
     * null when it cannot be decoded or memory runs out.
     */
    public static Bitmap makeBitmap(String path, int maxNumOfPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // With inJustDecodeBounds only the size is filled; a size of zero or less means the
            // file could not be read as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxNumOfPixels);
            // The same options are reused, so the second decode uses the chosen inSampleSize.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LOG.warn(e);
            return null;
        }
    }

    static int computeSampleSize(int width, int height, int maxNumOfPixels) {
        int sampleSize = 1;
        // The long cast keeps the product from overflowing. Example: 4000x3000 with maxNumOfPixels
        // 1000000 tries 1 (12,000,000), then 2 (3,000,000), then 4 (1000x750 = 750,000) and
        // returns 4.
        while ((long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
