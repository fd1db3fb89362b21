/*
 * Decodes and creates Android bitmaps, mostly wrapped in SafeBitmap objects tagged with a path or
 * url string. Each method that takes a retryCount (public or private) catches OutOfMemoryError and
 * calls itself with the counter raised by one, repeating the same call with the same arguments,
 * until the counter exceeds RECURSION_MAX; it then returns an empty SafeBitmap or null. Public
 * overloads without a counter start it at 3, which allows two attempts. Decoders share option
 * defaults built by getBitmapOptions, and decodeByteArray instead retries once at a fixed sample
 * size.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.bitmap.loader.BitmapLoaderWrapper;

import java.io.File;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * Bitmap decode and create related helper
 *
 */
@Deprecated
public class CameraBitmapDecoder {
    private final static LogObject LOG = new LogObject("njapp");
    /**
     * Any retry counter above this value ends the recursion; a caller passing 0 gets up to five
     * attempts (0, 1, 2, 3, 4), one starting at 3 gets two.
     */
    private static final int RECURSION_MAX = 4;
    /**
     * BitmapFactory divides both width and height by the sample size, so 4 decodes about one
     * sixteenth of the pixels.
     */
    private static final int SAMPLE_SIZE_ON_OOM = 4;

    /**
     * Decodes at the caller's sample size and, after an OutOfMemoryError, decodes once more at
     * SAMPLE_SIZE_ON_OOM; the second call sits outside any try, so a second OutOfMemoryError
     * reaches the caller. path is only the tag on the result.
     */
    public static SafeBitmap decodeByteArray(byte[] data, int offset, int length, String path, int sampleSize) {
        HandyProfiler profiler = new HandyProfiler(LOG);
        Bitmap bitmap = null;
        BitmapFactory.Options opts = getBitmapOptions();
        try {
            opts.inSampleSize = sampleSize;
            // The decode reads only the range of the array given by offset and length.
            bitmap = BitmapFactoryEx.decodeByteArray(data, offset, length, opts);
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception", e);
            opts.inSampleSize = SAMPLE_SIZE_ON_OOM;
            bitmap = BitmapFactoryEx.decodeByteArray(data, offset, length, opts);
        }
        if (AppConfig.isDebug()) {
            // The logged sample is the requested one, even when the OOM retry decoded at 4.
            profiler.tockWithDebug(String.format("CameraBitmapDecoder.decodeByteArray (url : %s, len : %d, sample : %d)", path, length, sampleSize));
        }
        return new SafeBitmap(bitmap, path);
    }

    /**
     * pathName is the file that is decoded, path only labels the SafeBitmap. The decoded bitmap is
     * passed through BitmapEx.to32bitBitmap, and a counter above RECURSION_MAX yields an empty
     * SafeBitmap without decoding.
     */
    public static SafeBitmap decodeFile(String pathName, String path, int retryCount) {
        if (retryCount > RECURSION_MAX) {
            return new SafeBitmap();
        }

        int nextRetryCount = retryCount + 1;
        BitmapFactory.Options opts = getBitmapOptions();

        Bitmap bitmap;
        try {
            bitmap = BitmapEx.to32bitBitmap(BitmapFactoryEx.decodeFile(pathName, opts));
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception - before memory cache clear", e);
            return decodeFile(pathName, path, nextRetryCount);
        }
        return new SafeBitmap(bitmap, path);
    }

    /**
     * Loads a bitmap through BitmapLoaderWrapper from the app's internal and external files
     * directories and converts it to 32 bits. A missing internal directory or a failed load gives
     * a SafeBitmap holding null with the given url.
     */
    public static SafeBitmap decodeInternalFile(Context context, String filePath, String url) {
        File internalFileDir = PlatformUtils.getInternalFilesDir();
        if (internalFileDir == null) {
            return new SafeBitmap(null, url);
        }
        File externalFileDir = PlatformUtils.getExternalFilesDir();
        Bitmap bitmap = BitmapLoaderWrapper.loadBitmap(internalFileDir, externalFileDir, filePath);

        if (bitmap == null) {
            return new SafeBitmap(bitmap, url);
        }

        Bitmap bit32 = null;
        try {
            bit32 = BitmapEx.to32bitBitmap(bitmap);
        } catch (Exception e) {
            LOG.warn("BitmapEx.get32bitBitmap() failed!", e);
            // bit32 is still null here, so a failed conversion returns an empty bitmap;
            // OutOfMemoryError is an Error, not an Exception, and is not caught by this clause.
            return new SafeBitmap(bit32, url);
        }
        return new SafeBitmap(bit32, url);
    }

    /**
     * Same retry pattern as decodeFile, but the decoded resource is returned without the 32-bit
     * conversion.
     */
    public static SafeBitmap decodeResource(Resources resources, int resId, String url, int retryCount) {
        if (retryCount > RECURSION_MAX) {
            return new SafeBitmap();
        }

        int nextRetryCount = retryCount + 1;
        BitmapFactory.Options opts = getBitmapOptions();

        Bitmap bitmap;
        try {
            bitmap = BitmapFactoryEx.decodeResource(resources, resId, opts);
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception - before memory cache clear", e);
            return decodeResource(resources, resId, url, nextRetryCount);
        }
        return new SafeBitmap(bitmap, url);
    }

