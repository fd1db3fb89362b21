/*
 * Caches BitmapHolder objects in a size-bounded LRU keyed by string and builds
 * BitmapHolderDrawable instances from them. createDrawable reuses or inserts a holder, reports
 * state through the factory's observer manager, and starts one load task only when it inserted a
 * new holder. updateSize re-accounts an entry whose bitmap or dimensions change, then trims. put
 * grabs each holder and entryRemoved force-releases the one leaving, and the methods that edit the
 * inherited map and size fields do so while holding the cache's monitor.
 */
package com.welsatra.toybox.drawablefactory;

import android.content.Context;
import android.widget.ImageView;

import com.welsatra.toybox.drawablefactory.util.CustomLruCache;

public class BitmapHolderMemCache extends CustomLruCache<String, BitmapHolder> {


    private static final long serialVersionUID = -4701311756055418994L;
    /**
     * Size budget in the units that sizeOf takes from getBitmapSize; 5242880 is 5 × 1024 × 1024.
     */
    public static final long DEFAULT_MAX_MEMORY = 5242880; // 5MB
    public static final float DEFAULT_REUSE_BITMAP_CACHE_RATIO = 0.0f;

    public BitmapHolderMemCache() {
       this(DEFAULT_MAX_MEMORY, DEFAULT_REUSE_BITMAP_CACHE_RATIO);
    }

    public BitmapHolderMemCache(long maxMemory) {
       this(maxMemory, DEFAULT_REUSE_BITMAP_CACHE_RATIO);
    }

    public BitmapHolderMemCache(long maxMemory, float reuseBitmapRatio) {
        super(maxMemory);
    }

    @Override
    public synchronized BitmapHolder put(String key, BitmapHolder value) {
        value.grab();
        return super.put(key, value);
    }

    @Override
    public void evictAll() {
        super.evictAll();
    }

    @Override
    protected final void entryRemoved(boolean evicted, String key, BitmapHolder oldEntry, BitmapHolder newEntry) {
        super.entryRemoved(evicted, key, oldEntry, newEntry);
        oldEntry.forceRelease(true, evicted);
    }

    @Override
    protected final long sizeOf(String key, BitmapHolder value) {
        return value.getBitmapSize();
    }
    /**
     * Removes the entry under key only when oldHolder's reference count is exactly 1, checked
     * under both the cache monitor and the holder's lock; otherwise, or on null arguments, returns
     * null. Map and size are edited directly, and entryRemoved runs with evicted false only after
     * both locks are released.
     */
    final BitmapHolder removeIfHolderIsAlone(String key, BitmapHolder oldHolder) {
        if (key == null || oldHolder == null) {
            return null;
        }
        BitmapHolder oldValue;
        synchronized (this) {
            // Called for its lock only; the returned wrapper is ignored, and the finally block
            // pairs it with unlock even on the early return.
            oldHolder.getBitmapWithLock();
            try {
                if (oldHolder.getReferenceCount() != 1) {
                    return null;
                }

                oldValue = map.remove(key);
                if (oldValue != null) {
                    size -= safeSizeOf(key, oldValue);
                }
            } finally {
                oldHolder.unlock();
            }
        }
        if (oldValue != null) {
            entryRemoved(false, key, oldValue, null);
        }
        return oldValue;
    }

    /**
     * Swaps in a new bitmap and re-accounts the entry: old size out, setBitmap, new size in, then
     * trimToSize, which may evict this or other entries. For example, a change from 1000 to 3000
     * raises size by 2000 before trimming. If setBitmap fails, the passed wrapper is recycled when
     * the holder recycles on release, and false is returned.
     */
    final synchronized boolean updateSize(String key, BitmapHolder holder, BitmapWrapper oldWrapper) {
        if (!isExist(key)) {
            return false;
        }

        long oldSize = sizeOf(key, holder);
        size -= oldSize;

        boolean success = holder.setBitmap(oldWrapper);
        if (!success) {
            if (holder.isNeedRecycleOnRelease() && oldWrapper != null) {
                oldWrapper.recycle();
            }
            return false;
        }

        long newSize= sizeOf(key, holder);
        size += newSize;

        trimToSize(maxSize);

        return true;
    }

