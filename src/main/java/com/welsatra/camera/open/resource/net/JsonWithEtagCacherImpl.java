/*
 * Keeps each cached JSON body as a file named after an int key derived from the URL, and keeps its
 * ETag in etagPreference under the same key. The directory is resolved lazily from the app's
 * internal files dir plus topCacheDir, so setTopCacheDir must be called before the first cache
 * operation. Bodies are written to a .temp file and renamed to .json only after a clean write and
 * close, so a failed write leaves any earlier .json untouched.
 */
package com.welsatra.camera.open.resource.net;

import com.welsatra.common.android.image.CacheKeyHelper;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.PlatformUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class JsonWithEtagCacherImpl implements JsonWithEtagCacher {
    public static final LogObject LOG = new LogObject("njapp");

    EtagPreference etagPreference;

    /**
     * Appended directly to the files dir path, so it needs a leading separator: "/json" gives
     * "<files>/json".
     */
    private String topCacheDir;

    /**
     * Null until initCacheDirIfNotInited runs; after that it is fixed, so later setTopCacheDir
     * calls have no effect.
     */
    private String cacheDir;

    public JsonWithEtagCacherImpl(EtagPreference preference) {
        this.etagPreference = preference;
    }

    /**
     * Returns null when no body file exists or it cannot be opened, while a missing ETag only logs
     * a warning and yields an entry whose etag is null; the caller owns the open reader and must
     * close it.
     */
    @Override
    public JsonWithEtag getCache(String url) {
        if(AppConfig.isDebug()) {
            LOG.debug("getCache " + url);
        }
        initCacheDirIfNotInited();

        int cacheKey = CacheKeyHelper.getCacheKeyFromUrl(url);
        File file = new File(getFilePathFromCacheKey(cacheKey));
        if (!file.exists()) {
            return null;
        }
        JsonWithEtag jwe = new JsonWithEtag();
        jwe.etag = etagPreference.getEtag(cacheKey);
        if (jwe.etag == null) {
            LOG.warn("etag is empty");
        }

        HandyProfiler profiler = new HandyProfiler(LOG);
        try {
            jwe.reader = new BufferedReader(new FileReader(file));
        } catch (Exception e) {
            LOG.warn(e);
            return null;
        } finally {
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("JsonWithEtagCacherImpl.getCache");
            }

        }
        return jwe;
    }

    public void setTopCacheDir(String topCacheDir) {
        this.topCacheDir = topCacheDir;
    }

    private void initCacheDirIfNotInited() {
        if(this.cacheDir != null) {
            return;
        }
        this.cacheDir = PlatformUtils.getInternalFilesDir().getAbsolutePath() + this.topCacheDir;
        if(AppConfig.isDebug()) {
            LOG.debug("JsonWithEtagCacherImpl.cacheDir " + this.cacheDir);
        }

    }

    /**
     * Creates the directory and any parents when absent; putCache calls it before each save.
     */
    void checkCacheDir() {
        File file = new File(this.cacheDir);
        if(!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

    }


    @Override
    public void putCache(String url, JsonWithEtag data) {
        LOG.debug("putCache " + url);
        initCacheDirIfNotInited();
        this.checkCacheDir();

        int cacheKey = CacheKeyHelper.getCacheKeyFromUrl(url);
        // The ETag below is stored even when data.reader is null and save writes nothing.
        this.save(cacheKey, data.reader);
        this.etagPreference.setEtag(cacheKey, data.etag);
    }

    String getFilePathFromCacheKey(int cacheKey) {
        // Example: key 1234 maps to "<cacheDir>/1234.json", and a negative key keeps its sign, as
        // in "-1234.json".
        return String.format("%s/%d.json",this.cacheDir, cacheKey);
    }

    String getTempFilePathFromCacheKey(int cacheKey) {
        return String.format("%s/%d.json.temp",this.cacheDir, cacheKey);
    }

    private void save(int cacheKey, Reader reader) {
        if (reader == null) {
            return;
        }

        HandyProfiler profiler = new HandyProfiler(LOG);
        File file = new File(getTempFilePathFromCacheKey(cacheKey));
        boolean error = false;
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);

            // Copies in 1024-char chunks until read reports the end of the stream; the reader is
            // not closed here.
            char[] buf = new char[1024];
            while (true) {
                long count = reader.read(buf);
                if (count <= 0) {
                    break;
                }
                writer.write(buf, 0, (int) count);
            }

        } catch (Exception e) {
            error = true;
            ImageLogger.warn(e);
        } finally {
            cleanUpOnSave(cacheKey, file, writer, error);
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("JsonWithEtagCacherImpl.save");
            }
        }
    }

    /**
     * error is a local copy, so a failed close stops the rename without reaching the caller; on
     * any error the .temp file stays and the old .json is kept.
     */
    private void cleanUpOnSave(int cacheKey, File file, FileWriter writer, boolean error) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                error = true;
                LOG.warn(e);
            }
        }
        if (!error) {
            file.renameTo(new File(getFilePathFromCacheKey(cacheKey)));
        }
    }

    /**
     * Deletes the body and any leftover temp file; the ETag stays in etagPreference but goes
     * unused, since getCache returns null without the body file.
     */
    @Override
    public void removeCache(String url) {
        this.initCacheDirIfNotInited();
        int cacheKey = CacheKeyHelper.getCacheKeyFromUrl(url);

        this.deleteFile(new File(getFilePathFromCacheKey(cacheKey)));
        this.deleteFile(new File(getTempFilePathFromCacheKey(cacheKey)));
    }

    private void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    @Override
    public void clear() {
        this.initCacheDirIfNotInited();
        this.etagPreference.clear();

        File dir = new File(this.cacheDir);
        // listFiles returns null when the directory is missing, and only direct children are
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0, n = files.length; i < n; i++) {
                File file = files[i];
                file.delete();
            }
        }
    }

    /**
     * Moves the body stored under beforeUrl's key to afterUrl's key and sets the given ETag there;
     * the ETag entry for beforeUrl is not removed.
     */
    @Override
    public void commitCache(String beforeUrl, String afterUrl, String etag) {
        int afterKey = CacheKeyHelper.getCacheKeyFromUrl(afterUrl);
        int beforeKey = CacheKeyHelper.getCacheKeyFromUrl(beforeUrl);
        new File(getFilePathFromCacheKey(beforeKey)).renameTo(new File(getFilePathFromCacheKey(afterKey)));
        this.etagPreference.setEtag(afterKey, etag);
    }
}
