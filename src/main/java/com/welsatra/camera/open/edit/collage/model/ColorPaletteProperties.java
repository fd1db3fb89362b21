/*
 * Describes one palette entry as a type, an optional colour and two drawable resource ids, with
 * value equality and a Parcel round trip.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorPaletteProperties implements Parcelable {
    public ColorPaletteType.Type type;
    public Integer color;
    public int thumbResourceId;
    public int patternResourceId;

    public ColorPaletteProperties(ColorPaletteType.Type type, Integer color, int thumbResourceId, int patternResourceId) {
        this.type = type;
        this.color = color;
        this.thumbResourceId = thumbResourceId;
        this.patternResourceId = patternResourceId;
    }

    /**
     * With a null source, every field keeps its default: null type and colour, zero ids.
     */
    public ColorPaletteProperties(ColorPaletteProperties other) {
        if (other == null) {
            return;
        }
        this.type = other.type;
        this.color = other.color;
        this.thumbResourceId = other.thumbResourceId;
        this.patternResourceId = other.patternResourceId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ColorPaletteProperties)) {
            return false;
        }
        // Compares all four fields; colours go through colorEquals rather than ==.
        ColorPaletteProperties rhs = (ColorPaletteProperties) o;
        return type == rhs.type && colorEquals(color, rhs.color) && patternResourceId == rhs.patternResourceId && thumbResourceId == rhs.thumbResourceId;
    }

    /**
     * Compares by int value and handles null: two separate Integer objects holding the same number
     * are equal, two nulls are equal, and null against a number is not.
     */
    private boolean colorEquals(Integer lhs, Integer rhs) {
        if (lhs == null && rhs == null) {
            return true;
        }
        if (lhs == null || rhs == null) {
            return false;
        }

        return lhs.intValue() == rhs.intValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor. type is written as its ordinal, so adding
        // or reordering Type constants changes what old parcels decode to; color uses the
        // serializable path, which also carries null.
        dest.writeInt(type.ordinal());
        dest.writeSerializable(color);
        dest.writeInt(thumbResourceId);
        dest.writeInt(patternResourceId);
    }

    public static final Parcelable.Creator<ColorPaletteProperties> CREATOR
            = new Parcelable.Creator<ColorPaletteProperties>() {
        public ColorPaletteProperties createFromParcel(Parcel in) {
            return new ColorPaletteProperties(in);
        }

        public ColorPaletteProperties[] newArray(int size) {
            return new ColorPaletteProperties[size];
        }
    };

    private ColorPaletteProperties(Parcel in) {
        type = ColorPaletteType.Type.values()[in.readInt()];
        color = (Integer) in.readSerializable();
        thumbResourceId = in.readInt();
        patternResourceId = in.readInt();
    }
}