    /**
     * Like the wrapper variant but changes only the recorded dimensions; subtracting before
     * setBitmapSize keeps size equal to the sum of sizeOf over the entries.
     */
    final synchronized boolean updateSize(String key, BitmapHolder holder, int width, int height) {
        if (!isExist(key)) {
            return false;
        }
        long oldSize= sizeOf(key, holder);
        size-= oldSize;
        holder.setBitmapSize(width, height);
        long newSize= sizeOf(key, holder);
        size+=newSize;
        trimToSize(maxSize);
        return true;
    }

    /**
     * Joins requests for one key: the first miss creates and inserts a holder and starts one task,
     * while a later request that finds the holder with no bitmap or a temporary one only registers
     * its drawable as an observer.
     */
    final synchronized BitmapHolderDrawable createDrawable(Context context, ImageView view, DrawableFactory drawableFactory,
                                                       String key, Object param, BitmapOptions options, BitmapStatusListener listener) throws Exception {
        BitmapHolder holder = null;
        boolean callTask = false;
        try {
            holder = get(key);
            if (holder == null) {
                holder = new BitmapHolder(drawableFactory, drawableFactory.mNeedRecycleOnRelease);
                put(key, holder);
                callTask = true;
            }
        } catch (Exception e) {
            if (holder == null) {
                holder = new BitmapHolder(drawableFactory, drawableFactory.mNeedRecycleOnRelease);
            }
            BitmapHolderDrawable drawable = drawableFactory.mDrawableCreator.createDrawable(context, key, param, holder, listener);
            drawable.setKey(key);
            if (view != null) {
                view.setImageDrawable(drawable);
                drawable.setCallbackForLowVersion(view);
            }
            drawableFactory.mObserverManager.notifyFailOnPrepare(drawableFactory, drawable, e, listener);
            return drawable;
        }

        BitmapWrapper wrapper;
        BitmapHolderDrawable drawable = drawableFactory.mDrawableCreator.createDrawable(context, key, param, holder, listener);
        drawable.setKey(key);
        if (view != null) {
            view.setImageDrawable(drawable);
            drawable.setCallbackForLowVersion(view);
        }
        // The holder lock spans the bitmap check and the observer registration, and the task
        // starts only after unlock, so notifications for this holder find the drawable already
        // registered.
        wrapper = holder.getBitmapWithLock();
        if (wrapper == null || wrapper.isTemporary()) {//需要Task来下载或者创建Bitmap
            drawableFactory.mObserverManager.addAndNotifyPrepare(drawableFactory, holder, drawable);
        } else {//直接更新drawable状态
            drawableFactory.mObserverManager.notifyCompleteFromMemoryCache(drawableFactory, drawable, listener);
        }
        holder.unlock();

        if (callTask) {
            drawableFactory.mTaskManager.excute(context, key, param, holder, options, drawableFactory.mNeedRecycleOnRelease);
        }
        return drawable;
    }

    /**
     * Returns a drawable only when key is cached and its holder has a bitmap, temporary or not. It
     * binds no view, passes a null listener and sends no notifications.
     */
    final synchronized BitmapHolderDrawable createDrawableIfExist(DrawableFactory drawableFactory, Context context, String key, Object param) {
        BitmapHolder holder = this.get(key);
        if (holder == null) {
            return null;
        }

        BitmapHolderDrawable drawable = null;
        BitmapWrapper wrapper = holder.getBitmapWithLock();
        if (wrapper != null) {
            drawable = drawableFactory.mDrawableCreator.createDrawable(context, key, param, holder, null);
            drawable.setKey(key);
        }
        holder.unlock();
        return drawable;
    }
}
