/*
 * Holds the geometry of a blur effect and which blur type is active. A circle blur is a centre
 * point and a radius, and a linear blur is three points (centre, top, bottom) in the same
 * fractional units as the defaults (0.5, 0.25, 0.75). The copy constructor copies values into
 * freshly built points, so the two models never share PointF objects. equals compares only the
 * geometry of the current type. Parcel writing and reading use one fixed field order.
 */
package com.welsatra.camera.open.edit.fx.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.android.common.image.filter.BlurType;

public class BlurModel implements Parcelable {

    public static final int INDEX_CENTER = 0;
    public static final int INDEX_TOP = 1;
    public static final int INDEX_BOTTOM = 2;

    /**
     * Starting values for the linear band's top and bottom y and the circle radius, used by the
     * no-argument constructor.
     */
    private static float INIT_TOP = 0.25f;
    private static float INIT_BOTTOM = 0.75f;
    private static float INIT_RADIUS = 0.4f;

    public PointF centerForCircle = new PointF();
    /**
     * Slots are addressed with INDEX_CENTER, INDEX_TOP and INDEX_BOTTOM, so all three must stay
     * filled.
     */
    public PointF[] pointsForRect = new PointF[3];
    public float radiusForCircle;

    private BlurType type;

    public BlurModel() {
        type = BlurType.OFF;
        centerForCircle = new PointF(0.5f, 0.5f);
        radiusForCircle = INIT_RADIUS;

        pointsForRect[INDEX_CENTER] = new PointF(0.5f, 0.5f);
        pointsForRect[INDEX_TOP] = new PointF(0.5f, INIT_TOP);
        pointsForRect[INDEX_BOTTOM] = new PointF(0.5f, INIT_BOTTOM);
    }

    public BlurModel(final BlurModel other) {
        // this() runs first so every PointF exists before set() copies into it; the array slots
        // would otherwise be null.
        this();

        setType(other.getType());

        radiusForCircle = other.radiusForCircle;
        centerForCircle.set(other.centerForCircle);
        pointsForRect[INDEX_CENTER].set(other.pointsForRect[INDEX_CENTER]);
        pointsForRect[INDEX_TOP].set(other.pointsForRect[INDEX_TOP]);
        pointsForRect[INDEX_BOTTOM].set(other.pointsForRect[INDEX_BOTTOM]);
    }

    private boolean isEqualsPointF(PointF p1, PointF p2) {
        return p1.x == p2.x && p1.y == p2.y;
    }

    /**
     * CIRCLE counts as set while the radius is nonzero, and LINEAR while the centre and bottom
     * points differ; OFF is never set. With the defaults both are true: radius 0.4, and centre y
     * 0.5 against bottom y 0.75.
     */
    public boolean hasPreviousValue(BlurType type) {
        boolean result = false;

        switch (type) {
            case OFF:
                result = false;
                break;
            case CIRCLE:
                result = radiusForCircle != 0f;
                break;
            case LINEAR:
                result = !isEqualsPointF(pointsForRect[INDEX_CENTER],
                        pointsForRect[INDEX_BOTTOM]);
                break;
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        // instanceof is already false for null, so either test alone rejects null.
        if (null == o || !(o instanceof BlurModel)) {
            return false;
        }

        BlurModel obj = (BlurModel) o;

        if (getType() != obj.getType()) {
            return false;
        }

        // Types are equal here, so both are null; returning early keeps the switch below from
        // running on a null enum.
        if (null == getType()) {
            return true;
        }

        // OFF reaches default and returns true, so two OFF models are equal whatever their stored
        // geometry.
        switch (getType()) {
            case CIRCLE:
                result = radiusForCircle == obj.radiusForCircle &&
                        isEqualsPointF(centerForCircle, obj.centerForCircle);
                break;

            case LINEAR:
                return isEqualsPointF(pointsForRect[INDEX_CENTER],
                        obj.pointsForRect[INDEX_CENTER])
                        && isEqualsPointF(pointsForRect[INDEX_TOP],
                        obj.pointsForRect[INDEX_TOP])
                        && isEqualsPointF(pointsForRect[INDEX_BOTTOM],
                        obj.pointsForRect[INDEX_BOTTOM]);

            default:
                return true;
        }

        return result;
    }

    public BlurType getType() {
        return type;
    }

    public void setType(BlurType type) {
        this.type = type;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: centre, three rect points, type
     * ordinal, radius; changing one order without the other corrupts the result.
     */
    protected BlurModel(Parcel in) {
        centerForCircle = in.readParcelable(PointF.class.getClassLoader());
        pointsForRect = new PointF[3];
        pointsForRect[0] = in.readParcelable(PointF.class.getClassLoader());
        pointsForRect[1] = in.readParcelable(PointF.class.getClassLoader());
        pointsForRect[2] = in.readParcelable(PointF.class.getClassLoader());
        int tmpType = in.readInt();
        // -1 restores a null type; any other value is an ordinal, so the BlurType constant order
        // must be the same when writing and reading.
        type = tmpType == -1 ? null : BlurType.values()[tmpType];
        radiusForCircle = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(centerForCircle, 0);
        dest.writeParcelable(pointsForRect[0], 0);
        dest.writeParcelable(pointsForRect[1], 0);
        dest.writeParcelable(pointsForRect[2], 0);
        // Writes -1 as the marker for a null type.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeFloat(radiusForCircle);
    }

    public static final Creator<BlurModel> CREATOR = new Creator<BlurModel>() {
        @Override
        public BlurModel createFromParcel(Parcel in) {
            return new BlurModel(in);
        }

        @Override
        public BlurModel[] newArray(int size) {
            return new BlurModel[size];
        }
    };
}
