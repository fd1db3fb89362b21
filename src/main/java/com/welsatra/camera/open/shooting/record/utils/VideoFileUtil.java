/*
 * Manages the app's "video" working directory under the platform files directory, creating it and
 * its "_temp_" subfolder on demand. It names slice files, deletes entries by age or by folder,
 * copies a finished file into the external app folder under a path built for "video.mp4", and
 * registers a saved video with the media store and the gallery model.
 */
package com.welsatra.camera.open.shooting.record.utils;

import android.location.Location;
import android.net.Uri;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.common.helper.CameraImageCaptureHelper;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.common.util.PathInfo;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.common.android.image.PlatformUtils;

import java.io.File;
import java.io.FileFilter;

import jp.naver.android.commons.lang.LogObject;

public class VideoFileUtil {

    private static LogObject LOG = new LogObject("LCVideo (Temp)");

    public static String PREFIX_SLICE = "lc.temp.slice.";

    public static File getRoot() {
        File file = new File(PlatformUtils.getFilesDirIntelligently(), "video");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Deletes each entry directly under the root whose last-modified time is before now, as chosen
     * by DeleteFilter; nothing below that level is visited.
     */
    public static void clearTempFiles(long now) {
        for (File file : getRoot().listFiles(new DeleteFilter(now))) {
            LOG.debug("clear temp files: " + file);
            file.delete();
        }
    }

    public static File getTempDir() {
        File tempDir = new File(getRoot(), "_temp_");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir;
    }

    public static void deleteTempFiles() {
        // Only plain files directly inside the temp folder are removed; subfolders are kept.
        for (File f : getTempDir().listFiles()) {
            if (!f.isDirectory()) {
                f.delete();
            }
        }
    }

    public static File getSliceTempFile(String prefix) {
        // The argument is appended after the timestamp, so getSliceTempFile(".mp4") gives
        // "lc.temp.slice." followed by the current millis and then ".mp4".
        return new File(getRoot(), PREFIX_SLICE + System.currentTimeMillis() + prefix);
    }

    public static File copyTempToReal(File f) {
        return VideoFileUtil.copyInternalVideoToExternal(f.toString(), "video.mp4");
    }

    private static File copyInternalVideoToExternal(String sourceFilePath, String displayName) {
        PathInfo info = CameraBitmapSaver.buildPathInfo(displayName);
        File file = new File(info.path);
        CameraImageCaptureHelper.copyImgeFileToExternalAppFolder(sourceFilePath, info.path);
        return file;
    }

    public static Uri registerVideo(File saveFile, long duration, Location location) {
        // The MediaStore URI is added to the gallery model as well as returned.
        Uri uri = MediaScannerUtil.updateMediaScanner(CameraApplication.getContext(),
                saveFile, MediaScannerUtil.MIME_VIDEO, location, duration);
        GalleryModel.getInstance().add(uri, true);
        return uri;
    }

    private static class DeleteFilter implements FileFilter {

        private final long deleteTime;

        public DeleteFilter(long now) {
            this.deleteTime = now;
        }

        @Override
        public boolean accept(File pathname) {
            // The comparison is strict, so a file modified at exactly deleteTime is kept.
            return pathname.lastModified() < deleteTime;
        }
    }
}
