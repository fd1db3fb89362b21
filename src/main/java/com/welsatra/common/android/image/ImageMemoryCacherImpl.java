/*
 * Keeps SafeBitmaps by uri in an access-ordered LinkedHashMap, so iteration runs from least to
 * most recently used and eviction walks from the eldest entry. The cache calls increase() when it
 * stores or returns a SafeBitmap and release(), releaseIfReleasable() or forceToRelease() when it
 * drops one. Normal eviction skips entries that are not releasable, so the map can hold more than
 * hardCacheCapacity. handleOutOfMemory frees releasable entries and lowers the capacity by one per
 * call, escalating once it falls below the minimum.
 */
package com.welsatra.common.android.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;

/**
 * 이미지의 메모리 캐시 구현 클래스
 * Make sure you signal out of memory condition to the impl class
 * when the process runs out of available memory.
 *
 * 메모리 사용량을 관리하는 클래스.
 * LRU 캐시로 구성되어 있으며 hit 된 엔트리를 최상위로 이동하며 삭제시 제일 오래된 것을 없앤다.
 *
 * OutOfMemoryError 을 신호 받으면, 해제 가능한 이미지를 삭제하고
 * 캐시 용량을 줄여서 다시 OOM이 발생될 가능성을 낮춘다.
 */
public class ImageMemoryCacherImpl implements MemoryCacheHandler {

    /**
     * Entry limit used by the no-argument constructor; with it the minimum becomes (int)(10 * 0.6)
     * = 6.
     */
    public static final int     DEFAULT_HARD_CACHE_CAPACITY  = 10;
    /**
     * Only the initial table size of the LinkedHashMap built in init, not a limit on entries.
     */
    public static final int     INITIAL_HARD_CACHE_CAPACITY  = 4;
    static final float  MINIMUM_MEMORY_RATIO        = 0.6f;
    /**
     * Floor that setMinimumHardCacheCapacity clamps to; the constructors store their minimum
     * without this clamp.
     */
    static final int    MIN_CACHE_LIMIT             = 1;

    static BeanContainer container = BeanContainerImpl.instance();
    /**
     * When null, handleOutOfMemory throws a new OutOfMemoryError instead of notifying once
     * capacity drops below the minimum.
     */
    OnOutOfMemoryListener outOfMemoryListener = null;

    /**
     * Also the lock object for the synchronized blocks here, so init must create it before any of
     * them runs.
     */
    private LinkedHashMap<String, SafeBitmap> hardBitmapCache;
    private int initialHardCacheCapacity;
    private int hardCacheCapacity;
    private int minimumHardCacheCapacity = MIN_CACHE_LIMIT;

    public ImageMemoryCacherImpl() {
        this(DEFAULT_HARD_CACHE_CAPACITY);
    }

    public ImageMemoryCacherImpl(int initialHardCacheCapacity) {
        // Minimum is the initial capacity times 0.6, truncated, e.g. 7 gives 4 and 1 gives 0.
        this(initialHardCacheCapacity, (int) (initialHardCacheCapacity * MINIMUM_MEMORY_RATIO));
    }

    public ImageMemoryCacherImpl(int initialHardCacheCapacity, int minimumHardCacheCapacity) {
        this.initialHardCacheCapacity   = initialHardCacheCapacity;
        this.hardCacheCapacity          = initialHardCacheCapacity;
        this.minimumHardCacheCapacity   = minimumHardCacheCapacity;

        if (ImageLogger.canInfo()) {
            ImageLogger.info(String.format("ImageMemoryCacherImpl (capacity : %d, min : %d)", initialHardCacheCapacity, minimumHardCacheCapacity));
        }

        init();
    }

    public void setOnOutOfMemoryListener(OnOutOfMemoryListener listener) {
        this.outOfMemoryListener = listener;
    }

    @Override
    public void setHardCacheCapacity(int capacity) {
        if (ImageLogger.canInfo()) {
            ImageLogger.info(String.format("setHardCacheCapacity (new : %d, old : %d)", capacity, hardCacheCapacity));
        }

        hardCacheCapacity = capacity;
        adjustCacheSize();
    }

    public void setMinimumHardCacheCapacity(int capacity) {
        // Values of 1 or less become 1, e.g. 0 is stored as 1.
        if (capacity <= MIN_CACHE_LIMIT) {
            minimumHardCacheCapacity = MIN_CACHE_LIMIT;
        } else {
            minimumHardCacheCapacity = capacity;
        }
    }

