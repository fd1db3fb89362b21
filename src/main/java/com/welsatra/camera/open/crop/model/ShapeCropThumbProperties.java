/*
 * Fixed list of the thumbnails offered for shape cropping, each pairing a shape name with its icon
 * drawable.
 */
package com.welsatra.camera.open.crop.model;

import com.welsatra.camera.open.R;

/**
 * The shapes offered in the shape crop list, by their names in the raw shape resource. The first
 * entry is the plain rectangle, which has no path.
 */
public class ShapeCropThumbProperties {
    /**
     * Every entry after the first shares one icon drawable.
     */
    public static final ShapeCropThumbItem[] THUMB_ITEMS = {
            new ShapeCropThumbItem("camera_crop_shape01_01", R.drawable.crop_icon_ratio1_skin_flat),
            new ShapeCropThumbItem("camera_crop_shape02_01", R.drawable.crop_border00_skin_flat),
            new ShapeCropThumbItem("camera_crop_shape03_01", R.drawable.crop_border00_skin_flat),
            new ShapeCropThumbItem("camera_crop_shape04_01", R.drawable.crop_border00_skin_flat),
            new ShapeCropThumbItem("camera_crop_shape11_01", R.drawable.crop_border00_skin_flat),
            new ShapeCropThumbItem("camera_crop_shape14_01", R.drawable.crop_border00_skin_flat),
    };
}