    /**
     * Allocates a blank bitmap, retrying on OutOfMemoryError until the counter passes
     * RECURSION_MAX.
     */
    public static SafeBitmap createBitmap(int width, int height, Config config, String url, int retryCount) {
        if (retryCount > RECURSION_MAX) {
            return new SafeBitmap();
        }

        int nextRetryCount = retryCount + 1;
        Bitmap bitmap;
        try {
            bitmap = BitmapEx.createBitmap(width, height, config);
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception - before memory cache clear", e);
            return createBitmap(width, height, config, url, nextRetryCount);
        }
        return new SafeBitmap(bitmap, url);
    }

    /**
     * Starting at 3 means attempts at 3 and 4; a second OutOfMemoryError makes the counter 5 and
     * null is returned.
     */
    public static Bitmap createBitmap(int width, int height, Config config) {
        return createBitmap(width, height, config, 3);
    }

    private static Bitmap createBitmap(int width, int height, Config config, int retryCount) {
        if (retryCount > RECURSION_MAX) {
            return null;
        }

        int nextRetryCount = retryCount + 1;
        try {
            return BitmapEx.createBitmap(width, height, config);
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception - before memory cache clear", e);
            return createBitmap(width, height, config, nextRetryCount);
        }
    }

    /**
     * Scales the source with up to two attempts; a null wrapper or a wrapper with no bitmap yields
     * an empty SafeBitmap.
     */
    public static SafeBitmap createScaledBitmap(SafeBitmap srcSafeBitmap, int dstWidth, int dstHeight, boolean filter, String url) {
        return createScaledBitmap(srcSafeBitmap, dstWidth, dstHeight, filter, url, 3);
    }

    private static SafeBitmap createScaledBitmap(SafeBitmap srcSafeBitmap, int dstWidth, int dstHeight, boolean filter, String url, int retryCount) {
        // The source check comes before the counter check, so a missing source never tries
        // BitmapEx.
        if (srcSafeBitmap == null || srcSafeBitmap.getBitmap() == null) {
            return new SafeBitmap();
        }

        if (retryCount > RECURSION_MAX) {
            return new SafeBitmap();
        }

        int nextRetryCount = retryCount + 1;
        Bitmap bitmap;
        try {
            bitmap = BitmapEx.createScaledBitmap(srcSafeBitmap.getBitmap(), dstWidth, dstHeight, filter);
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception - before memory cache clear", e);
            return createScaledBitmap(srcSafeBitmap, dstWidth, dstHeight, filter, url, nextRetryCount);
        }
        return new SafeBitmap(bitmap, url);
    }

    /**
     * Crops and transforms a region of the source with matrix m, with up to two attempts under
     * OutOfMemoryError.
     */
    @Deprecated
    public static SafeBitmap createBitmap(SafeBitmap srcSafeBitmap, int x, int y, int width, int height, Matrix m,
            boolean filter, String url) {
        return createBitmap(srcSafeBitmap, x, y, width, height, m, filter, url, 3);
    }

    private static SafeBitmap createBitmap(SafeBitmap srcSafeBitmap, int x, int y, int width, int height, Matrix m,
            boolean filter, String url, int retryCount) {
        if (srcSafeBitmap == null || srcSafeBitmap.getBitmap() == null) {
            return new SafeBitmap();
        }

        if (retryCount > RECURSION_MAX) {
            return new SafeBitmap();
        }

        int nextRetryCount = retryCount + 1;
        HandyProfiler profiler = new HandyProfiler(LOG);
        Bitmap bitmap;
        try {
            bitmap = BitmapEx.createBitmap(srcSafeBitmap.getBitmap(), x, y, width, height, m, filter);
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception - before memory cache clear", e);
            return createBitmap(srcSafeBitmap, x, y, width, height, m, filter, url, nextRetryCount);
        }
        finally {
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug(String.format("CameraBitmapDecoder.createBitmap(%d, %d, %s)", width, height, m));
            }
        }
        return new SafeBitmap(bitmap, url);
    }


    /**
     * Same as the SafeBitmap variant but on a raw Bitmap: null source or two OutOfMemoryErrors
     * return null.
     */
    public static Bitmap createBitmap(Bitmap srcBitmap, int x, int y, int width, int height, Matrix m,
            boolean filter) {
        return createBitmap(srcBitmap, x, y, width, height, m, filter, 3);
    }

    private static Bitmap createBitmap(Bitmap src_bitmap, int x, int y, int width, int height, Matrix m,
            boolean filter, int retryCount) {
        if (src_bitmap == null) {
            return null;
        }

        if (retryCount > RECURSION_MAX) {
            return null;
        }

        int nextRetryCount = retryCount + 1;
        try {
            return BitmapEx.createBitmap(src_bitmap, x, y, width, height, m, filter);
        }
        catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception - before memory cache clear", e);
            return createBitmap(src_bitmap, x, y, width, height, m, filter, nextRetryCount);
        }
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the image header and allocate no pixels; if
     * decoding fails Android sets outWidth to -1, so the returned Size carries that value.
     */
    public static Size getBitmapSize(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryEx.decodeFile(filepath, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * A new Options object is built on every call, so decodeByteArray can set inSampleSize without
     * affecting other callers. Decodes request ARGB_8888, and inMutable, only available from
     * Honeycomb on, lets the result be edited in place.
     */
    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            opts.inMutable = true;
        }
        return opts;
    }
}
