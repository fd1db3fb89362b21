/*
 * Stores decoded bitmaps as files in one cache directory and tracks which of them are current
 * through an in-memory, insertion-ordered set of integer keys derived from their URLs. The set is
 * read lazily from a JSON array in cache_db.set on first use, reordered on each hit and trimmed
 * from its oldest end once it holds more than maxCacheSize keys, deleting those files. Adds and
 * builder-less cache reads restart a five-second Handler timer. When the timer fires, the set is
 * queued for saving on CACHE_EXECUTOR if anything changed, and a one-time sweep is queued that
 * deletes directory files the set does not know. The directory path is resolved once, on first
 * need, from the settings in cacheDirInfo, so those setters must run before any path lookup.
 */
package com.welsatra.common.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.SafeRunnable;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * ImageFileCacherImpl 이미지를 파일로 저장하기
 */
public class ImageFileCacherImpl implements ImageFileCacher {

    public static final LogObject LOG = new LogObject("ImageFileCacher");

    /**
     * The index file and its temporary twin; save writes the twin and renames it over the index so
     * an interrupted write never replaces the last good copy.
     */
    static final String PERSISTENT_FILE_NAME = "cache_db.set";
    static final String PERSISTENT_TMP_FILE_NAME = "cache_db.set.tmp";

    /**
     * Names the garbage sweep must never delete, compared case-insensitively in isSystemFileName.
     */
    static String[] systemFileNames = new String[] { PERSISTENT_FILE_NAME, PERSISTENT_TMP_FILE_NAME };

    /** 기본 file cache 갯수. 500임. */
    static final int DEFAULT_MAX_CACHE_SIZE = 500;

    /** 기본 clean up 갯수, 1000. */
    static final int DEFAULT_MAX_CLEAN_UP_FILE = 1000;

    /** 기본 압축 비율. */
    static final int DEFAULT_COMPRESS_RATE = 90;

    /** cachedFileSet 초기 용량. */
    static final int INITIAL_HASH_SET_CAPACITY = 256;

    protected OutOfMemoryHandler memoryHandler = null;

    /**
     * Delay in milliseconds, as passed to Handler.postDelayed, between the last cache activity and
     * the sync/cleanup run.
     */
    public static final int DEFAULT_DELAY_SYNC = 5 * 1000;

    public static final Executor CACHE_EXECUTOR = ThreadingPolicy.CACHE_EXECUTOR;

    /**
     * Runs the garbage sweep with the instance's maxCleanUpFile limit; cleanUp queues it at most
     * once per instance.
     */
    class CleanUpTask extends SafeRunnable {
        @Override
        protected void runSafely() throws Exception {
            cleanUpGarbageFiles(maxCleanUpFile);
        }
    }

    /**
     * Describes where the cache lives: dirType picks the cache or files area, and dirLocationType
     * records whether the resolved area was external. For the CACHE type it is overwritten when
     * the directory is resolved.
     */
    static class CacheDirInfo {
        public PlatformUtils.DirType dirType = PlatformUtils.DirType.CACHE;

        public PlatformUtils.DirLocationType dirLocationType = PlatformUtils.DirLocationType.EXTERNAL;

        public String topDir;

        /**
         * Builds the internal-storage counterpart of topDir, for example "<internal cache>/images"
         * for topDir "images". It is used only to sweep leftovers there while the active directory
         * is external.
         */
        public String getInternalCacheDir() {
            String parentDir = PlatformUtils.getInternalDirByDirType(dirType).getAbsolutePath();
            return String.format("%s/%s", parentDir, topDir);
        }
    }

    /** persistent 파일 로딩 여부. */
    volatile boolean loaded = false;

    /**
     * 캐시 파일 size.
     * 기본 값은 500이고, 설정값을 넣어주면 자동으로한다.
     */
    private long maxCacheSize = DEFAULT_MAX_CACHE_SIZE;


    CacheDirInfo cacheDirInfo = new CacheDirInfo();

    /** MAX_CLEAN_UP_FILE. */
    int maxCleanUpFile = DEFAULT_MAX_CLEAN_UP_FILE;

    /** 캐시된 파일의 hash 코드 목록. */
    protected Set<Integer> cachedFileSet = Collections.synchronizedSet(
            new LinkedHashSet<Integer>(INITIAL_HASH_SET_CAPACITY, 0.75f));

    /** 압축 format. */
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /** 압축 비율. */
    int compressRate = DEFAULT_COMPRESS_RATE;