    /**
     * Walks from the eldest entry, releasing releasable ones until the count fits, e.g. 8 entries
     * with capacity 5 release the first three releasable ones; in-use entries are skipped, so the
     * map may stay over capacity.
     */
    void adjustCacheSize() {
        synchronized (hardBitmapCache) {
            if (hardBitmapCache.size() > hardCacheCapacity) {
                if (ImageLogger.canInfo()) {
                    ImageLogger.info("adjust cache size");
                }

                int removeNumber = hardBitmapCache.size();
                final ArrayList<String> removedKeyList = new ArrayList<String>();

                for (Entry<String, SafeBitmap> entry : hardBitmapCache.entrySet()) {
                    if (removeNumber <= hardCacheCapacity) {
                        break;
                    }

                    if (entry.getValue().releaseIfReleasable()) {
                        removedKeyList.add(entry.getKey());
                        removeNumber--;
                    }
                }

                // Removal waits until after the loop because removing from the map while iterating
                // its entrySet would throw ConcurrentModificationException.
                for (String key : removedKeyList) {
                    hardBitmapCache.remove(key);
                }
            }
        }
    }

    @Override
    public String toString() {
        if (!ImageLogger.canInfo()) {
            return ImageMemoryCacherImpl.class.getSimpleName();
        }

        StringBuilder builder = new StringBuilder();

        synchronized (hardBitmapCache) {
            builder.append(String.format("hardCache Size/Capacity : %d/%d, ", hardBitmapCache.size(), hardCacheCapacity));
            builder.append("contents = [");
            for (Entry<String, SafeBitmap> entry : hardBitmapCache.entrySet()) {
                builder.append(entry.getValue() + ", ");
            }
            builder.append("]");
        }

        return builder.toString();
    }

    /**
     * access-order LinkedHashMap 으로 LRU 캐시를 구성한다.
     */
    private void init() {
        // The final true selects access order, so get and put move an entry to the tail and
        // iteration starts at the least recently used one.
        hardBitmapCache = new LinkedHashMap<String, SafeBitmap>(INITIAL_HARD_CACHE_CAPACITY, 0.75f, true);
    }

    boolean containedInMemory(String uri) {
        return hardBitmapCache.containsKey(uri);
    }


    /**
     * 메모리 캐시에 넣는다. 같은 uri 의 기존 비트맵은 릴리즈된다.
     *
     * @param uri
     * @param safeBitmap
     */
    public void addSafeBitmapToCache(String uri, SafeBitmap safeBitmap) {
        // A null SafeBitmap or one whose bitmap is null is ignored and nothing is cached.
        if (safeBitmap == null || safeBitmap.getBitmap() == null) {
            return;
        }

        synchronized (hardBitmapCache) {
            // An earlier entry for the same uri is released and removed first; passing the same
            // instance again releases it and then increases it back.
            SafeBitmap existingCachedSafeBitmap = hardBitmapCache.get(uri);
            if (existingCachedSafeBitmap != null) {
                ImageLogger.warn("* release existing safe bitmap : " + uri);
                existingCachedSafeBitmap.release();
                hardBitmapCache.remove(uri);
            }

            // limit the hard cache to the specified capacity
            if (hardBitmapCache.size() >= hardCacheCapacity) {
                // Makes room before the put; if no entry is releasable nothing is removed and the
                // map grows past capacity.
                removeEldesetEntry();
            }

            if (ImageLogger.canDebug()) {
                ImageLogger.debug("(+) added in memory cache : " + uri);
            }

            // Counts the cache's own hold, balanced by release when the entry is removed or
            // cleared.
            safeBitmap.increase();
            hardBitmapCache.put(uri, safeBitmap);
        }
    }

    /**
     * Uses > rather than >=, so it acts only when already over capacity and frees at most one
     * entry.
     */
    public void removeEldestIfCapacityOver() {
        synchronized (hardBitmapCache) {
            // limit the hard cache to the specified capacity
            if (hardBitmapCache.size() > hardCacheCapacity) {
                removeEldesetEntry();
            }
        }
    }


    public void remove(String uri) {
        synchronized (hardBitmapCache) {
            // Releases only a present entry; for an unknown uri nothing is released and the debug
            // line prints null.
            SafeBitmap safeBitmap = hardBitmapCache.remove(uri);
            if (safeBitmap != null) {
                safeBitmap.release();
            }

            if (ImageLogger.canDebug()) {
                ImageLogger.debug("(-) released in memory cache : " + safeBitmap);
            }
        }
    }

    public synchronized int size() {
        return hardBitmapCache.size();
    }

