/*
 * Defines a cache of collage bitmaps keyed by file path: replace and replaceAll load images and
 * report completion through OnLoadListener, getBitmap reads them, and unload and unloadAll release
 * them. ImageItem carries what a load needs: the path, an orientation value and whether the file
 * is loaded raw.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.graphics.Bitmap;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.List;

public interface CollageImageLoaderWithCache {

    public static interface OnLoadListener {
        /**
         * loaded==true if load finished successfully.
         */
        public void onLoaded(boolean loaded);
    }

    public static class ImageItem extends BaseModel {
        public String path;
        public int orientation;
        public boolean isRawImage;

        /**
         * The shorter constructors default orientation to 0 and isRawImage to false.
         */
        public ImageItem(String path) {
            this(path, false, 0);
        }

        public ImageItem(String path, int orientation) {
            this(path, false, orientation);
        }

        public ImageItem(String path, boolean isRawImage) {
            this(path, isRawImage, 0);
        }

        public ImageItem(String path, boolean isRawImage, int orientation) {
            this.path = path;
            this.isRawImage = isRawImage;
            this.orientation = orientation;
        }


    }

    void unload(String path);
    void unloadAll();

    Bitmap getBitmap(String path);
    /**
     * removePath names an entry that is released once cacheItem is available.
     */
    void replace(ImageItem cacheItem, final String removePath, OnLoadListener onLoadListener);
    void replaceAll(List<ImageItem> cacheItemList, OnLoadListener onLoadListener);

}