    /**
     * setMaxCacheSize : 사이즈 설정할 때 setter 사용.
     * @param maxCacheSize
     */
    public void setMaxCacheSize(long maxCacheSize) {
        // The limit counts entries in cachedFileSet, not bytes; it is applied on the next
        // addCachedFileSet through removeEldestEntry.
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * getCacheDir(). 캐시 설정값 가져오기.
     * @return 캐시 설정값.
     */
    @Override
    public String getCacheDir() {
        // Resolves the directory on first call; later calls return the same string even if
        // cacheDirInfo changes afterwards.
        initCacheDirIfNotInited();
        return cacheDir;
    }

    /**
     * setCacheDirIntelligently(String topDir). 상황에 따른 cache directory 내부 설정.
     * @param topDir 캐시 설정값.
     */
    public void setCacheDirIntelligently(String topDir) {
        // Only effective before the first getCacheDir call, because initCacheDirIfNotInited
        // resolves the path once and keeps it.
        cacheDirInfo.topDir = topDir;
        cacheDirInfo.dirType = PlatformUtils.DirType.CACHE;
    }

    /**
     * setFilesDirIntelligently. 상황에 따른 file directory 내부 설정.
     * @param topDir File 설정값.
     */
    public void setFilesDirIntelligently(String topDir) {
        cacheDirInfo.topDir = topDir;
        cacheDirInfo.dirType = PlatformUtils.DirType.FILES;
    }

    /** 캐시 설정값. */
    private String cacheDir;

    /**
     * initCacheDirIfNotInited. 디렉토리 설정 내부 적용.
     */
    protected void initCacheDirIfNotInited() {
        // Double-checked initialisation: the unlocked test skips the lock once the path is known,
        // and the locked test stops two threads from both resolving it.
        if (cacheDir != null) {
            return;
        }
        synchronized (this) {
            if (cacheDir != null) {
                return;
            }

            if (PlatformUtils.DirType.CACHE.equals(cacheDirInfo.dirType)) {
                // For the cache type the platform chooses the location, and that choice is saved
                // so cleanUpOnInternal knows whether an internal copy may need sweeping.
                PlatformUtils.DirInfo dirInfo = PlatformUtils.getCacheDirInfoIntelligently();
                cacheDirInfo.dirLocationType = dirInfo.locationType;
                setCacheDir(String.format("%s/%s", dirInfo.dir.getAbsolutePath(), cacheDirInfo.topDir));
            } else {
                // The files type leaves dirLocationType at its default.
                setCacheDir(String.format("%s/%s", PlatformUtils.getFilesDirIntelligently().getAbsolutePath(), cacheDirInfo.topDir));
            }
        }
    }

    /**
     * setCacheDir. 캐시 설정
     * @param value 캐시 설정값.
     * @return 성공유무
     */
    protected boolean setCacheDir(String value) {
        cacheDir = value;
        File dir = new File(cacheDir);
        if (!dir.exists() || !dir.isDirectory()) {
            // Creates missing parent directories too; the mkdirs result is not checked, so this
            // method reports true either way.
            dir.mkdirs();
        }
        LOG.debug("setCacheDir : " + value);
        return true;
    }

    /**
     * getFilePathFromUrl. URL에서 파일패스를 가져오기.
     * @param url 설정값.
     * @return 확인된 파일
     */
    @Override
    public String getFilePathFromUrl(String url) {
        // Example: a URL whose key is 12345 maps to "<cacheDir>/cached12345"; a negative key keeps
        // its minus sign in the name.
        int hash = getHashCodeFromUrl(url);
        return getFilePathFromUrlHash(hash);
    }

    /**
     * getFilePathFromUrlHash. hash code에서 파일패스 가져오기.
     * @param hash 설정값.
     * @return 확인된 파일
     */
    protected String getFilePathFromUrlHash(int hash) {
        return getCacheDir() + "/" + getFileNameFromUrlHash(hash);
    }

    /**
     * getHashCodeFromUrl. URL에서 hash 코드 가져오기.
     * @param url 설정값.
     * @return 확인된 hash 코드
     */
    protected int getHashCodeFromUrl(String url) {
        return CacheKeyHelper.getCacheKeyFromUrl(url);
    }

    /**
     * getFileNameFromUrlHash. hash파일에서 파일명 가져오기.
     * @param hash 설정값.
     * @return 확인된 파일명
     */
    protected String getFileNameFromUrlHash(int hash) {
        return "cached" + hash;
    }

    /**
     * getPersistentFilePath
     * @return 확인된  파일패스.
     */
    protected String getPersistentFilePath() {
        return getCacheDir() + "/" + PERSISTENT_FILE_NAME;
    }

    /**
     * getPersistentTempFilePath.
     * @return 확인된 파일패스.
     */
    protected String getPersistentTempFilePath() {
        return getCacheDir() + "/" + PERSISTENT_TMP_FILE_NAME;
    }

    public void setOutOfMemoryHandler(OutOfMemoryHandler value) {
        memoryHandler = value;
    }

    public void save() {
        // Saving before the index has been loaded would overwrite the persisted keys with a
        // partial set, so nothing is written until then.
        if (!loaded) {
            return;
        }

        HandyProfiler profiler = new HandyProfiler(LOG);

        final int _opCount = opCount;
        final String json;
        // The snapshot and the opCount reset happen under the set's own lock, so the set does not
        // change while it is serialised, and changes counted before the snapshot are cleared with
        // it.
        synchronized(cachedFileSet) {
            json = new Gson().toJson(cachedFileSet.toArray());
            opCount = 0;
        }

        boolean dirty = false;

        File file = new File(getPersistentTempFilePath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath());
            fos.write(json.getBytes());
            dirty = false;
        } catch(Exception e) {
            LOG.warn(e);

            dirty = true;
        } finally {
            cleanUpOnSave(file, fos, dirty);
        }

        if (AppConfig.isDebug()) {
            profiler.tockWithInfo(String.format("=== ImageFileCacherImpl.save [%d], [%s]", _opCount, getStatus()));
        }
    }

