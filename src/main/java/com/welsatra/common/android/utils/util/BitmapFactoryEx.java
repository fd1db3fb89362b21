/*
 * Mirrors the BitmapFactory decode calls the app uses, one for one, and returns each decoded
 * bitmap after BitmapEx.wrap. Decoding rules, options and the null result on failure come straight
 * from BitmapFactory.
 */
package com.welsatra.common.android.utils.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * BitmapFactory for the app; decoded bitmaps pass through BitmapEx.wrap.
 */
public class BitmapFactoryEx {

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapEx.wrap(BitmapFactory.decodeResource(res, id));
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        return BitmapEx.wrap(BitmapFactory.decodeResource(res, id, opts));
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        // With opts.inJustDecodeBounds set, BitmapFactory fills only opts and returns null, which
        // wrap passes through; the same holds for every overload that takes opts.
        return BitmapEx.wrap(BitmapFactory.decodeStream(is, outPadding, opts));
    }

    public static Bitmap decodeFile(String pathName) {
        return BitmapEx.wrap(BitmapFactory.decodeFile(pathName));
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        return BitmapEx.wrap(BitmapFactory.decodeFile(pathName, opts));
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        // Only length bytes starting at offset are decoded: offset 10 and length 100 read bytes 10
        // to 109 of data.
        return BitmapEx.wrap(BitmapFactory.decodeByteArray(data, offset, length));
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        return BitmapEx.wrap(BitmapFactory.decodeByteArray(data, offset, length, opts));
    }
}
