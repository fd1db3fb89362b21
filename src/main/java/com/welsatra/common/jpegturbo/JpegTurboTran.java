/*
 * Writes a crop of in-memory JPEG bytes to a file. cropSafely snaps both offsets to the nearest
 * multiple of 16, then takes one of three paths. It writes the bytes unchanged when the crop rect
 * equals FilterOasisParam.DEFAULT_RECT. It crops through nativeCropFromBytes when JpegTurbo
 * reports its library loaded. Otherwise it decodes, draws into a new bitmap and re-encodes with
 * android.graphics. The static initializer asks JpegTurbo to load its library when the class is
 * first used.
 */
package com.welsatra.common.jpegturbo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welsatra.camera.open.shooting.controller.SaveRequest;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class JpegTurboTran {
    protected static final LogObject LOG = SaveRequest.LOG;

    static {
        JpegTurbo.loadLibrary();
    }

    /**
     * Returns true on success, and any Throwable, including one from the native call, is logged
     * and turned into false. normalizedCropRectHistory is only compared with the default rect; the
     * crop itself uses dstWidth, dstHeight and the snapped offsets.
     */
    public static boolean cropSafely(byte[] photoBytes, String dstPath, int dstWidth, int dstHeight,
                                     int offsetX, int offsetY, RectF normalizedCropRectHistory) {
        HandyProfiler profiler = new HandyProfiler(LOG);
        // Both crop paths get these snapped offsets, so the native and Android crops cut the same
        // region.
        int cropableUnitedOffsetX = getNearestCropableOffset(offsetX);
        int cropableUnitedOffsetY = getNearestCropableOffset(offsetY);

        try {
            if (FilterOasisParam.DEFAULT_RECT.equals(normalizedCropRectHistory)) {
                // No crop requested: write the original bytes unchanged.
                File file = new File(dstPath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(photoBytes);
                    return true;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            LOG.warn(e);
                        }
                    }
                }
            } else {
                if (!JpegTurbo.isLoaded()) {
                    return runAndroidCrop(photoBytes, dstPath, dstWidth, dstHeight,
                            cropableUnitedOffsetX, cropableUnitedOffsetY);
                } else {
                    return nativeCropFromBytes(photoBytes, dstPath, dstWidth, dstHeight,
                            cropableUnitedOffsetX, cropableUnitedOffsetY);
                }
            }
        } catch (Throwable throwable) {
            ImageLogger.warn(throwable);
            return false;
        } finally {
            // Runs on every exit, including the early returns, and logs each snapped offset beside
            // its requested value.
            if (AppConfig.isDebug()) {
                profiler.tockWithInfo(String.format("cropFromBytes (%d, %d, %d(%d), %d(%d))",
                        dstWidth, dstHeight, cropableUnitedOffsetX, offsetX, cropableUnitedOffsetY, offsetY));
            }
        }
    }

    public static boolean runAndroidCrop(byte[] photoBytes, String dstPath, int dstWidth, int dstHeight,
                                         int cropableUnitedOffsetX, int cropableUnitedOffsetY) {
        boolean result = false;
        try {
            // Any exception from decoding, drawing or writing, such as a missing target directory,
            // is caught below and yields false.
            Bitmap bitmap = BitmapFactoryEx.decodeByteArray(photoBytes, 0, photoBytes.length);
            Bitmap croppedBitmap = cropBitmap(dstWidth, dstHeight, cropableUnitedOffsetX, cropableUnitedOffsetY, bitmap);
            result = compressToJpeg(dstPath, croppedBitmap);
        } catch (Exception e) {
            LOG.warn(e);
        }
        return result;
    }

    private static Bitmap cropBitmap(int dstWidth, int dstHeight, int cropableUnitedOffsetX, int cropableUnitedOffsetY, Bitmap sourceBitmap) {
        // RGB_565 drops alpha, which JPEG output cannot hold anyway. The source region starts at
        // the snapped offset and has exactly the destination size, so pixels are copied at 1:1
        // scale.
        Bitmap bitmap = BitmapEx.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
        Rect src = new Rect(cropableUnitedOffsetX, cropableUnitedOffsetY, cropableUnitedOffsetX + dstWidth, cropableUnitedOffsetY + dstHeight);
        Canvas canvas = new Canvas(bitmap);
        Rect dst = new Rect(0, 0, dstWidth, dstHeight);
        canvas.drawBitmap(sourceBitmap, src, dst, null);
        return bitmap;
    }

    private static boolean compressToJpeg(String dstPath, Bitmap bitmap) throws FileNotFoundException {
        boolean result;
        FileOutputStream fos = null;
        try {
            File photoFile = new File(dstPath);
            fos = new FileOutputStream(photoFile);
            // Quality is fixed at 90. This result is returned even if closing the stream then
            // fails, since that failure is only logged.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn(e);
                }
            }
        }
        return result;
    }

    static final float CROPABLE_UNIT_PIXELS = 16f;

    /**
     * Rounds to the nearest multiple of CROPABLE_UNIT_PIXELS. 23 gives 1.4375, rounded to 1, so
     * 16. 24 gives 1.5, rounded up to 2, so 32. -8 gives -0.5, which Math.round takes to 0.
     */
    static int getNearestCropableOffset(int value) {
        return (int) (Math.round(value / CROPABLE_UNIT_PIXELS) * CROPABLE_UNIT_PIXELS);
    }

    //native
    public static native boolean nativeCropFromBytes(byte[] photoBytes, String dstPath, int dstWidth, int dstHeight, int offsetX, int offsetY);

}