    /**
     * Takes no lock itself; both callers shown hold the map's lock. Frees the first releasable
     * entry in LRU order and breaks right after removing it, so the iterator never advances over a
     * modified map.
     */
    void removeEldesetEntry() {
        for (Entry<String, SafeBitmap> entry : hardBitmapCache.entrySet()) {
            SafeBitmap candidateBitmap = entry.getValue();
            if (candidateBitmap.releaseIfReleasable()) {
                if (ImageLogger.canDebug()) {
                    ImageLogger.debug("(-) released in memory cache : " + entry.getKey());
                }
                hardBitmapCache.remove(entry.getKey());
                break;
            }
        }

        // If the map is still over the limit, because nothing was releasable or it was over by
        // more than one, the optional listener bean is notified; the container may return null.
        if (hardBitmapCache.size() > hardCacheCapacity) {
            if (ImageLogger.canWarn()) {
                ImageLogger.warn(String.format("* memory capacity over : %d / %d", hardBitmapCache.size(), hardCacheCapacity));
            }

            OnMemoryCapacityOverListener listener = container.getNullableBean(OnMemoryCapacityOverListener.class);
            if (null != listener) {
                listener.onMemoryCapacityOver();
            }
        }
    }

    public SafeBitmap getSafeBitmapFromCache(String uri) {
        synchronized (hardBitmapCache) {
            final SafeBitmap sBitmap = hardBitmapCache.get(uri);

            if (sBitmap != null) {
                // If SafeBitmap of this URI was previously cached... move it
                // to front so it's not
                // the first to be removed when eviction occurs
                hardBitmapCache.remove(uri);

                // The entry was already removed above, so a null bitmap drops it from the cache
                // without a release call and returns null.
                Bitmap bitmap = sBitmap.getBitmap();
                if (bitmap == null) {
                    return null;
                }

                // Each hit adds a hold before the entry is put back at the most recent end.
                sBitmap.increase();
                hardBitmapCache.put(uri, sBitmap);

                if (ImageLogger.canDebug()) {
                    ImageLogger.debug("memory cache hit : " + uri);
                }

                return sBitmap;
            }
        }

        return null;
    }


    /**
     * With initial 10 and minimum 6, successive calls give capacity 9, 8, 7, 6; the next gives 5,
     * below 6, so capacity resets to 10 and the error is rethrown, or the listener is told.
     */
    @Override
    public void handleOutOfMemory(OutOfMemoryError e) {
        if (ImageLogger.canWarn()) {
            ImageLogger.warn(String.format("handleOutOfMemory (hardCacheCapaccity : %d)", hardCacheCapacity));
        }

        MemoryProfileHelper.infoHeapMemoryInfo("handleOutOfMemory");

        // release every releasable bitmap
        clearCache(false);

        // allocated capacity decrease !!
        hardCacheCapacity--;

        if (hardCacheCapacity < minimumHardCacheCapacity) {
            setHardCacheCapacity(initialHardCacheCapacity);

            if (outOfMemoryListener == null) {
                throw new OutOfMemoryError();
            } else {
                this.outOfMemoryListener.onOutOfMemory(e);
            }
        }

        // Reached unless the error was thrown; applies the lowered or reset capacity and evicts
        // any releasable surplus.
        setHardCacheCapacity(hardCacheCapacity);
    }

    @Override
    public void clearCache(boolean forceToRelease) {
        clearCache(forceToRelease, false);
    }

    /**
     *
     * @param forceToRelease : forceToRelease 가 true 인경우, 모든 아이템을 릴리즈합니다. 화면에 출력중인 이미지일 수 도 있습니다.
     * @param clearAll : clearAll 가 true 인경우, 모든 아이템을 날려버립니다.
     */
    public void clearCache(boolean forceToRelease, boolean clearAll) {
        if (ImageLogger.canInfo()) {
            ImageLogger.info(String
                    .format("=== ImageMemoryCacherImpl.clearCache begin (%s, %s) ===", forceToRelease, clearAll));
        }

        synchronized (hardBitmapCache) {
            final ArrayList<String> keys = new ArrayList<String>();

            // forceToRelease skips the releasable check and force-releases each entry; otherwise
            // releasable keys are collected here because the map cannot change mid-iteration.
            for (Entry<String, SafeBitmap> entry : hardBitmapCache.entrySet()) {
                if (forceToRelease) {
                    entry.getValue().forceToRelease();
                } else {
                    if (entry.getValue().releaseIfReleasable()) {
                        keys.add(entry.getKey());
                    } else if (clearAll) {
                        entry.getValue().release();
                    }
                }
            }

            // Either flag empties the whole map; in-use entries under clearAll only drop the cache's
            // own reference.
            if (!forceToRelease && !clearAll) {
                for (String url : keys) {
                    hardBitmapCache.remove(url);
                }
            } else {
                hardBitmapCache.clear();
            }

            if (ImageLogger.canInfo()) {
                ImageLogger.info("=== ImageMemoryCacherImpl.clearCache end ===");
                ImageLogger.info("=== memory cache status after => " + this.toString());
                MemoryProfileHelper.infoHeapMemoryInfo("clearCache");
            }
        }
    }
}
