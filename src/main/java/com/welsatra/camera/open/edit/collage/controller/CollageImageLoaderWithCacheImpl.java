/*
 * Keeps decoded collage bitmaps in a map from file path to reference-counted SafeBitmap wrappers,
 * and loads missing files on the file I/O executor behind a progress dialog. replace adds one
 * image and releases another; replaceAll rebuilds the whole cache from a list by reusing bitmaps
 * that are already decoded, loading the rest, then swapping in the new map and force-releasing
 * whatever is left in the old one. A CountDownLatch shared by the two methods makes a replace load
 * wait while a replaceAll load runs. Results reach callers only through OnLoadListener, and the
 * context is cast to SimpleProgressDialog.DialogPositionUpdatable, so it must implement that type.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.common.android.image.MemoryProfileHelper;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.bitmap.loader.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageImageLoaderWithCacheImpl implements CollageImageLoaderWithCache {
    public static final LogObject LOG = new LogObject("collage");
    /**
     * A path that appears several times holds one entry whose SafeBitmap count is raised, not
     * several entries.
     */
    private HashMap<String, SafeBitmap> pathAndSafeBitmapCache = new HashMap<String, SafeBitmap>();
    private Context context;
    /**
     * Starts at count zero, so await returns at once until a replaceAll load installs a new latch;
     * volatile makes the newest latch visible to the loader threads.
     */
    volatile CountDownLatch countDownlatch = new CountDownLatch(0);

    /**
     * Counts how many list entries share one path, starting at 1 for the first one found.
     */
    static class RefCountPair extends BaseModel {
        public RefCountPair(ImageItem cacheItem) {
            this.cacheItem = cacheItem;
        }

        public int refCount = 1;
        public ImageItem cacheItem;
    }

    public CollageImageLoaderWithCacheImpl(Context context) {
        this.context = context;
    }

    @Override
    public void unload(String path) {
        SafeBitmap safeBitmap = pathAndSafeBitmapCache.get(path);
        if (safeBitmap == null) {
            return;
        }
        // Drops one reference; the entry is removed only once the wrapper no longer yields a
        // bitmap, so a path shared by several frames stays cached until every reference is
        // released.
        safeBitmap.release();
        if (safeBitmap.getBitmap() == null) {
            pathAndSafeBitmapCache.remove(path);
        }
    }

    @Override
    public void unloadAll() {
        // Releases every bitmap whatever its reference count, then empties the map.
        for (SafeBitmap safeBitmap : pathAndSafeBitmapCache.values()) {
            safeBitmap.forceToRelease();
        }
        pathAndSafeBitmapCache.clear();

        if (AppConfig.isDebug()) {
            MemoryProfileHelper.infoHeapMemoryInfo("CollageImageCacher.unloadAll");
        }
    }

    @Override
    public Bitmap getBitmap(String path) {
        SafeBitmap safeBitmap = pathAndSafeBitmapCache.get(path);
        if (safeBitmap == null) {
            LOG.warn("CollageImageCacher.getBitmap safeBitmap is null");
            return null;
        }

        Bitmap bitmap = safeBitmap.getBitmap();
        if (bitmap == null) {
            LOG.warn("CollageImageCacher.getBitmap bitmap is null");
            // An entry whose bitmap is gone is removed so later lookups miss at once.
            pathAndSafeBitmapCache.remove(path);
            return null;
        }

        return bitmap;
    }

    @Override
    public void replace(final ImageItem cacheItem, final String removePath, final OnLoadListener onLoadListener) {

        // When the path is already cached, one more reference is taken and removePath is released
        // right away on the calling thread. Taking the reference before unloading means that when
        // removePath equals cacheItem.path the count goes up before it goes down, so the bitmap
        // survives.
        SafeBitmap safeBitmap = pathAndSafeBitmapCache.get(cacheItem.path);
        if (safeBitmap != null) {
            safeBitmap.increase();
            unload(removePath);
            onLoadListener.onLoaded(true);
            return;
        }

        new SimpleProgressAsyncTask(context, new HandyAsyncCommandEx() {
            Bitmap bitmap;
            @Override
            public boolean executeExceptionSafely() throws Exception {

                if (AppConfig.isDebug()) {
                    LOG.warn("-- replace await --");
                }
                // Blocks while a replaceAll load is running, until that load counts the latch
                // down.
                countDownlatch.await();

                if (AppConfig.isDebug()) {
                    LOG.warn("-- BEGIN replace --");
                }
                bitmap = loadBitmap(cacheItem);
                if (AppConfig.isDebug()) {
                    LOG.warn("-- END replace --");
                }
                return true;
            }

            @Override
            public void onResult(boolean success, Exception exception) {
                // A missing file or a failed load leaves bitmap null; the listener gets false, and
                // neither the cache nor removePath changes.
                if (bitmap == null) {
                    onLoadListener.onLoaded(false);
                    return;
                }

                pathAndSafeBitmapCache.put(cacheItem.path, new SafeBitmap(bitmap, cacheItem.path));
                unload(removePath);
                onLoadListener.onLoaded(success);

                if (AppConfig.isDebug()) {
                    MemoryProfileHelper.infoHeapMemoryInfo("CollageImageCacher.replace");
                }
            }
        }, (SimpleProgressDialog.DialogPositionUpdatable)context).executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR);
    }

    @Override
    public void replaceAll(List<ImageItem> cacheItemList, final OnLoadListener onLoadListener) {
        // remove duplicated
        final HashMap<String, RefCountPair> pathAndRefCountMap = new HashMap<String, RefCountPair>();
        // For example, paths [a, b, a] give a with a count of 2 and b with 1; only the first
        // ImageItem for each path is kept, so a later duplicate's orientation and raw flag are
        // ignored.
        for (final ImageItem cacheItem : cacheItemList) {
            String path = cacheItem.path;
            RefCountPair refCountPair = pathAndRefCountMap.get(path);
            if (refCountPair != null) {
                refCountPair.refCount++;
            } else {
                pathAndRefCountMap.put(path, new RefCountPair(cacheItem));
            }
        }

        // reuse already loaded bitmaps
        final HashMap<String, SafeBitmap> currentCacheMap = this.pathAndSafeBitmapCache;
        final HashMap<String, ImageItem> needToLoadImageMap = new HashMap<String, ImageItem>();
        final HashMap<String, SafeBitmap> newCacheMap = new HashMap<String, SafeBitmap>();
        for (RefCountPair refCountPair : pathAndRefCountMap.values()) {
            String path = refCountPair.cacheItem.path;
            // A reused bitmap gets a new wrapper whose count comes from the list, and the old
            // wrapper is cleared and removed from the live map, so the unloadAll run during the
            // swap never force-releases it. Cached paths that are not in the list stay in the old
            // map and are released at the swap.
            SafeBitmap safeBitmap = currentCacheMap.get(path);
            if (safeBitmap != null) {
                SafeBitmap newSafeBitmap = new SafeBitmap(safeBitmap.getBitmap(), path);
                updateRefCount(refCountPair, newSafeBitmap);
                newCacheMap.put(path, newSafeBitmap);

                safeBitmap.clear();
                currentCacheMap.remove(path);
            } else {
                // need to load
                needToLoadImageMap.put(path, refCountPair.cacheItem);
            }
        }

        // When nothing needs loading, the swap happens synchronously and the listener is called
        // with true before this method returns.
        if (needToLoadImageMap.isEmpty()) {
            replaceNewCacheAndNotify(onLoadListener, newCacheMap);
            return;
        }

        // load
        new SimpleProgressAsyncTask(context, new HandyAsyncCommandEx() {
            ArrayList<Pair<String, Bitmap>> pathAndBitmapPairList = new ArrayList<Pair<String, Bitmap>>();
            @Override
            public boolean executeExceptionSafely() throws Exception {
                // A fresh latch is installed before loading so that a replace started meanwhile
                // waits; countDown in finally releases those waiters even if a load throws.
                countDownlatch = new CountDownLatch(1);
                try {
                    if (AppConfig.isDebug()) {
                        LOG.warn("-- BEGIN replaceAll --");
                    }
                    for (ImageItem cacheItem : needToLoadImageMap.values()) {
                        Bitmap bitmap = loadBitmap(cacheItem);
                        if (bitmap == null) {
                            // Skipped paths get no entry in the new map.
                            continue;
                        }
                        pathAndBitmapPairList.add(new Pair<String, Bitmap>(cacheItem.path, bitmap));
                    }
                    if (AppConfig.isDebug()) {
                        LOG.warn("-- END replaceAll --");
                    }
                } finally {
                    countDownlatch.countDown();
                }
                return true;
            }

            @Override
            public void onResult(boolean success, Exception exception) {
                // Every load failed: report false and put the reused bitmaps back into the live cache.
                if (pathAndBitmapPairList.isEmpty()) {
                    pathAndSafeBitmapCache.putAll(newCacheMap);
                    onLoadListener.onLoaded(false);
                    return;
                }

                // Each decoded bitmap is wrapped and given the count from its path's RefCountPair.
                for (Pair<String, Bitmap> pathBitmapPair : pathAndBitmapPairList) {
                    String path = pathBitmapPair.first;
                    Bitmap bitmap = pathBitmapPair.second;
                    SafeBitmap newSafeBitmap = new SafeBitmap(bitmap, path);

                    RefCountPair refCountPair = pathAndRefCountMap.get(path);
                    updateRefCount(refCountPair, newSafeBitmap);
                    newCacheMap.put(pathBitmapPair.first, newSafeBitmap);
                }

                // replace new cache and notify
                replaceNewCacheAndNotify(onLoadListener, newCacheMap);
            }
        }, (SimpleProgressDialog.DialogPositionUpdatable)context).executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR);
    }

    /**
     * The wrapper's first reference stands for the first occurrence, and each further occurrence
     * adds one increase call; a refCount of 3 gives two calls and leaves the pair at 0.
     */
    private void updateRefCount(RefCountPair refCountPair, SafeBitmap newSafeBitmap) {
        refCountPair.refCount--;
        while (refCountPair.refCount > 0) {
            newSafeBitmap.increase();
            refCountPair.refCount--;
        }
    }

    private void replaceNewCacheAndNotify(OnLoadListener onLoadListener, HashMap<String, SafeBitmap> newCacheMap) {
        // clear older cache
        unloadAll();

        // The swap comes after unloadAll, which reaches only the entries still in the old map,
        // that is the ones not reused.
        this.pathAndSafeBitmapCache = newCacheMap;
        onLoadListener.onLoaded(true);

        if (AppConfig.isDebug()) {
            MemoryProfileHelper.infoHeapMemoryInfo("CollageImageCacher.replaceNewCacheAndNotify");
        }
    }

    /**
     * Loads the bitmap synchronously; returns null if the file does not exist.
     */
    private Bitmap loadBitmap(ImageItem cacheItem) {
        // A missing file returns null before any decode is tried.
        File file = new File(cacheItem.path);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap;
        if (cacheItem.isRawImage) {
            bitmap = BitmapLoader.loadBitmap(cacheItem.path);
        } else {
            // Non-raw images are scaled down with a limit of half the device's maximum edit size,
            // while raw images are loaded through BitmapLoader; both are then rotated by the
            // item's orientation.
            bitmap = BitmapEx.scaleGracefully(cacheItem.path, DeviceStrategy.strategy.getMaxEditSize()/2, false);
        }
        return BitmapEx.rotate(bitmap, cacheItem.orientation, true);
    }

}
