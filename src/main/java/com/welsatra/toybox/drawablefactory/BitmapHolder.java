/*
 * Keeps a reference-counted BitmapWrapper whose state is guarded by one ReentrantLock. grab() adds
 * a reference and release() drops one. When the count reaches zero, a holder with no factory
 * recycles its bitmap through forceRelease(). A factory-owned holder is kept at one reference, and
 * the package-level forceRelease(boolean, boolean) frees it later, optionally cancelling pending
 * creation and marking it evicted. getBitmapSize() estimates memory, falling back to a recorded
 * width and height at three bytes per pixel.
 */
package com.welsatra.toybox.drawablefactory;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.concurrent.locks.ReentrantLock;

public class BitmapHolder {
    public static final boolean DEFAULT_RECYCLE_ON_RELEASE_BITMAP = true;

    private BitmapWrapper mBitmap;
    private int mWidth;
    private int mHeight;
    private boolean mNeedRecycleOnRelease = true;

    /**
     * Zero or more while live, -1 once released, -2 once evicted; volatile so the unlocked readers
     * below see the latest locked write.
     */
    private volatile int mRefCount;

    private DrawableFactory mFactory = null;
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * Calculate bitmap size.
     */
    @SuppressLint("NewApi")
    public static long calcBitmapSize(BitmapWrapper bitmap) {
        int result;
        // getByteCount() is not available up to API level 11.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            // Example: 400 row bytes times a height of 100 gives 40000 bytes.
            result = bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            result = bitmap.getByteCount();
        }
        // A negative product or byte count is reported as 0.
        return (result < 0) ? 0 : result;
    }

    public BitmapHolder() {
    }

    public BitmapHolder(BitmapWrapper bitmap) {
        mBitmap = bitmap;
    }

    public BitmapHolder(BitmapWrapper bitmap, boolean needRecycle) {
        mNeedRecycleOnRelease = needRecycle;
        mBitmap = bitmap;
    }

    /* package */ BitmapHolder(DrawableFactory factory, boolean needRecycle) {
        mFactory = factory;
        mNeedRecycleOnRelease = needRecycle;
    }

    public void setEnableRecycleOnRelease(boolean v) {
        mNeedRecycleOnRelease = v;
    }


    // Leaves the lock held; the caller must call unlock() from the same thread.
    public BitmapWrapper getBitmapWithLock() {
        // The lock is taken even when null is returned, so unlock() is always required; while it
        // is held, forceRelease() and setBitmap() block and cannot recycle or replace the bitmap.
        mLock.lock();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            return mBitmap;
        }
        return null;
    }

    public void unlock() {
        mLock.unlock();
    }

    public void grab() {
        mLock.lock();
        try {
            // A released holder cannot be revived: grabbing after any negative count throws.
            if (mRefCount < 0) {
                throw new IllegalStateException("Alread released BitmapHolder.");
            } else {
                mRefCount += 1;
            }
        } finally {
            mLock.unlock();
        }
    }

    public int getReferenceCount() {
        return mRefCount;
    }

    public void release() {
        mLock.lock();
        try {
            // Extra release() calls on an unreferenced or released holder do nothing, so the count
            // never goes below zero here and the bitmap is not recycled twice.
            if (mRefCount <= 0)
                return;
            mRefCount -= 1;
            if (mRefCount < 1) {
                if (mFactory != null) {
                    // Holders owned by a factory keep one reference; the factory handles their release.
                    mRefCount = 1;
                } else {
                    // forceRelease() locks again on the same thread, which ReentrantLock permits.
                    forceRelease();
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    public void forceRelease() {
        mLock.lock();
        try {
            if (mNeedRecycleOnRelease && mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            // -1 makes later grab() calls throw and setBitmap() refuse.
            mRefCount = -1;
            mBitmap = null;
        } finally {
            mLock.unlock();
        }
    }

    public boolean setBitmap(BitmapWrapper bitmap) {
        mLock.lock();
        try {
            // After release the given bitmap is neither stored nor recycled, and false is
            // returned.
            if (mRefCount < 0) {
                mBitmap = null;
                return false;
            } else {
                mBitmap = bitmap;
                return true;
            }
        } finally {
            mLock.unlock();
        }
    }

    public void setFactory(DrawableFactory factory) {
        mFactory = factory;
    }

    public DrawableFactory getFactory() {
        return mFactory;
    }

    public boolean isReleased() {
        return mRefCount < 0;
    }

    /* package */ /*
     * Records the size used to estimate memory when the bitmap is missing, temporary or recycled.
     */
    void setBitmapSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Estimated memory size of the held bitmap.
     */
    /* package */ long getBitmapSize() {
        if (mBitmap == null) {
            // Three bytes per pixel from the recorded size; for example, 100 by 50 gives 15000, or
            // 0 if no size was recorded.
            return mWidth * mHeight * 3;
        }
        if (!mBitmap.isTemporary()) {
            if (!mBitmap.isRecycled()) {
                return calcBitmapSize(mBitmap);
            } else {
                throw new IllegalStateException(BitmapHolder.class.getName() + "ABitmap has been recycled. Remove recycle logic on out of DrawableFactory.");
            }
        }
        // && binds tighter than ||, so this reads as (recorded size positive) or recycled. A
        // temporary, unrecycled bitmap with no recorded size falls through to measuring the bitmap
        // itself.
        if ((mWidth > 0) && (mHeight > 0) || mBitmap.isRecycled()) {
            // Temporary bitmap with a recorded size, or already recycled: estimate from the recorded size.
            return mWidth * mHeight * 3;
        } else {
            return calcBitmapSize(mBitmap);
        }
    }

    /* package */
    boolean isNeedRecycleOnRelease() {
        return mNeedRecycleOnRelease;
    }

    /* package */
    void forceRelease(boolean isReleasePendingWork, boolean isEvict) {
        mLock.lock();
        try {
            if (isReleasePendingWork) {
                // Pending creation is cancelled through the factory before the bitmap is recycled,
                // so this path needs a factory set.
                mFactory.cancelCreateBitmap(this, isEvict);
            }
            if (mNeedRecycleOnRelease) {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }

            if (isEvict) {
                // Both -1 and -2 make isReleased() true; only -2 makes isEvicted() true.
                mRefCount = -2;
            } else {
                mRefCount = -1;
            }
            mBitmap = null;
        } finally {
            mLock.unlock();
        }
    }

    /* package */
    boolean isEvicted() {
        return mRefCount == -2;
    }
}
