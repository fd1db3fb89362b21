/*
 * A contract for the code that produces bitmaps by key, in three steps. It covers a size query on
 * decode options, the decode itself with an optional bitmap to reuse, and a cancel notice.
 */
package com.welsatra.toybox.drawablefactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatra.toybox.drawablefactory.util.Size;

/**
 * Supplies the bitmap for a key, on a factory thread. getBitmapSize is called first with
 * inJustDecodeBounds set so the cache can reserve the size; it may return null when the size is
 * not known.
 */
public interface RequestBitmapWorker {

    /**
     * Any Exception may escape either query method, so a caller has to catch broadly around both.
     */
    Size getBitmapSize(Context context, String key, Object extra, BitmapFactory.Options options) throws Exception;

    /**
     * @param reusableBitmap a bitmap the worker may decode into, or null
     */
    Bitmap getBitmap(Context context, String key, Object extra, BitmapFactory.Options options, Bitmap reusableBitmap) throws Exception;

    /**
     * The request for key was cancelled; a worker that is downloading may stop.
     */
    void cancel(Context context, String key, Object extra);
}
