/*
 * An x, y pair of ints with public mutable fields that can travel in a Parcel.
 */
package com.welsatra.common.android.utils.graphics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An integer point that can be kept in a Bundle.
 */
public class Point implements Parcelable {

    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // CREATOR reads the two ints back in this same order, x then y; changing the order on one
        // side only would swap the coordinates.
        out.writeInt(x);
        out.writeInt(y);
    }

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        public Point createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes x.
            return new Point(in.readInt(), in.readInt());
        }

        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
