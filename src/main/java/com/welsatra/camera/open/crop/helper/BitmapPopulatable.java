/*
 * Supplies padded output bitmaps and shifts paths into their coordinates.
 */
package com.welsatra.camera.open.crop.helper;

import android.graphics.Bitmap;
import android.graphics.Path;

public interface BitmapPopulatable {
    public Bitmap getNewBitmap();
    public void translatePath(Path path);
}
