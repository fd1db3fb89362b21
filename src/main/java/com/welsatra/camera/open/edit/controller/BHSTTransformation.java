/*
 * Glide bitmap transformation that runs the shared DetailEditor's brightness, hue, saturation and
 * transparency adjustment over each loaded bitmap with one fixed DetailProperties. The editor is
 * static, so setDetailEditor must be called before Glide runs transform; while it is null the
 * bitmap passes through unadjusted. The id joins the last output size with the properties' id, so
 * Glide keys cached results by these settings.
 */
package com.welsatra.camera.open.edit.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.welsatra.camera.open.edit.model.DetailProperties;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class BHSTTransformation implements Transformation<Bitmap> {

    /**
     * Static, so one editor serves every instance; it is assigned through setDetailEditor.
     */
    private static DetailEditor detailEditor;

    private final DetailProperties properties;
    private final BitmapPool bitmapPool;

    private int outWidth;
    private int outHeight;

    public BHSTTransformation(Context context, DetailProperties properties) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.properties = properties;
        BHSTTransformation.detailEditor = detailEditor;
    }

    public static void setDetailEditor(DetailEditor detailEditor) {
        BHSTTransformation.detailEditor = detailEditor;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;

        // Read once into a local so the null check and the call below see the same reference even
        // if setDetailEditor runs in between.
        DetailEditor editor = detailEditor;
        if (editor == null) {
            // editor가 없으면 원본을 그대로 반환한다.
            return BitmapResource.obtain(resource.get(), bitmapPool);
        }

        Bitmap transformed = editor.runBHSTImmediately(resource.get(), properties);
        return BitmapResource.obtain(transformed, bitmapPool);
    }

    @Override
    public String getId() {
        return "BHSTTransformation(" +
                "width=" + outWidth +
                ", height=" + outHeight +
                ", BSHT=" + properties.getId() +
                ")";
    }

}
