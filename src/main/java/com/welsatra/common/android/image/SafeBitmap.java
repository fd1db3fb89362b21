/*
 * Wraps a Bitmap with a manual reference count, so several holders can share it and only the last
 * release drops the bitmap. Constructing with a live bitmap starts the count at one. increase adds
 * a holder, and release subtracts one and clears the field once the count reaches zero. When
 * debugSafeBitmap is on, live instances are also tracked in a static set, so
 * getRemainedInMemoryStr can list those never released.
 */
package com.welsatra.common.android.image;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class SafeBitmap {
    private Bitmap bitmap;
    /**
     * Counts holders; release treats any value at or below zero as fully released.
     */
    private volatile int referenceCount = 0;
    public final String uri;
    private static boolean debugSafeBitmap = false;

    /**
     * Used as a concurrent set of unreleased instances; it is filled only while debugSafeBitmap is
     * true.
     */
    static ConcurrentHashMap<SafeBitmap, Boolean> remainedInMemory = new ConcurrentHashMap<SafeBitmap, Boolean>();

    public static void setDebugSafeBitmap(boolean debugSafeBitmap) {
        SafeBitmap.debugSafeBitmap = debugSafeBitmap;
    }

    public SafeBitmap() {
        this(null);
    }

    public SafeBitmap(String uri) {
        this(null, uri);
    }

    public SafeBitmap(Bitmap bitmap, String uri) {
        this.bitmap = bitmap;
        this.uri = uri;

        // A null or already recycled bitmap leaves the count at zero and the instance untracked.
        if (bitmap != null && !bitmap.isRecycled()) {
            increase();
            addRemainedInMemorySet(this);

            MemoryProfileHelper.debugNativeHeapMemoryInfo(String.format("* bitmap.created (%s) *", uri));
        }
    }

    public SafeBitmap copy(String newUri) {
        Bitmap bitmap = getBitmap();

        if (bitmap == null) {
            ImageLogger.warn("copy empty bitmap");
            return new SafeBitmap(newUri);
        }

        Bitmap.Config config = bitmap.getConfig();
        // A bitmap whose getConfig returns null is copied as ARGB_8888; the mutable copy goes into
        // a new wrapper with its own count.
        Bitmap newBitmap = bitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, true);

        return new SafeBitmap(newBitmap, newUri);
    }

    synchronized public Bitmap getBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        return bitmap;
    }

    public int getWidth() {
        Bitmap bitmap = getBitmap();

        if (bitmap == null) {
            return 0;
        }

        return bitmap.getWidth();
    }

    public int getHeight() {
        Bitmap bitmap = getBitmap();

        if (bitmap == null) {
            return 0;
        }

        return bitmap.getHeight();
    }

    @Override
    synchronized public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("{");
        sb.append(toBitmapString());
        sb.append(", uri:'").append(uri).append("'");
        sb.append(", rc:").append(referenceCount);
        sb.append("}");
        return sb.toString();
    }

    synchronized public String toBitmapString() {
        if (bitmap == null) {
            return "";
        }

        if (bitmap.isRecycled()) {
            return "* recycled *";
        }

        return "size : " + "'" + bitmap.getHeight() + "x" + bitmap.getWidth() + "'";
    }

    synchronized public void increase() {
        ++referenceCount;

        if (ImageLogger.canDebug()) {
            ImageLogger.debug(String.format("** increase bitmap (%s, %d) **", uri, referenceCount));
        }
    }

    synchronized public boolean release() {
        // Releasing an empty wrapper reports success without touching the count.
        if (bitmap == null) {
            return true;
        }

        --referenceCount;

        if (ImageLogger.canDebug()) {
            ImageLogger.debug(String.format("** release bitmap (%s, %d) **", uri, referenceCount));
        }

        // For example, after construction and one increase the count is 2: the first release
        // leaves 1 and returns false, and the second reaches 0 and drops the bitmap.
        if (referenceCount > 0) {
            return false;
        }

        if (bitmap != null) {
            removeRemainedInMemorySet(this);

            if (ImageLogger.canDebug()) {
                MemoryProfileHelper.debugNativeHeapMemoryInfo(String.format("* bitmap.recycled (%s) *", uri));
            }
        } else {
            removeRemainedInMemorySet(this);
        }

        // Only the reference is dropped; the bitmap object itself is not recycled here.
        bitmap = null;
        return true;
    }

    /**
     * Unlike release, this discards the bitmap and zeroes the count however many holders remain.
     */
    synchronized public void clear() {
        bitmap = null;
        referenceCount = 0;
        removeRemainedInMemorySet(this);
    }

    // releases repeatedly until the reference count drops to zero
    synchronized public void forceToRelease() {
        // Each call lowers the count, and the first call that brings it to zero or below returns
        // true and ends the loop.
        while (!release()) {
        }
    }

    synchronized public boolean releaseIfReleasable() {
        if (bitmap == null) {
            return true;
        }

        // Refuses while another holder exists; with a count of one or less it delegates to
        // release.
        if (referenceCount > 1) {
            if (ImageLogger.canDebug()) {
                ImageLogger.debug("* can not release : " + this);
            }
            return false;
        } else {
            return release();
        }
    }

    public static String getRemainedInMemoryStr() {
        // Returns an empty string when debug tracking is off, since the set is not maintained
        // then.
        if (!debugSafeBitmap) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append(String.format("bitmap (not released) size  = %d, ", remainedInMemory.size()));
        sb.append("contents = [");

        for (SafeBitmap key : remainedInMemory.keySet()) {
            sb.append(key + ", ");
        }

        sb.append("]");
        return sb.toString();
    }

    public static void clearSafeBitmapSet() {
        remainedInMemory.clear();
    }

    static void removeRemainedInMemorySet(SafeBitmap safeBitmap) {
        if (!debugSafeBitmap) {
            return;
        }
        ImageLogger.debug("removeRemainedInMemorySet : " + safeBitmap.toString());
        remainedInMemory.remove(safeBitmap);
    }

    static void addRemainedInMemorySet(SafeBitmap safeBitmap) {
        if (!debugSafeBitmap) {
            return;
        }
        ImageLogger.debug("addRemainedInMemorySet : " + safeBitmap.toString());
        remainedInMemory.put(safeBitmap, true);
    }

    public static Bitmap getBitmapSafely(SafeBitmap safeBitmap) {
        if (safeBitmap == null) {
            return null;
        }

        Bitmap bitmap = safeBitmap.getBitmap();
        // getBitmap already filters out recycled bitmaps, so this mainly adds the null check on
        // the wrapper itself.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        return bitmap;
    }

    /**
     * Replaces the bitmap without changing the count or the debug set.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
