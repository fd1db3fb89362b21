/*
 * A Parcelable snapshot of one free-draw point and nine matrix values, to match the
 * PointF-and-array constructor of FreeDrawPointInfo. The point is written as a nested Parcelable
 * before the array, and reading follows the same order.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.graphics.PointF;

public class FreeDrawPointInfoSaveInstance implements Parcelable {
    public PointF point = new PointF();
    public float[] matrixValues = new float[9];

    public FreeDrawPointInfoSaveInstance() {
        super();
    }

    public FreeDrawPointInfoSaveInstance(Parcel source) {
        super();

        readFromParcel(source);
    }

    public FreeDrawPointInfoSaveInstance(PointF point, Matrix matrix) {
        super();

        // point.set is applied to this object's own PointF instead of keeping the argument.
        this.point.set(point);
        matrix.getValues(matrixValues);
    }

    //----------------------Parcel-----------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed on to the point's own write.
        dest.writeParcelable(point,flags);
        dest.writeFloatArray(matrixValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FreeDrawPointInfoSaveInstance> CREATOR = new Parcelable.Creator<FreeDrawPointInfoSaveInstance>() {
        @Override
        public FreeDrawPointInfoSaveInstance createFromParcel(Parcel in) {
            return new FreeDrawPointInfoSaveInstance(in);
        }

        @Override
        public FreeDrawPointInfoSaveInstance[] newArray(int size) {
            return new FreeDrawPointInfoSaveInstance[size];
        }
    };

    private void readFromParcel(Parcel in) {
        // Replaces the field with the object read from the Parcel, so the PointF made by the
        // initializer is discarded.
        point = in.readParcelable(PointF.class.getClassLoader());
        // Requires a stored array length of nine, matching matrixValues.
        in.readFloatArray(matrixValues);
    }
}
