/*
 * A HandyFilter whose four operations ignore their inputs and return null in place of a bitmap.
 * INSTANCE gives callers one shared object.
 */
package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;

import com.welsatra.camera.open.edit.fx.model.Fx2Model;

public class NullHandyFilterImpl implements HandyFilter {

    public static NullHandyFilterImpl INSTANCE = new NullHandyFilterImpl();

    @Override
    public Bitmap doFilterWithHolder(Bitmap srcBitmap, FilterTypeHolder typeHolder, Fx2Model fx2Model) {
        // In ThumbnailMaker.doFilter a null result re-queues the model while paused. Otherwise the
        // null is cached.
        return null;
    }

    @Override
    public Bitmap adjustBHST(Bitmap bitmap, int brightness, int hue, int saturation, int tmpValue) {
        return null;
    }

    @Override
    public Bitmap adjustBlurAndBrightness(Bitmap originalBitmap2, int blur, int brightness) {
        return null;
    }

    @Override
    public Bitmap doHorizontalFlip(Bitmap originalBitmap) {
        return null;
    }
}
