/*
 * A mutable, serializable width and height pair whose equals and hashCode make it usable as a map
 * key.
 */
package com.linecorp.b612.android.filter.oasis.utils;

/**
 * Width and height in pixels.
 */
public class Size implements java.io.Serializable {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        set(width, height);
    }

    public Size(Size size) {
        set(size.width, size.height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is also false for null, so equals(null) returns false.
        if (!(o instanceof Size)) {
            return false;
        }
        Size other = (Size) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // 1920x1080 hashes to 1920 * 31 + 1080 = 60600; changing width or height after storing a
        // Size as a key breaks lookups.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        // For example "1920x1080".
        return width + "x" + height;
    }
}
