/*
 * A Parcelable snapshot of a free-draw path, stored as its point list and nine matrix values.
 * These are the same pieces that FreeDrawPathInfo's array-and-list constructor takes when it
 * rebuilds the live path. writeToParcel writes the list and then the array, and readFromParcel
 * reads them back in that order into the existing fields.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;

public class FreeDrawPathInfoSaveInstance implements Parcelable {
    public ArrayList<PointF> pathList = new ArrayList<PointF>();
    public float[] matrixValues = new float[9];

    public FreeDrawPathInfoSaveInstance() {
        super();
    }

    public FreeDrawPathInfoSaveInstance(Parcel source) {
        super();
        readFromParcel(source);
    }

    public FreeDrawPathInfoSaveInstance(ArrayList<PointF> source, Matrix matrix) {
        super();

        // addAll copies the references, so the saved list holds the same PointF objects as the
        // source list.
        this.pathList.addAll(source);
        matrix.getValues(matrixValues);
    }

    //----------------------Parcel-----------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each point is written through its own Parcelable code and read back with PointF.CREATOR.
        dest.writeTypedList(pathList);
        dest.writeFloatArray(matrixValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FreeDrawPathInfoSaveInstance> CREATOR = new Parcelable.Creator<FreeDrawPathInfoSaveInstance>() {
        @Override
        public FreeDrawPathInfoSaveInstance createFromParcel(Parcel in) {
            return new FreeDrawPathInfoSaveInstance(in);
        }

        @Override
        public FreeDrawPathInfoSaveInstance[] newArray(int size) {
            return new FreeDrawPathInfoSaveInstance[size];
        }
    };

    private void readFromParcel(Parcel in) {
        in.readTypedList(pathList, PointF.CREATOR);
        // The stored array must have nine values to match matrixValues, or readFloatArray throws.
        in.readFloatArray(matrixValues);
    }
}
