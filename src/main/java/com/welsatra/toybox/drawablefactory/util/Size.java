/*
 * An immutable pair of pixel dimensions.
 */
package com.welsatra.toybox.drawablefactory.util;

/**
 * Width and height of a bitmap in pixels.
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // Prints as width x height, e.g. 640x480.
        return width + "x" + height;
    }
}
