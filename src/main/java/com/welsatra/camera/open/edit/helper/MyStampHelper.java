/*
 * Saves user-made stamp bitmaps as PNG files, records them in a history database, deletes those
 * records and their files, and loads the bitmaps back. It has two separate storage paths. One
 * writes files directly to a hashed path under the "mystamp" directory (initOnce, saveAsync,
 * putDatabase, getImageFilePath). The other goes through a shared image file cacher (initOnceOld,
 * save, saveToFileCache, the delete and get methods). Each path has its own one-time init guarded
 * by its own flag, and the static cacher, executor and cleanup DAO are null until that init runs.
 * Background work runs on async tasks, and results are reported through listener callbacks.
 */
package com.welsatra.camera.open.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.CleanUpReservedMyStampDao;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.common.android.image.CacheKeyHelper;
import com.welsatra.common.android.image.ImageFileCacherImpl;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.image.ResourceImageFileCacherImpl;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.BitmapEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class MyStampHelper {

    private static final LogObject LOG = new LogObject("njapp");

    /**
     * Carries one history entry to the save code and to the history DAO. Its public fields are
     * changed during a save: itemName becomes the uri, newmarkable becomes 1, and historyType may
     * be switched to STAMP_EXTRA, so a caller's instance does not keep the values it was built
     * with.
     */
    public static class MyStampParam {
        public HistoryType historyType;
        public String itemName;
        public SafeBitmap safeBitmap;
        public boolean makeThumb;
        public float scale;
        public int newmarkable;
        public Bitmap bitmap;
        public String uri;
        public String sectionTitle;
        public long sectionId;
        public String packageName;

        public void setItemName(final String itemName) {
            this.itemName = itemName;
        }

        public void setNewmarkable(final int newmarkable) {
            this.newmarkable = newmarkable;
        }

        public void setSectionTitle(final String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        /**
         * An explicit bitmap wins over safeBitmap. Only when no bitmap was set does the
         * constructor pull both bitmap and uri from safeBitmap, so a builder given only
         * setSafeBitmap(sb) ends up with bitmap = sb.getBitmap() and uri = sb.uri. If that bitmap
         * is null, saveAync later reports failure.
         */
        private MyStampParam(final Builder builder) {
            this.historyType = builder.historyType;
            this.itemName = builder.itemName;
            this.safeBitmap = builder.safeBitmap;
            this.makeThumb = builder.makeThumb;
            this.scale = builder.scale;
            this.newmarkable = builder.newmarkable;
            this.sectionTitle = builder.sectionTitle;
            this.sectionId = builder.sectionId;
            this.packageName = builder.packageName;
            this.bitmap = builder.bitmap;
            this.uri = builder.uri;

            if (bitmap == null && safeBitmap != null) {
                this.bitmap = safeBitmap.getBitmap();
                this.uri = safeBitmap.uri;
            }
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Defaults are empty strings, scale 1.0, sectionId 0, newmarkable 0 and makeThumb false.
         * Only historyType is fixed at construction.
         */
        public static class Builder {
            public final HistoryType historyType;
            public String itemName = "";
            public SafeBitmap safeBitmap = null;
            public Bitmap bitmap;
            public String uri;
            public boolean makeThumb = false;
            public float scale = 1.0f;
            public int newmarkable = 0;
            public String sectionTitle = "";
            public long sectionId = 0;
            public String packageName = "";

            public Builder(final HistoryType historyType) {
                this(historyType, "");
            }

            /**
             * itemName is stored as given, so a null argument replaces the "" default with null.
             */
            public Builder(final HistoryType historyType, final String itemName) {
                this.historyType = historyType;
                this.itemName = itemName;
            }

            public Builder setSafeBitmap(final SafeBitmap safeBitmap) {
                this.safeBitmap = safeBitmap;
                return this;
            }

            public Builder setBitmap(final Bitmap bitmap) {
                this.bitmap = bitmap;
                return this;
            }

            public Builder setUri(final String uri) {
                this.uri = uri;
                return this;
            }

            public Builder setMakeThumb(final boolean makeThumb) {
                this.makeThumb = makeThumb;
                return this;
            }

            public Builder setScale(final float scale) {
                this.scale = scale;
                return this;
            }

            public Builder setNewmarkable(final int newmarkable) {
                this.newmarkable = newmarkable;
                return this;
            }

            public Builder setSectionTitle(final String sectionTitle) {
                this.sectionTitle = sectionTitle;
                return this;
            }

            public Builder setSectionId(final long sectionId) {
                this.sectionId = sectionId;
                return this;
            }

            public Builder setPackageName(final String packageName) {
                this.packageName = packageName;
                return this;
            }

            public MyStampParam build() {
                return new MyStampParam(this);
            }
        }

        @Override
        public String toString() {
            return "MyStampParam{" +
                    "historyType=" + historyType +
                    ", itemName='" + itemName + '\'' +
                    ", safeBitmap=" + safeBitmap +
                    ", makeThumb=" + makeThumb +
                    ", scale=" + scale +
                    ", newmarkable=" + newmarkable +
                    ", bitmap=" + bitmap +
                    ", uri='" + uri + '\'' +
                    ", sectionTitle='" + sectionTitle + '\'' +
                    ", sectionId=" + sectionId +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }

    }

    /**
     * isShowingProgress is asked once per load to choose between the progress-dialog task and the
     * plain thread-pool path.
     */
    public static interface OnMyStampBitmapLoadListener {
        void onBitmapLoaded(final SafeBitmap safeBitmap);

        boolean isShowingProgress();
    }

    public static interface OnMyStampSaveCompletedListener {
        void onSaveCompleted(boolean success);

        /**
         * No-op listener that lets saveAync call onSaveCompleted without a null check.
         */
        public static final OnMyStampSaveCompletedListener NULL = new OnMyStampSaveCompletedListener() {
            @Override
            public void onSaveCompleted(final boolean success) {
            }
        };
    }

    /**
     * Fire-and-forget save on the DB IO executor with no progress UI and no result callback.
     */
    public static void saveAsync(final MyStampParam param) {
        saveAync(null, param, null, false);
    }

    public static void saveAsyncWithProgress(final Context context, final MyStampParam param, final OnMyStampSaveCompletedListener listener) {
        saveAync(context, param, listener, true);
    }

    /**
     * Writes the full image, then optionally a thumbnail, then one or two history rows. Any failed
     * file write stops the work before the database is touched.
     */
    private static void saveAync(final Context context, final MyStampParam param, final OnMyStampSaveCompletedListener listener, boolean showingProgress) {
        initOnce();

        final OnMyStampSaveCompletedListener finalListenr = (listener != null) ? listener : OnMyStampSaveCompletedListener.NULL;
        // A missing bitmap or uri is reported as failure at once on the calling thread, and no
        // task is started.
        if (param.bitmap == null || param.uri == null) {
            finalListenr.onSaveCompleted(false);
            return;
        }

        HandyAsyncCommandEx o = new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                Bitmap bitmap = param.bitmap;
                if (!saveBitmap(getImageFilePath(param.uri, false), bitmap)) {
                    return false;
                }
                if (param.makeThumb) {
                    // The scale makes the longer side THUMB_SIZE. For example, 540x360 gives
                    // 108/540 = 0.2 and a 108x72 thumbnail, while a 54-pixel-wide image gives a
                    // factor of 2.0.
                    Bitmap thumb = BitmapEx.scaleGracefully(bitmap, (float)THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()), false); 
                    if (!saveBitmap(getImageFilePath(param.uri, true), thumb)) {
                        return false;
                    }
                }
                // The row name is set to the uri so getImageFilePath(itemName, ...) later resolves
                // to the same files written above.
                param.setItemName(param.uri);
                param.setNewmarkable(1);

                putDatabase(param);

                // photo stamps are also recorded as STAMP_EXTRA history
                if (param.historyType == HistoryType.MYSTAMP_PHOTO) {
                    // The same param is reused with only the type changed, so the STAMP_EXTRA row
                    // gets the same name, sectionId and other values as the photo row.
                    param.historyType = HistoryType.STAMP_EXTRA;

                    putDatabase(param);
                }

                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                finalListenr.onSaveCompleted(success);
            }

        };
        if (showingProgress) {
            executeWithProgress(context, o);
        } else {
            executeAsync(o);
        }
    }

    /**
     * addHistory may return a name. A non-blank one is treated as an entry whose full and
     * thumbnail files are deleted, and for MYSTAMP_PHOTO its matching STAMP_EXTRA row is removed
     * too. A null or blank return changes nothing else. This method does not call initOnce itself.
     */
    public static void putDatabase(MyStampParam param) {

        String itemName = DBContainer.instance().historyDao.addHistory(param);
        if (itemName != null && StringUtils.isNotBlank(itemName)) {
            deleteBitmap(getImageFilePath(itemName, true));
            deleteBitmap(getImageFilePath(itemName, false));

            if (param.historyType == HistoryType.MYSTAMP_PHOTO) {
                DBContainer.instance().historyDao.removeDuplicateHistory(HistoryType.STAMP_EXTRA, itemName, param.sectionId);
            }
        }

    }

    /**
     * Clears history rows only and deletes no image files. For MYSTAMP_TEXT the whole text history
     * is cleared and sectionId is ignored. The listener is called without a null check, so it must
     * be non-null.
     */
    public static void deleteAll(final Context context, final HistoryType type, final long sectionId, final OnMyStampSaveCompletedListener listener) {
        HandyAsyncCommandEx o = new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                if (type == HistoryType.MYSTAMP_TEXT) {
                    DBContainer.instance().textHistoryDao.delete();
                } else {
                    MyStampParam  param = new MyStampParam.Builder(type).setSectionId(sectionId).build();
                    DBContainer.instance().historyDao.removeAllHistory(param);
                }
                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                listener.onSaveCompleted(success);
            }

        };
        executeWithProgress(context, o);
    }

    /**
     * Removes each listed row. For photo types it also removes the STAMP_EXTRA row with the same
     * name and section, mirroring the second row that saveAync writes. Files are not deleted here,
     * and the listener must be non-null.
     */
    public static void deleteHistoryAsync(final Context context, final List<HistoryDao.HistoryDaoItem> list, final OnMyStampSaveCompletedListener listener) {
        HandyAsyncCommandEx o = new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                for (HistoryDao.HistoryDaoItem item : list) {
                    MyStampParam param = new MyStampParam.Builder(item.historyType, item.name).setSectionId(item.sectionId).build();
                    DBContainer.instance().historyDao.removeHistory(param);

                    // also remove the matching STAMP_EXTRA history
                    if (param.historyType == HistoryType.MYSTAMP_PHOTO || param.historyType == HistoryType.MYSTAMP_PHOTO_AUTH_ON) {
                        // Reusing the param keeps item.name and item.sectionId for the STAMP_EXTRA
                        // removal.
                        param.historyType = HistoryType.STAMP_EXTRA;

                        DBContainer.instance().historyDao.removeHistory(param);
                    }
                }
                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                listener.onSaveCompleted(success);
            }
        };
        executeWithProgress(context, o);
    }

    /**
     * Deletes text history rows by name, one call per item. The listener must be non-null.
     */
    public static void deleteTextHistoryAsync(final Context context, final List<TextHistory> list, final OnMyStampSaveCompletedListener listener) {
        HandyAsyncCommandEx o = new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                for (TextHistory item : list) {
                    DBContainer.instance().textHistoryDao.delete(item.name);
                }
                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                listener.onSaveCompleted(success);
            }
        };
        executeWithProgress(context, o);
    }

    /**
     * Shares ThreadingPolicy.DB_IO_EXECUTOR with executeWithProgress, so both paths queue their
     * database work on the same executor.
     */
    private static void executeAsync(HandyAsyncCommandEx o) {
        initOnce();

        new HandyAsyncTaskEx(o).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    /**
     * Needs a Context for the progress task. saveAsync passes a null context only down the
     * executeAsync branch, so that null never reaches here.
     */
    private static void executeWithProgress(Context context, HandyAsyncCommandEx o) {
        initOnce();

        SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(context, o);
        task.executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    /**
     * The result of delete is ignored, so a file that is already missing is not treated as an
     * error.
     */
    private static void deleteBitmap(String imageFilePath) {
        new File(imageFilePath).delete();
    }

    /**
     * The thumbnail key is uri + "_thumb", hashed separately. For example, "abc" and "abc_thumb"
     * map to two different cached<key> files.
     */
    public static String getImageFilePath(String uri, boolean isThumb) {
        return getFilePathFromUrlHash(isThumb ? uri + THUMB_URI : uri);
    }

    /**
     * Builds <files dir>/mystamp/cached<key> from the int hash. A negative key appears with its
     * minus sign, as in cached-42.
     */
    private static String getFilePathFromUrlHash(final String uri) {
        int key = CacheKeyHelper.getCacheKeyFromUrl(uri);
        return PlatformUtils.getFilesDirIntelligently() + "/" + MY_STAMP_DIR + "/" + getFileNameFromUrlHash(key);
    }

    private static String getFileNameFromUrlHash(final int key) {
        return "cached" + key;
    }

    /**
     * Assigned only by initOnceOld. Every method that uses it either calls initOnceOld first or
     * depends on an earlier call.
     */
    protected static ImageFileCacherImpl imageFileCacher;
    /**
     * Assigned by both inits from the same DBContainer field.
     */
    protected static CleanUpReservedMyStampDao cleanUpReservedMyStampDao;
    /**
     * inited guards initOnce and inited2 guards initOnceOld. The two are independent, so running
     * one init does not run the other.
     */
    private static volatile boolean inited = false;
    private static volatile boolean inited2 = false;

    public static final String MY_STAMP_DIR = "mystamp";
    public static final String THUMB_URI = "_thumb";
    /**
     * Target length in pixels of the longer thumbnail side, used by both save paths.
     */
    private static final int THUMB_SIZE = 108;
    /**
     * Name of the newline-separated list file that deleteNotNecessaryFileCache looks for in both
     * the external and internal cache dirs.
     */
    private static final String REMOVE_HISTORY_FILE_LIST = "removeHistoryFileList.txt";

    private static final int MAX_THREAD = 3;
    /**
     * Created by initOnceOld and used only by getBitmapWithoutProgress.
     */
    private static ExecutorService executor;

    /**
     * Double-checked locking on the volatile flag. The first check skips the lock once setup is
     * done, and the second check inside the lock stops two racing threads from both running setup.
     * The flag is written last, so a thread that sees it true also sees the DAO assigned.
     */
    public static void initOnce() {

        if (inited) {
            return;
        }

        synchronized (MyStampHelper.class) {
            if (inited) {
                return;
            }

            // mkdirs does nothing if the directory already exists, and its result is not checked.
            new File(PlatformUtils.getFilesDirIntelligently() + "/" + MY_STAMP_DIR + "/").mkdirs();
            cleanUpReservedMyStampDao = DBContainer.instance().cleanUpReservedMyStampDao;

            inited = true;
        }
    }

    /**
     * The whole method is synchronized, so every call takes the class lock, even after setup. The
     * cacher is set to store PNGs at quality 100 under the mystamp dir with its cleanup flag off.
     */
    public static synchronized void initOnceOld() {

        if (inited2) {
            return;
        }

        BeanContainerImpl.instance();

        imageFileCacher = new ResourceImageFileCacherImpl();
        imageFileCacher.setFilesDirIntelligently(MY_STAMP_DIR);
        imageFileCacher.setBitmapCompressQuality(Bitmap.CompressFormat.PNG, 100);
        imageFileCacher.setCleanUpFlag(false);

        // A fixed pool of MAX_THREAD (3) threads, created once because inited2 guards the method.
        executor = Executors.newFixedThreadPool(MAX_THREAD);

        cleanUpReservedMyStampDao = DBContainer.instance().cleanUpReservedMyStampDao;
        inited2 = true;
    }

    /**
     * Cacher-based save with no progress UI. The listener may be null.
     */
    public static void save(MyStampParam param, OnMyStampSaveCompletedListener listener) {
        save(null, param, listener, false);
    }

    public static void saveWithProgress(final Context context, final MyStampParam param, final OnMyStampSaveCompletedListener listener) {
        save(context, param, listener, true);
    }

    /**
     * The PNG is written to path + ".tmp" and then renamed, so readers of the final name don't see
     * a half-written file.
     */
    public static boolean saveBitmap(final String path, final Bitmap bitmap) {
        File file = new File(path + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            LOG.warn("failed to save file cache", e);
            return false;
        } finally {
            // The stream is closed on both success and failure. A close error is only logged, and
            // after a successful compress the method still renames and returns true.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOG.warn(e);
                }
            }
        }
        file.renameTo(new File(path));
        return true;
    }

    /**
     * A null safeBitmap is reported as failure synchronously, before any init. Otherwise the
     * bitmap's reference count is raised here, and onSaveSucceeded or onSaveFailed lowers it again
     * when the background work finishes.
     */
    private static void save(final Context context, final MyStampParam param, final OnMyStampSaveCompletedListener listener, boolean withProgress) {

        if (param.safeBitmap == null) {
            if (listener != null) {
                listener.onSaveCompleted(false);
            }
            return;
        }

        initOnceOld();

        param.safeBitmap.increase();

        if (withProgress) {
            saveWithProgressAsyncTask(context, param, listener);
        } else {
            saveWithDbAsyncTask(param, listener);
        }
    }

    /**
     * executeDbWork runs off the main thread, and its boolean result selects onSucceeded or
     * onFailed, both of which release the SafeBitmap.
     */
    private static void saveWithDbAsyncTask(final MyStampParam param, final OnMyStampSaveCompletedListener listener) {
        DatabaseAsyncTask task = new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                return onSaving(param, listener);
            }

            @Override
            protected void onSucceeded() {
                onSaveSucceeded(param.safeBitmap, listener);
            }

            @Override
            protected void onFailed() {
                onSaveFailed(param.safeBitmap, listener);
            }
        };
        task.execute();
    }

    /**
     * Wraps the same onSaving work in a progress-dialog task that is run through
     * executeOnMultiThreaded rather than the DB IO executor.
     */
    private static void saveWithProgressAsyncTask(final Context context, final MyStampParam param, final OnMyStampSaveCompletedListener listener) {
        SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(context, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                return onSaving(param, listener);
            }

            @Override
            public void onResult(boolean success, Exception e) {
                // Both branches release the SafeBitmap, so the reference taken in save is given
                // back whatever the outcome.
                if (!success) {
                    onSaveFailed(param.safeBitmap, listener);
                } else {
                    onSaveSucceeded(param.safeBitmap, listener);
                }
            }
        });
        task.executeOnMultiThreaded();
    }

    /**
     * The file cache is written first, and the history row is added only after that succeeds. A
     * non-blank name returned by addHistory has its full and thumbnail cache entries removed,
     * which matches putDatabase on the direct-file path.
     */
    private static boolean onSaving(final MyStampParam param, final OnMyStampSaveCompletedListener listener) {
        if (!saveToFileCache(param.safeBitmap, param.makeThumb)) {
            return false;
        }

        BeanContainerImpl.instance();
        DBContainer dbContainer = DBContainer.instance();
        param.setItemName(param.safeBitmap.uri);
        param.setNewmarkable(1);
        String uri = dbContainer.historyDao.addHistory(param);
        if (uri != null && StringUtils.isNotBlank(uri)) {
            imageFileCacher.remove(uri);
            imageFileCacher.remove(uri + THUMB_URI);
        }

        return true;
    }

    /**
     * Releases the reference taken in save before notifying, so the listener gets no hold on the
     * bitmap.
     */
    private static void onSaveSucceeded(final SafeBitmap safeBitmap, final OnMyStampSaveCompletedListener listener) {
        safeBitmap.release();

        if (listener != null) {
            listener.onSaveCompleted(true);
        }
    }

    private static void onSaveFailed(final SafeBitmap safeBitmap, final OnMyStampSaveCompletedListener listener) {
        safeBitmap.release();

        if (listener != null) {
            listener.onSaveCompleted(false);
        }
    }

    /**
     * Each write is confirmed with existsAsFile rather than trusted. Requires initOnceOld to have
     * run, because it uses imageFileCacher directly.
     */
    public static boolean saveToFileCache(final SafeBitmap safeBitmap, final boolean makeThumb) {
        Bitmap bitmap = safeBitmap.getBitmap();
        if (bitmap == null) {
            return false;
        }
        imageFileCacher.addBitmapToCache(safeBitmap.uri, safeBitmap.getBitmap());
        if (!imageFileCacher.existsAsFile(safeBitmap.uri)) {
            return false;
        }

        if (makeThumb) {
            Bitmap thumb = BitmapEx.scaleGracefully(bitmap, (float)THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()), false); 
            imageFileCacher.addBitmapToCache(safeBitmap.uri + THUMB_URI, thumb);
            // The thumbnail is only needed long enough to be written, so it is recycled at once
            // and the source bitmap is left untouched.
            thumb.recycle();
            if (!imageFileCacher.existsAsFile(safeBitmap.uri + THUMB_URI)) {
                return false;
            }
        }

        return true;
    }

    /**
     * With removeFileCacher true, the cache entry named stamp.id is removed now. Otherwise the
     * name is recorded in the cleanup table, and deleteNotNecessaryFileCache later removes both
     * that name and its _thumb entry. The success and failure callbacks do nothing.
     */
    public static void deleteHistory(final HistoryType type, final Stamp stamp, final boolean removeFileCacher) {
        initOnceOld();

        DatabaseAsyncTask task = new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                BeanContainerImpl.instance();

                DBContainer dbContainer = DBContainer.instance();
                MyStampParam param = new MyStampParam.Builder(type, stamp.id).setSectionId(stamp.sectionId).build();
                dbContainer.historyDao.removeHistory(param);

                if (removeFileCacher) {
                    imageFileCacher.remove(stamp.id);
                } else {
                    cleanUpReservedMyStampDao.insert(stamp.id);
                }

                return true;
            }

            @Override
            protected void onSucceeded() {

            }

            @Override
            protected void onFailed() {

            }
        };
        task.execute();
    }

    /**
     * Removes every row of the type in the section, then deletes or reserves the cache entries for
     * the collected names. removeAllHistory collects names only for isMyStamp types, so other
     * types lose their rows but no files.
     */
    public static void deleteAllHistory(final HistoryType type, final long sectionId, final boolean removeFileCacher) {
        initOnceOld();

        DatabaseAsyncTask task = new DatabaseAsyncTask() {
            // Holds the collected rows so they stay reachable after the DAO has deleted them.
            ArrayList<HistoryDao.HistoryDaoItem> deleteList;

            @Override
            protected boolean executeDbWork() {
                deleteList = removeAllHistory(type, sectionId);

                if (removeFileCacher) {
                    for (HistoryDao.HistoryDaoItem item : deleteList) {
                        imageFileCacher.remove(item.getName());
                    }
                } else {
                    ArrayList<String> nameList = HistoryDao.HistoryDaoItem.getNameList(deleteList);
                    cleanUpReservedMyStampDao.insert(nameList);
                }

                return true;
            }

            @Override
            protected void onSucceeded() {
            }
        };
        task.execute();
    }

    /**
     * Section 0 is the default used by the one-off cleanup in deleteNotNecessaryFileCache.
     */
    private static ArrayList<HistoryDao.HistoryDaoItem> removeAllHistory(final HistoryType type) {
        return removeAllHistory(type, 0);
    }

    /**
     * The rows are read before removeAllHistory runs because afterwards their names can no longer
     * be queried. For types where isMyStamp is false, an empty list comes back even though the
     * rows are still removed.
     */
    private static ArrayList<HistoryDao.HistoryDaoItem> removeAllHistory(final HistoryType type, long sectionId) {
        ArrayList<HistoryDao.HistoryDaoItem> list = new ArrayList<HistoryDao.HistoryDaoItem>();
        BeanContainerImpl.instance();
        DBContainer dbContainer = DBContainer.instance();

        if (type.isMyStamp()) {
            list.addAll(dbContainer.historyDao.getList(type, sectionId));
        }
        MyStampParam param = new MyStampParam.Builder(type).setSectionId(sectionId).build();
        dbContainer.historyDao.removeAllHistory(param);

        return list;
    }

    /**
     * One-off cleanup that does database and file work on the calling thread. It handles both list
     * files, drains the reserved-name table, drops several obsolete history types, and removes
     * every collected name from the cacher. Reserved and text names also get their _thumb entry
     * removed; names from the other types do not. For example, reserved "a" removes "a" and
     * "a_thumb".
     */
    public static void deleteNotNecessaryFileCache() {
        initOnceOld();

        deleteFileCache(new File(PlatformUtils.getExternalCacheDir(), REMOVE_HISTORY_FILE_LIST));
        deleteFileCache(new File(PlatformUtils.getInternalCacheDir(), REMOVE_HISTORY_FILE_LIST));

        List<String> list = cleanUpReservedMyStampDao.getList();
        // The table is cleared right after reading, so names taken here are not kept for a later
        // run if the cache removals below fail.
        cleanUpReservedMyStampDao.delete();
        ArrayList<HistoryDao.HistoryDaoItem> deleteList = new ArrayList<HistoryDao.HistoryDaoItem>();
        for (String s : list) {
            deleteList.add(new HistoryDao.HistoryDaoItem(s));
        }

        // The FONT_OLD list is discarded, so those rows are deleted without touching any cached
        // files.
        removeAllHistory(HistoryType.FONT_OLD);
        ArrayList<HistoryDao.HistoryDaoItem> finalDeleteList = new ArrayList<HistoryDao.HistoryDaoItem>();
        finalDeleteList.addAll(deleteList);
        for (HistoryDao.HistoryDaoItem item : deleteList) {
            finalDeleteList.add(new HistoryDao.HistoryDaoItem(item.getName() + THUMB_URI));
        }
        finalDeleteList.addAll(removeAllHistory(HistoryType.MYSTAMP_PHOTO_OLD));
        finalDeleteList.addAll(removeAllHistory(HistoryType.MYSTAMP_DATE));
        finalDeleteList.addAll(removeAllHistory(HistoryType.MYSTAMP_MANUAL));
        ArrayList<HistoryDao.HistoryDaoItem> textDeleteList = removeAllHistory(HistoryType.MYSTAMP_TEXT);
        finalDeleteList.addAll(textDeleteList);
        for (HistoryDao.HistoryDaoItem item : textDeleteList) {
            finalDeleteList.add(new HistoryDao.HistoryDaoItem(item.getName() + THUMB_URI));
        }
        for (HistoryDao.HistoryDaoItem item : finalDeleteList) {
            imageFileCacher.remove(item.getName());
        }
    }

    /**
     * Reads the whole list file in 255-byte chunks into one string, splits it on newlines, skips
     * blank lines, and removes each name together with its _thumb entry.
     */
    private static void deleteFileCache(File removeHistoryFileListFile) {
        if (!removeHistoryFileListFile.exists()) {
            return;
        }

        StringBuffer s = new  StringBuffer();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(removeHistoryFileListFile);
            byte[] b = new byte[255];
            int result = 0;
            while ((result = fileInputStream.read(b)) != -1) {
                s.append(new String(b, 0, result));
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LOG.warn(e);
                }
            }
        }

        // The list file is deleted even if reading failed part way, so entries that were not read
        // are not retried.
        removeHistoryFileListFile.delete();

        String[] files = s.toString().split("\n");
        for (String file : files) {
            if (!StringUtils.isBlank(file)) {
                imageFileCacher.remove(file);
                imageFileCacher.remove(file + THUMB_URI);
            }
        }
    }

    /**
     * Synchronous cache read on the calling thread. A blank uri returns null without touching the
     * cacher.
     */
    public static SafeBitmap getMyStampBitmap(final String uri, final boolean isThumb) {
        initOnceOld();

        if (StringUtils.isBlank(uri)) {
            return null;
        }

        return imageFileCacher.getSafeBitmapFromCache(isThumb ? uri + THUMB_URI : uri);
    }

    /**
     * A blank uri calls the listener at once, on the calling thread, with null.
     */
    public static void getBitmapAsync(final Context context, final String uri, final boolean isThumb, final OnMyStampBitmapLoadListener listener) {
        initOnceOld();

        if (StringUtils.isBlank(uri)) {
            listener.onBitmapLoaded(null);
            return;
        }

        getBitmapAsyncFromFileCacher(context, isThumb ? uri + THUMB_URI : uri, listener);
    }

    /**
     * Does not call initOnceOld, so imageFileCacher and executor must already exist from an
     * earlier init.
     */
    public static void getBitmapAsyncFromFileCacher(final Context context, final String uri, final OnMyStampBitmapLoadListener listener) {

        if (listener.isShowingProgress()) {
            getBitmapWithProgress(context, uri, listener);
        } else {
            getBitmapWithoutProgress(context, uri, listener);
        }
    }

    /**
     * The task is made non-cancelable. The bitmap is stored in a field by the background step and
     * read back in onResult.
     */
    private static void getBitmapWithProgress(Context context, final String uri, final OnMyStampBitmapLoadListener listener) {
        HandyAsyncCommandEx o = new HandyAsyncCommandEx(){
            SafeBitmap safeBitmap;
            @Override
            public boolean executeExceptionSafely() throws Exception {
                safeBitmap =  imageFileCacher.getSafeBitmapFromCache(uri);
                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                listener.onBitmapLoaded(safeBitmap);
            }
        };
        SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(context, o);
        task.setCancelable(false);
        task.executeOnMultiThreaded();
    }

    /**
     * Loads on the three-thread pool, then posts the result to MainHandler so the listener runs on
     * the main thread.
     */
    private static void getBitmapWithoutProgress(Context context, final String uri, final OnMyStampBitmapLoadListener listener) {
        final Handler handler = MainHandler.handler;
        Runnable o = new Runnable(){
            @Override
            public void run() {
                final SafeBitmap safeBitmap = imageFileCacher.getSafeBitmapFromCache(uri);
                handler.post(new Runnable() { // <- handling on the main thread.
                    @Override
                    public void run() {
                        listener.onBitmapLoaded(safeBitmap);
                    }
                });
            }
        };
        executor.execute(o);
    }
}
