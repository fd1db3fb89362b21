/*
 * Disk cache of bitmaps in a "handy" folder under the external cache directory, with each file
 * named from a hash of its URL. The single enum instance creates the folder when it is
 * constructed, and add rebuilds it if it has been removed. add writes a JPEG at quality 100 to a
 * .tmp file and then renames it into place. load decodes whatever file sits at the same derived
 * path.
 */
package com.welsatra.camera.open.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatra.common.android.image.CacheKeyHelper;
import com.welsatra.common.android.image.PlatformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.naver.android.commons.lang.LogObject;

public enum HandyFileCache {
    INSTANCE;

    public final static LogObject LOG = new LogObject("HandyFileCache");
    public static final String TOP_DIR = "handy";

    private File cacheDir;

    private HandyFileCache() {
        init();
    }

    private void init() {
        cacheDir = new File(String.format("%s/%s", PlatformUtils.getExternalCacheDir().getAbsolutePath(), TOP_DIR));
        buildCacheDir();
    }

    public Bitmap load(String url) {
        // BitmapFactory.decodeFile returns null when no readable file exists for this URL, which
        // the caller sees as a cache miss.
        return BitmapFactory.decodeFile(getFilePathFromUrl(url));
    }

    public void add(String url, Bitmap bitmap) {
        buildCacheDir();
        saveBitmap(getFilePathFromUrl(url), bitmap, Bitmap.CompressFormat.JPEG);
    }

    private void buildCacheDir() {
        if (cacheDir.exists())
            return;
        cacheDir.mkdirs();
    }

    private String getFilePathFromUrl(String url) {
        return getFilePathFromUrlHash(CacheKeyHelper.getCacheKeyFromUrl(url));
    }

    /**
     * For key 42 the name is cached42, and a negative key such as -42 gives cached-42.
     */
    private String getFileNameFromUrlHash(int urlHash) {
        return "cached" + urlHash;
    }

    private String getFilePathFromUrlHash(int urlHash) {
        return cacheDir.getAbsolutePath() + "/" + getFileNameFromUrlHash(urlHash);
    }

    private void saveBitmap(String dstAbsolutePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        String fileName = dstAbsolutePath + ".tmp";

        File file = new File(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(format, 100, fos);
            fos.flush();
        } catch (Exception e) {
            LOG.warn("failed to save file cache", e);
            // On failure nothing is renamed, so the target path is not overwritten by a partial
            // file.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn(e);
                }
            }
        }

        File dstFile = new File(dstAbsolutePath);
        file.renameTo(dstFile);
    }
}
