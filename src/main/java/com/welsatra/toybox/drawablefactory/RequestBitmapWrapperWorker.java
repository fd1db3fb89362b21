/*
 * The same three-step contract as RequestBitmapWorker, but on BitmapOptions and BitmapWrapper;
 * getBitmap takes no reusable bitmap here.
 */
package com.welsatra.toybox.drawablefactory;

import android.content.Context;

import com.welsatra.toybox.drawablefactory.util.Size;

/**
 * Like RequestBitmapWorker, for workers that decode through the toybox decoder (BitmapOptions)
 * and return a BitmapWrapper.
 */
public interface RequestBitmapWrapperWorker {

    /**
     * May throw any Exception, like getBitmap below.
     */
    Size getBitmapSize(Context context, String key, Object extra, BitmapOptions options) throws Exception;

    BitmapWrapper getBitmap(Context context, String key, Object extra, BitmapOptions options) throws Exception;

    void cancel(Context context, String key, Object extra);
}
