/*
 * Applies the same error scale-type switch as the Bitmap target, but to Glide's drawable target,
 * so success handling stays with the Glide superclass.
 */
package com.welsatra.common.android.image.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class ScaleErrorImageViewTarget extends GlideDrawableImageViewTarget {

    ImageView.ScaleType mErrorScaleType;

    public ScaleErrorImageViewTarget(ImageView view, ImageView.ScaleType errorScaleType) {
        super(view);
        this.mErrorScaleType = errorScaleType;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The scale type must be set before the superclass call places the error drawable, or it
        // would be laid out with the view's current scale type.
        getView().setScaleType(mErrorScaleType);
        super.onLoadFailed(e, errorDrawable);
    }

    @NonNull
    public static ScaleErrorImageViewTarget errorCenter(ImageView view) {
        return new ScaleErrorImageViewTarget(view, ImageView.ScaleType.CENTER);
    }
}
