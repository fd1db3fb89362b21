/*
 * A callback pair for an image load: one call before loading starts and one when it ends.
 */
package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnLoadListener {

    void onPreLoaded(ImageView locker, Bitmap preLoadBitmap);

    void onLoadCompleted(ImageView locker, boolean success, Bitmap loadedImage);
}
