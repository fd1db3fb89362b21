/*
 * Glide transformation that ignores the incoming bitmap and returns a freshly drawn date-time
 * stamp image for the given Stamp, optionally passed through the BHST adjustment. The DetailEditor
 * is static and shared by every instance through setDetailEditor; while it is null, or when the
 * properties report no change, the stamp comes back unadjusted. The id joins output size, stamp id
 * and the stamp's date-time property id for Glide caching.
 */
package com.welsatra.camera.open.edit.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.stamp.DateTimeStampMaker;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class DateTimeStampTransformation implements Transformation<Bitmap> {

    private static DetailEditor detailEditor;

    private final DateTimeStampMaker dateTimeStampMaker;
    private final DetailProperties properties;
    private final Stamp stamp;
    private final BitmapPool bitmapPool;

    private int outWidth;
    private int outHeight;

    public DateTimeStampTransformation(Context context, DateTimeStampMaker dateTimeStampMaker, Stamp stamp,
                                       DetailProperties properties) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.dateTimeStampMaker = dateTimeStampMaker;
        this.properties = properties;
        this.stamp = stamp;
    }

    public static void setDetailEditor(DetailEditor detailEditor) {
        DateTimeStampTransformation.detailEditor = detailEditor;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;

        // The resource's own bitmap is not used; the result starts from the maker's rendering of
        // the stamp.
        Bitmap transformed = dateTimeStampMaker.makeDateTimeStampBitmap(stamp);

        // Skipping the adjustment for unchanged properties avoids a 32-bit conversion and a filter
        // pass when the settings are the defaults.
        if (detailEditor != null && properties.isPropertiesChanged()) {
            transformed = detailEditor.runBHSTImmediately(transformed, properties);
        }
        return BitmapResource.obtain(transformed, bitmapPool);
    }

    @Override
    public String getId() {
        // outWidth and outHeight hold the values from the latest transform call and are 0 before
        // the first one.
        return "DateTimeStampTransformation(" +
                "width=" + outWidth +
                ", height=" + outHeight +
                " + stamps= " + stamp.id +
                ", info=" + stamp.getDateTimeProperties().getId() +
                ")";
    }


}
