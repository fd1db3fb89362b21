/*
 * Builds timestamped file paths in a save directory chosen by a preference, encodes bitmaps to
 * them, writes EXIF data and registers the images with MediaStore and the app's GalleryModel. A
 * camera save runs saveImageToExternal, then saveImageToExternalEx, then saveImageAndExif, which
 * either encodes the filtered bitmap or crops the original JPEG bytes, and finally
 * registerAtGallery fills in the Uri. The static curCachedSaveDir is shared by every path builder:
 * getSaveDirectory refreshes it from the preference before use, while getSaveDirectoryANRSafely
 * reads it as last stored. Write failures reach callers as SaveException.
 */
package com.welsatra.camera.open.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;

import com.welsatra.camera.open.common.exception.SaveException;
import com.welsatra.camera.open.common.helper.CameraImageCaptureHelper;
import com.welsatra.camera.open.common.helper.ExifHelper;
import com.welsatra.camera.open.common.preference.SavePreference.PhotoType;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.shooting.controller.SaveRequest;
import com.welsatra.camera.open.shooting.model.ExifInfo;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.bitmap.loader.BitmapLoaderWrapper;
import com.linecorp.android.common.jpegturbo.JpegTurbo;
import com.linecorp.android.common.jpegturbo.JpegTurboTran;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CameraBitmapSaver {

    private static final LogObject LOG = new LogObject("CameraBitmapSaver");

    /**
     * Appended to a storage root to form the save folder inside DCIM.
     */
    public static final String SAVE_TOP_DIR = "/" + Environment.DIRECTORY_DCIM + "/LINECamera";
    private static final String OLD_SAVE_TOP_DIR = "/LINEcamera";

    /**
     * Computed once at class load from the primary external storage, and used only as the starting
     * value of curCachedSaveDir.
     */
    public static String DEFAULT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + SAVE_TOP_DIR;
    /**
     * Written by updateSaveDirectory and read by the getters; volatile makes the latest write
     * visible to other threads. Until the first update it holds DEFAULT_DIR.
     */
    public static volatile String curCachedSaveDir = DEFAULT_DIR;

    /**
     * Inserts an image row into MediaStore's external images table and returns the new Uri, or
     * whatever ContentResolver.insert returns on failure. DATE_TAKEN is the time of this call, not
     * a value read from the file.
     */
    public static Uri registerAlbum(Context context, String title, String file, int orientation) {
        ContentValues values = new ContentValues();
        // The MIME type is taken from the file extension.
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, file.toLowerCase(Locale.ENGLISH).endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DATA, file);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Every format other than JPEG maps to ".png", WEBP included.
     */
    public static String getFilenameExtension(CompressFormat compressFormat) {
        return (compressFormat == CompressFormat.JPEG) ? ".jpg": ".png";
    }

    /**
     * Returns true without moving anything when newPath already exists, false when oldPath is
     * missing, and otherwise the result of File.renameTo, which can be false when the rename is
     * not possible.
     */
    public static boolean migrateDir(File oldPath, File newPath) {
        if (newPath.exists()) {
            LOG.info("destDir already exists");
            return true;
        }
        if (!oldPath.exists()) {
            LOG.info("no need to migrate " + oldPath);
            return false;
        }
        LOG.info(String.format("=== migration (%s -> %s) ", oldPath.getAbsolutePath(), newPath.getAbsolutePath()));
        return oldPath.renameTo(newPath);
    }

    public static File getOldSaveDirectory() {
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = storagePath + OLD_SAVE_TOP_DIR;
        return new File(path);
    }

    /**
     * Each call reads the save location preference again and runs mkdirs before returning the
     * directory.
     */
    public static File getSaveDirectory() {
        updateSaveDirectory();
        return new File(curCachedSaveDir);
    }

    public static void updateSaveDirectory() {
        HandyProfiler profiler = new HandyProfiler(LOG);
        // StoragePathUtil turns the preference's location type into a storage root, and
        // SAVE_TOP_DIR is appended to it.
        String storagePath = StoragePathUtil.getStoragePath(SavePreferenceAsyncImpl.instance().getSaveLocationType());
        curCachedSaveDir = storagePath + SAVE_TOP_DIR;

        File dir = new File(curCachedSaveDir);
        // mkdirs does nothing when the folder already exists, and its result is not checked.
        dir.mkdirs();
        if (AppConfig.isDebug()) {
            profiler.tockWithInfo("CameraBitmapSaver.updateSaveDirectory " + curCachedSaveDir);
        }
    }

    /**
     * Returns the last cached save directory without querying the save location preference.
     */
    public static File getSaveDirectoryANRSafely() {
        return new File(curCachedSaveDir);
    }

    /**
     * Gives a path whose file name is a yy-MM-dd-HH-mm-ss-SSS timestamp followed by "_photo.jpg".
     */
    public static PathInfo buildPathInfo() {
        return buildPathInfo("photo" + getFilenameExtension(CompressFormat.JPEG));
    }

    /**
     * request.response.pathInfo must already hold the target path. The image is written there as
     * JPEG and registered in the gallery with filter set to !photoType.isOriginal(); the resulting
     * Uri is stored back into the same PathInfo object and returned with the path.
     */
    public static Pair<String, Uri> saveImageToExternal(Context context, SaveRequest request, PhotoType photoType, ExifInfo exifInfo) {
        saveImageToExternalEx(request, request.response.pathInfo.path, CompressFormat.JPEG, photoType, exifInfo);
        PathInfo pathInfo = request.response.pathInfo;
        Uri thumURI = registerAtGallery(context, pathInfo.path, pathInfo.titleForAlbum, exifInfo.getOrientation(), !photoType.isOriginal());
        PathInfo param_pathInfo = request.response.pathInfo;
        param_pathInfo.uri = thumURI;
        return new Pair<String, Uri>(param_pathInfo.path, thumURI);
    }

    /**
     * Writes the bitmap to a new timestamped file named title plus extension, with no EXIF step
     * and no gallery registration. Any exception is wrapped in SaveException, and the stream is
     * closed in the finally block either way.
     */
    public static void saveImageToExternalEx(Bitmap bitmap, String title, CompressFormat compressFormat) {
        String fileName = title + getFilenameExtension(compressFormat);
        PathInfo pathInfo = buildPathInfo(fileName);
        //create New file
        File myFilesFile = new File(pathInfo.path);

        OutputStream fos = null;

        try {
            try {
                // The result of createNewFile is ignored; FileOutputStream creates or truncates
                // the file itself.
                myFilesFile.createNewFile();

                fos = new FileOutputStream(myFilesFile);
                saveBitmapToFileFastly(pathInfo.path, fos, bitmap, compressFormat);

            } catch (Exception e) {
                throw new SaveException(e);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn(e.getMessage());
                }
            }
        }
    }

    public static void saveImageToExternal(Bitmap bitmap, String title) {
        saveImageToExternalEx(bitmap, title, CompressFormat.JPEG);
    }

    /**
     * The MediaStore insert must come first because its Uri is what GalleryModel stores and what
     * the NEW_PICTURE broadcast carries.
     */
    private static Uri registerAtGallery(Context context, String path, String title, int orientation, boolean filter) {
        HandyProfiler profiler = new HandyProfiler(LOG);
        Uri uri = registerAlbum(context, title, path, orientation);
        GalleryModel.getInstance().add(uri, filter);

        Intent intent = new Intent("android.hardware.action.NEW_PICTURE", uri);
        context.sendBroadcast(intent);
        if (AppConfig.isDebug()) {
            profiler.tockWithDebug("registerAtGallery " + path);
        }
        return uri;
    }

    /**
     * Name is timestamp, underscore, filename; titleForAlbum is that name without the directory.
     * Timestamps have millisecond precision, so two calls in the same millisecond with the same
     * filename give the same path.
     */
    public static PathInfo buildPathInfo(String filename) {
        File file = getSaveDirectory();

        Date currentTime_1 = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH-mm-ss-SSS", Locale.ENGLISH);
        StringBuilder baseName = new StringBuilder();
        baseName.append(formatter.format(currentTime_1)).append("_").append(filename);

        StringBuilder fullPath = new StringBuilder();
        fullPath.append(file.getPath()).append("/").append(baseName);
        return new PathInfo(file, fullPath.toString(), baseName.toString());
    }

    /**
     * Same naming as buildPathInfo, but only returns the File; nothing is created on disk.
     */
    public static File makeSaveFile(String filename) {
        File file = getSaveDirectory();

        Date currentTime_1 = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH-mm-ss-SSS", Locale.ENGLISH);
        String dateString = formatter.format(currentTime_1);
        return new File(file, dateString + "_" + filename);
    }

    /**
     * Writes into the app-private files directory; getFileStreamPath supplies the absolute path
     * the JPEG encoder and the EXIF writer use. The request passed on is null, so bitmap must be
     * non-null, otherwise reading param.param throws and the error is wrapped in SaveException.
     */
    public static void saveBitmapToInternal(Context context, Bitmap bitmap, String filename, CompressFormat compressFormat, PhotoType photoType, ExifInfo exifInfo) {
        FileOutputStream fos = null;

        try {
            try {
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                saveImageAndExif(fos, bitmap, compressFormat, context.getFileStreamPath(filename).getPath(), photoType, exifInfo, null);
            } catch (Exception e) {
                throw new SaveException(e);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn(e.getMessage());
                }
            }
        }
    }

    /**
     * Saves request.filteredBitmap to path; when that bitmap is null, saveImageAndExif uses the
     * crop branch driven by the request's parameters.
     */
    public static void saveImageToExternalEx(SaveRequest request, String path, CompressFormat compressFormat, PhotoType photoType, ExifInfo exifInfo) {
        //create New file
        File myFilesFile = new File(path);

        OutputStream fos = null;

        try {
            try {
                myFilesFile.createNewFile();

                fos = new FileOutputStream(myFilesFile);
                saveImageAndExif(fos, request.filteredBitmap, compressFormat, path, photoType, exifInfo, request);
            } catch (Exception e) {
                throw new SaveException(e);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn(e.getMessage());
                }
            }
        }
    }

    /**
     * Copies an app-internal image to a new timestamped external path and registers it with
     * orientation 0 and filter true.
     */
    public static PathInfo copyInternalBitmapToExternal(Context context, String internalFile, String title) {
        PathInfo pathInfo = CameraBitmapSaver.buildPathInfo(title);
        CameraImageCaptureHelper.copyImgeFileToExternalAppFolder(internalFile, pathInfo.path);
        pathInfo.uri = registerAtGallery(context, pathInfo.path, pathInfo.titleForAlbum, 0, true);
        return pathInfo;
    }

    /**
     * Hands the bitmap to BitmapLoaderWrapper under cacheKey, using the same internal and external
     * directories that decodeInternalFile reads from.
     */
    public static boolean saveRawBitmapToInternal(Bitmap bitmap, String cacheKey) {
        return BitmapLoaderWrapper.saveBitmap(bitmap, PlatformUtils.getInternalFilesDir(), PlatformUtils.getExternalFilesDir(), cacheKey);
    }

    /**
     * A non-null bitmap is encoded; otherwise, if the request asks for an unfiltered save, the
     * original JPEG bytes are cropped straight to the file with JpegTurboTran. EXIF is written
     * last in every branch because ExifHelper works on the finished file at the path, not on the
     * stream.
     */
    private static void saveImageAndExif(OutputStream out, Bitmap bitmap, CompressFormat compressFormat, final String jpegEncodeSavePath, PhotoType photoType, ExifInfo exifInfo, SaveRequest param) throws IOException {
        if (bitmap != null) {
            saveBitmapToFileFastly(jpegEncodeSavePath, out, bitmap, compressFormat);
            // Size is recorded before the EXIF step so it goes into the written tags.
            exifInfo.imageWidth = bitmap.getWidth();
            exifInfo.imageLength = bitmap.getHeight();
        } else if (param.param.needToSaveWithoutFilter) {
            byte[] jpegData = param.data;
            Rect cropRect = param.param.cropRectInLandscape;

            // The crop region comes from cropRectInLandscape's width, height, left and top, and
            // collageRect is passed along unchanged.
            if (!JpegTurboTran.cropSafely(jpegData, jpegEncodeSavePath, cropRect.width(), cropRect.height(),
                    cropRect.left, cropRect.top, param.param.collageRect)) {
                throw new SaveException(SaveException.Type.JPEG_BUILD_FAIL);
            }
        }
        ExifHelper.setEXIFInfo(jpegEncodeSavePath, photoType, exifInfo);
    }

    /**
     * JPEG goes through the native encoder, which writes to jpegEncodeSavePath, so fos carries no
     * data for JPEG; every other format is written to fos by Bitmap.compress at quality 100. A
     * failed encode becomes STORAGE_MAX when storage is full and JPEG_BUILD_FAIL otherwise, for
     * PNG as well.
     */
    private static void saveBitmapToFileFastly(String jpegEncodeSavePath, OutputStream fos, Bitmap bitmap, CompressFormat compressFormat) {
        HandyProfiler profiler = new HandyProfiler(LOG);
        try {
            if (compressFormat == CompressFormat.JPEG) {
                int quality = 100;
                // JPEG uses the native encoder at quality 100 and writes by path.
                if (!JpegTurbo.compressSafely(bitmap, quality, jpegEncodeSavePath)) {
                    if (StorageUtil.isStorageFull()) {
                        throw new SaveException(SaveException.Type.STORAGE_MAX);
                    }
                    throw new SaveException(SaveException.Type.JPEG_BUILD_FAIL);
                }
                return;
            }

            if (!bitmap.compress(compressFormat, 100, fos)) {
                if (StorageUtil.isStorageFull()) {
                    throw new SaveException(SaveException.Type.STORAGE_MAX);
                }
                throw new SaveException(SaveException.Type.JPEG_BUILD_FAIL);
            }
        } catch (Exception e) {
            // This catch logs every exception and passes it on to the caller as a SaveException.
            LOG.error(e);
            throw (e instanceof SaveException) ? (SaveException) e : new SaveException(e);
        } finally {
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug(String.format("saveBitmapToFile (%s, %s)", BitmapEx.toString(bitmap), compressFormat));
            }
        }
    }
}