    protected void cleanUpOnSave(File file, FileOutputStream fos, boolean dirty) {
        if (fos != null) {
            try {
                fos.close();
            } catch(IOException e) {
                dirty = true;
                LOG.warn(e);
            }
        }

        if (!dirty) {
            // Only a fully written and closed temp file replaces the index.
            file.renameTo(new File(getPersistentFilePath()));
        }

    }

    protected void doLazyLoading() {
        if (loaded) {
            return;
        }

        synchronized (this) {
            // loaded becomes true even when load found no file or failed, so loading is tried once
            // per instance.
            if (loaded) {
                return;
            }

            load();
            loaded = true;
        }
    }

    protected void load() {
        HandyProfiler profiler = new HandyProfiler(LOG);

        File file = new File(getPersistentFilePath());
        // A missing index leaves the set as it is; files already on disk are then treated as
        // garbage by the next sweep.
        if (!file.exists()) {
            if (AppConfig.isDebug()) {
                LOG.warn("=== ImageFileCacherImpl.load end (no persistent file not found)===");
                debugStatus();
            }
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getPersistentFilePath());
            InputStreamReader reader = new InputStreamReader(fis);
            BufferedReader buffer = new BufferedReader(reader);

            String line = null;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators, which is harmless for JSON.
            while ((line = buffer.readLine()) != null) {
                builder.append(line);
            }

            Integer[] result = new Gson().fromJson(builder.toString(), Integer[].class);
            // Replaces rather than merges, so keys reserved before loading are dropped; null
            // elements from the JSON are removed afterwards.
            cachedFileSet.clear();
            cachedFileSet.addAll(Arrays.asList(result));
            cachedFileSet.remove(null);

        } catch (Exception e) {
            LOG.warn(e);
            // Any read or parse failure empties the set and deletes the index file, so a bad file
            // is not read again.
            cachedFileSet.clear();
            file.delete();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOG.warn(e);
                }
            }
        }
        if (ImageLogger.canInfo()) {
            profiler.tockWithInfo("=== ImageFileCacherImpl.load " + getStatus());
        }
    }

    boolean isSystemFileName(String name) {
        for (String systemFileName: systemFileNames) {
            if (systemFileName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    protected boolean checkFile(String name, File parent, int tried, int maxCleanUpFile) {
        // System files are never deleted, but the caller still counts them toward the limit.
        if (isSystemFileName(name)) {
            return true;
        }

        // tried is checked before it is incremented, so with a limit of 1000 the names at counts 0
        // through 1000 are handled (1001 names) and the next one stops the sweep.
        if (tried > maxCleanUpFile) {
            LOG.warn(String.format("cleanUpGarbageFiles(%s) exceed MAX_DELETE_FILE = %d", parent.getAbsolutePath(), maxCleanUpFile));
            return false;
        }
        File file = new File(parent, name);
        if (file.delete()) {
            if (AppConfig.isDebug()) {
                LOG.warn("delete garbage file : " + file.getPath());
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public void cleanUpGarbageFiles(int maxCleanUpFile) {
        // Loading first makes sure live cache files are in the set and so are not taken for
        // garbage.
        doLazyLoading();

        HandyProfiler profiler = new HandyProfiler(LOG);

        File file = new File(getCacheDir());
        String[] files = file.list();

        // list returns null when the directory is missing or unreadable.
        if (files == null) {
            return;
        }
        HashSet<String> fileSet = new HashSet(Arrays.asList(files));
        // What remains after this call are names the index does not know, such as leftover ".tmp"
        // files and evicted entries whose delete failed.
        populateFileSetForCleanUp(fileSet);

        int tried = 0;
        for (String name: fileSet) {
            if (!checkFile(name, file, tried++, maxCleanUpFile)) {
                // Hitting the limit also skips the internal sweep and the timing log.
                return;
            }
        }

        // The count carries over, so one limit covers both directories together.
        cleanUpOnInternal(maxCleanUpFile, tried);

        if (ImageLogger.canInfo()) {
            profiler.tockWithInfo(String.format("=== cleanUpGarbageFiles(%s) ===", getCacheDir()));
        }
    }

    protected void cleanUpOnInternal(int maxCleanUpFile, int tried) {
        // Only when the active directory is external is the matching internal directory swept;
        // every file there is deleted because the index describes only the active directory.
        if (PlatformUtils.DirLocationType.EXTERNAL.equals(cacheDirInfo.dirLocationType)) {
            try {
                File internal = new File(cacheDirInfo.getInternalCacheDir());
                String[] names = internal.list();

                if (names != null) {
                    LOG.info("=== need to clear internal cache ===");
                    for (String name: names) {
                        if (!checkFile(name, internal, tried++, maxCleanUpFile)) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
    }

    protected boolean populateFileSetForCleanUp(HashSet<String> fileSet) {
        synchronized(cachedFileSet) {
            // Iterating a synchronized set needs the manual lock held on the set itself.
            for (Integer hashCode: cachedFileSet) {
                if (hashCode == null) {
                    continue;
                }
                fileSet.remove(getFileNameFromUrlHash(hashCode));
            }
        }
        return true;
    }

    protected void debugStatus() {
        if (AppConfig.isDebug()) {
            LOG.debug(this);
        }
    }

    protected String getStatus() {
        // Used percent uses integer division, for example 250 entries of 500 gives 50.
        return String.format("file (size : %d, allocated = %d, used : %d percent, cleanUpCompleted : %s) in %s, %s",
                maxCacheSize, cachedFileSet.size(), cachedFileSet.size() * 100 / maxCacheSize, cleanUpCompleted.get(),
                cacheDirInfo.topDir, cacheDir);
    }

    /**
     * toString.
     * @return String
     */
    @Override
    public String toString() {
        return getStatus();
    }

    /**
     * setBitmapCompressQuality
     * @param format 설정값
     * @param quality 설정값
     */
    public void setBitmapCompressQuality(Bitmap.CompressFormat format, int quality) {
        // Applies to bitmaps written after this call; existing files keep their earlier format.
        compressFormat = format;
        compressRate = quality;
    }

    /**
     * addBitmapToCache
     * @param url 설정값
     * @param bitmap 설정값
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        // Recreates the directory if it was removed after first resolution.
        if (!checkCacheDir()) {
            return;
        }

        String path = getFilePathFromUrl(url);
        // A failed write leaves the index unchanged, so the URL is not reported as cached.
        if (!saveBitmap(path, bitmap)) {
            return;
        }

        addCachedFileSet(url);
    }

    protected void compress(Bitmap bitmap, FileOutputStream fos) throws IOException {
        bitmap.compress(compressFormat, compressRate, fos);
    }

    public boolean saveBitmap(String path, Bitmap bitmap) {
        // Writes to a ".tmp" sibling first so a reader never opens a half-written file under the
        // final name.
        File file = new File(path + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            compress(bitmap, fos);

            fos.flush();
        } catch (Exception e) {
            LOG.warn("failed to save file cache", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn(e);
                }
            }
        }
        File newFile = new File(path);
        // The rename result is not checked, so true means the compression step finished.
        file.renameTo(newFile);

        return true;
    }

    @Override
    public void reserveCachedFileMap(String url) {
        // Marks a key without loading, counting an operation or evicting; a later load replaces
        // the set and drops it.
        cachedFileSet.add(getHashCodeFromUrl(url));
    }

    @Override
    public void addCachedFileSet(String url) {
        doLazyLoading();

        int results = getHashCodeFromUrl(url);

        // Each add pushes the save and cleanup another five seconds into the future.
        resetSyncTimer();

        ++opCount;

        // Removing before adding moves an existing key to the end of the LinkedHashSet, so
        // iteration order runs from least to most recently used.
        cachedFileSet.remove(results);
        cachedFileSet.add(results);

        removeEldestEntry();
    }

    protected void removeEldestEntry() {
        /** 개수가 오버됐을 경우 자동으로 삭제한다. */
        if (cachedFileSet.size() <= maxCacheSize) {
            return;
        }

        ArrayList<Integer> list = new ArrayList<Integer>();
        synchronized(cachedFileSet) {
            while (cachedFileSet.size() > maxCacheSize) {
                // The first element in iteration order is the least recently used. Example: with a
                // limit of 500 and 501 keys, one key is removed and its file deleted.
                Integer firstUrl = cachedFileSet.iterator().next();
                cachedFileSet.remove(firstUrl);
                list.add(firstUrl);
            }
        }
        // Files are deleted after the lock is released so disk work does not block other users of
        // the set.
        for (Integer firstUrl: list) {
            new File(getFilePathFromUrlHash(firstUrl)).delete();
        }
    }

    private void cleanUp() {
        // cleanUpCompleted is set before queuing, so the sweep is queued at most once per instance
        // even if the timer fires again.
        if (cleanUpFlag && !cleanUpCompleted.get()) {
            cleanUpCompleted.set(true);
            CACHE_EXECUTOR.execute(new CleanUpTask());
        }
    }

    protected void sync() {
         // No recorded changes means the saved index is current, so no write is queued.
         if (opCount == 0) {
             return;
         }
         CACHE_EXECUTOR.execute(new SafeRunnable() {

            @Override
            protected void runSafely() throws Exception {
                save();
            }
        });
    }

    volatile boolean cleanUpFlag = true;

    public void setCleanUpFlag(boolean flag) {
        if (ImageLogger.canInfo()) {
            LOG.info(String.format("ImageFileCacher.cleanUpFlag : %s at %s", flag, this));
        }
        this.cleanUpFlag = flag;
        // Turning cleanup back on restarts the timer so a pending sweep can still run.
        if (cleanUpFlag) {
            resetSyncTimer();
        }
    }

    /**
     * Number of index changes since the last save; addCachedFileSet increments it and save zeroes
     * it.
     */
    private volatile int opCount = 0;

    /**
     * Created with no Looper argument, so it posts to the Looper of the constructing thread, which
     * must have one.
     */
    private final Handler saveHandler = new Handler();

    protected void resetSyncTimer() {
        // Removing the pending callback first keeps only one sync scheduled, restarting the delay.
        saveHandler.removeCallbacks(syncCommand);
        saveHandler.postDelayed(syncCommand, DEFAULT_DELAY_SYNC);
    }

    private final Runnable syncCommand = new Runnable() {
        @Override
        public void run() {
            // Runs on the Handler's thread; both calls only queue work onto CACHE_EXECUTOR.
            sync();
            cleanUp();
        }
    };

    /**
     * URL에 해당하는 캐시 파일이 존재하는지 확인.
     * @return boolean
     */
    @Override
    public boolean existsAsFile(String url) {
        doLazyLoading();

        // The file on disk, not the index, decides existence.
        return new File(getFilePathFromUrl(url)).exists();
    }

    /**
     * decode 시 사용할 BitmapFactory.Options 설정.
     *
     * @param options
     */
    public void setBitmapOptions(BitmapFactory.Options options) {
        // Null, the initial value, makes BitmapFactory use its defaults.
        this.options = options;
    }

    @Override
    public void remove(String url) {
        // Key and file are both removed so the index never points at a deleted file through this
        // path.
        removeCachedFileSet(url);

        int hashCode = getHashCodeFromUrl(url);

        new File(getFilePathFromUrlHash(hashCode)).delete();
    }

    private BitmapFactory.Options options;

    AtomicBoolean cleanUpCompleted = new AtomicBoolean(false);

    public boolean checkAndUpdateCache(String url) {

        final int hashCode = getHashCodeFromUrl(url);
        // Read before the file check so a stale key can be dropped when the file is gone.
        final boolean containsInCache = cachedFileSet.contains(hashCode);

        if (existsAsFile(url)) {
            // A hit also re-adds the key as most recent, restoring keys the index had lost.
            addCachedFileSet(url);
            return true;
        }
        if (containsInCache) {
            cachedFileSet.remove(hashCode);
        }
        return false;
    }

    static boolean cancelled(CancelledAware cancelledAware) {
        // A null token means the load can never be cancelled.
        if (cancelledAware != null) {
            return cancelledAware.cancelled();
        }
        return false;
    }

    protected Bitmap decodeStream(FileInputStream fis, CancelledAware cancelledAware) {
        // The wrapper lets decoding see cancellation while reading the file.
        return BitmapFactory.decodeStream(new CancelableFlushedInputStream(fis, cancelledAware), null, options);
    }

    @Override
    public SafeBitmap getNotNullSafeBitmapFromCache(final String url, CancelledAware cancelledAware, final ImageBuilder builder) {
        doLazyLoading();

        // With a builder the lookup is delegated to its list-based loader, passing this cacher
        // back; the steps below are skipped.
        if (builder != null) {
            resetSyncTimer();
            return builder.imageBuildableFromList.getNotNullSafeBitmapFromCache(url, cancelledAware, builder.urlList, this);
        }

        // The non-builder path returns this empty placeholder on cancel, miss or error instead of
        // null.
        SafeBitmap finalResult = new SafeBitmap(url);
        try {
            if (cancelled(cancelledAware)) {
                return finalResult;
            }
            if (!checkAndUpdateCache(url)) {
                return finalResult;
            }
            resetSyncTimer();

            finalResult = buildSafeBitmap(url, cancelledAware, finalResult);

            if (cancelled(cancelledAware)) {
                // A load cancelled after decoding releases the bitmap it produced.
                finalResult.release();

                return finalResult;
            }

            // A file that exists yet decodes to nothing is treated as corrupt, and both file and
            // key are removed.
            if (finalResult.getBitmap() == null && existsAsFile(url)) {
                LOG.warn("=== invalid file cache found ===");
                remove(url);
            }
            return finalResult;
        } catch (Exception e) {
            LOG.warn(e);
        }

        return finalResult;
    }

    protected SafeBitmap buildSafeBitmap(String url, CancelledAware cancelledAware, SafeBitmap finalResult) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getFilePathFromUrl(url));
            finalResult = new SafeBitmap(decodeStream(fis, cancelledAware), url);
        } catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception", e);
            if (memoryHandler != null) {
                memoryHandler.handleOutOfMemory(e);
            }
        } catch (FileNotFoundException e) {
            // A key whose file vanished is dropped from the index.
            removeCachedFileSet(url);
            LOG.warn(e);
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOG.warn(e);
                }
            }
        }
        return finalResult;
    }

    protected void removeCachedFileSet(String url) {
        int hashCode = getHashCodeFromUrl(url);

        cachedFileSet.remove(hashCode);
    }

    public SafeBitmap getSafeBitmapFromCache(String url) {
        // Converts the empty-placeholder result into null for callers that test for absence.
        SafeBitmap safeBitmap = getNotNullSafeBitmapFromCache(url, null, null);
        if (safeBitmap.getBitmap() != null) {
            return safeBitmap;
        }
        return null;
    }

    /**
     * clearCacheDir
     */
    protected void clearCacheDir() {
        File cacheDir = new File(getCacheDir());
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file: files) {
                // Deletes everything in the directory, including the index file; only plain files
                // are removed by this call.
                file.delete();
            }
        }
    }

    /**
     * clearCache
     */
    public void clearCache() {
        clearCacheDir();

        // The set is emptied after the files so that keys no longer point at deleted files.
        cachedFileSet.clear();

        debugStatus();

        if (ImageLogger.canInfo()) {
            LOG.info("=== ImageFileCacherImpl.clearCache " + getStatus());
        }
    }

    /**
     * checkCacheDir
     * @return boolean
     */
    @Override
    public boolean checkCacheDir() {
        // getCacheDir runs first, so cacheDir is set when it is passed to setCacheDir below.
        File file = new File(getCacheDir());

        if (file.exists()) {
            return true;
        }

        /* 가능한 경우 셋팅 */
        return setCacheDir(cacheDir);
    }

}
