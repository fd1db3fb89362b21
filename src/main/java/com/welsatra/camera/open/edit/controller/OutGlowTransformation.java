/*
 * A Glide transformation that replaces each loaded bitmap with
 * BitmapUtil.makeOutglowBitmap(source, 2) and wraps the result in a resource tied to Glide's
 * bitmap pool. transform records the requested size, and getId puts that size into the id, so the
 * id reflects the most recent transform call.
 */
package com.welsatra.camera.open.edit.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.welsatra.common.android.utils.util.BitmapUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class OutGlowTransformation implements Transformation<Bitmap> {

    private final BitmapPool bitmapPool;
    private int outHeight;
    private int outWidth;

    public OutGlowTransformation(Context context) {
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        return BitmapResource.obtain(BitmapUtil.makeOutglowBitmap(resource.get(), 2), bitmapPool);
    }

    @Override
    public String getId() {
        // Before any transform call both sizes are 0, so the id reads width=0, height=0.
        return "OutGlowTransformation (width=" + outWidth + ", height=" + outHeight + ")";
    }
}
