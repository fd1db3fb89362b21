/*
 * Mutable integer width and height pair. It can be built from ints, truncated floats, another
 * Size, a View's current dimensions or a Parcel, and it is written back as width then height. Each
 * route goes through set, which copies the values, so a copied Size shares no state with its
 * source. get gives a 0x0 Size when the bitmap is unavailable, and isEmpty reports that as empty.
 */
package com.welsatra.camera.open.edit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.welsatra.common.android.image.SafeBitmap;

import java.io.Serializable;
import java.util.Locale;

public class Size implements Serializable, Parcelable {
    private static final long serialVersionUID = -6389511851413301679L;
    public int width;
    public int height;

    public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel source) {
           return new Size(source);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };

    public Size() {

    }

    public Size(int w, int h) {
        set(w, h);
    }

    /**
     * The casts truncate toward zero, so 2.9f by -1.7f becomes 2 by -1.
     */
    public Size(float w, float h) {
        set((int) w, (int) h);
    }

    public Size(Size size) {
        set(size.width, size.height);
    }

    public Size(View v) {
        set(v.getWidth(), v.getHeight());
    }

    /**
     * Reads width before height, the same order writeToParcel writes them.
     */
    public Size(Parcel parcel) {
        width = parcel.readInt();
        height = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public void set(Size size) {
        set(size.width, size.height);
    }

    public void set(int w, int h) {
        width = w;
        height = h;
    }

    public boolean isEmpty() {
        // True if either side is zero, for example 100x0. Negative sizes do not count as empty.
        return (width == 0 || height == 0);
    }

    public int max() {
        return Math.max(width, height);
    }

    public int min() {
        return Math.min(width, height);
    }

    public static Size get(SafeBitmap bm) {
        Size size = new Size();
        // Checks the bitmap through getBitmapSafely before reading its dimensions. When that
        // yields null, the caller gets a 0x0 Size, not null.
        if (SafeBitmap.getBitmapSafely(bm) == null) {
            return size;
        }

        size.set(bm.getWidth(), bm.getHeight());
        return size;
    }

    @Override
    public String toString() {
        // Locale.US keeps the numbers in ASCII digits on any device locale.
        return String.format(Locale.US, "%s, width:%d, height:%d ",
            super.toString(),
            width,
            height);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof Size)) {
            return false;
        }

        Size size = (Size) o;

        return (this.width == size.width && this.height == size.height);
    }
}
