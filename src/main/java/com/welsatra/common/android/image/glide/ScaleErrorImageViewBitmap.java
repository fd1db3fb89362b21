/*
 * Glide target that draws a loaded Bitmap into an ImageView and, when loading fails, switches the
 * view to a chosen scale type before the error drawable is shown.
 */
package com.welsatra.common.android.image.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class ScaleErrorImageViewBitmap extends ImageViewTarget<Bitmap> {

    ImageView.ScaleType mErrorScaleType;

    public ScaleErrorImageViewBitmap(ImageView view, ImageView.ScaleType errorScaleType) {
        super(view);
        this.mErrorScaleType = errorScaleType;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The scale type is set before the superclass call so that the error drawable it places is
        // laid out with the error scale type.
        getView().setScaleType(mErrorScaleType);
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }

    @NonNull
    public static ScaleErrorImageViewBitmap errorCenter(ImageView view) {
        // CENTER shows the error drawable unscaled in the middle of the view.
        return new ScaleErrorImageViewBitmap(view, ImageView.ScaleType.CENTER);
    }
}
