/*
 * Holds a path with an integer width and height, copying the path it is given; isValidItem reports
 * whether the item is usable.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Path;

public class ShapeCropPathItem {
    public Path path;
    public int width = 0;
    public int height = 0;

    public ShapeCropPathItem() {}

    public ShapeCropPathItem(Path svgPath, int width, int height) {
        this.path = new Path(svgPath);
        this.width = width;
        this.height = height;

    }

    /**
     * Needs a non-null, non-empty path and both sizes above zero, so an item from the no-argument
     * constructor is never valid.
     */
    public boolean isValidItem() {
        return (path != null) && (path.isEmpty() == false)
                && (width > 0) && (height > 0);
    }
}
