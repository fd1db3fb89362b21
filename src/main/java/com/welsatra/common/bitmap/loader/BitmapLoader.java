/*
 * Static helpers that save a Bitmap to a path and load one back, delegating both to RawImageUtils.
 */
package com.welsatra.common.bitmap.loader;

import android.graphics.Bitmap;

import com.welsatra.common.android.image.RawImageUtils;
import com.welsatra.common.android.utils.util.BitmapEx;

import jp.naver.android.commons.lang.LogObject;

public class BitmapLoader {

    protected static final LogObject LOG = new LogObject("njapp_native");

    public static boolean saveBitmap(Bitmap source, String path) {
        // RawImageUtils takes the path first, the reverse of this method's parameters.
        return RawImageUtils.saveBitmap(path, source);
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapEx.wrap(RawImageUtils.loadBitmapSafely(path));
    }
}
