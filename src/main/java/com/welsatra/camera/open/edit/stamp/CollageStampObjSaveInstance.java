/*
 * Keeps a collage stamp's state in Parcelable form so it can be saved and rebuilt. It holds the
 * image path, the edit and border params, a creation time, and the stamp's 3x3 matrix flattened
 * into nine floats. writeToParcel and the private Parcel constructor must read and write the
 * fields in the same order.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;

public class CollageStampObjSaveInstance implements Parcelable {
    public long generatedTime = 0;

    public String imageFilePath;
    public float[] stampMatrixValue = new float[9];
    public PhotoStampEditParam photoStampEditParam;
    public BorderParam borderParam;

    /**
     * stampName is stored as imageFilePath. The matrix's nine values are copied, so later changes
     * to the passed Matrix do not affect this instance.
     */
    public CollageStampObjSaveInstance(long generatedTime, String stampName, String previewBorderName,
            PhotoStampEditParam photoStampEditParam, BorderParam borderParam, Matrix stampMatrix) {
        this.generatedTime = generatedTime;
        this.imageFilePath = stampName;
        this.photoStampEditParam = photoStampEditParam;
        this.borderParam = borderParam;
        stampMatrix.getValues(stampMatrixValue);
    }

    /**
     * Fields are read in the same order as writeToParcel. readFloatArray fills the existing
     * nine-element array, so the written array length must match.
     */
    private CollageStampObjSaveInstance(Parcel in) {
        generatedTime = in.readLong();
        imageFilePath = in.readString();
        photoStampEditParam = in.readParcelable(PhotoStampEditParam.class.getClassLoader());
        borderParam = in.readParcelable(BorderParam.class.getClassLoader());
        in.readFloatArray(stampMatrixValue);
    }


    /**
     * Each call builds a new Matrix from the stored values, so callers can modify the result
     * freely.
     */
    public Matrix getStampMatrix() {
        Matrix result = new Matrix();
        result.setValues(stampMatrixValue);
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The Parcelable framework uses this to rebuild instances and arrays.
     */
    public static final Creator<CollageStampObjSaveInstance> CREATOR
        = new Creator<CollageStampObjSaveInstance>() {
        @Override
        public CollageStampObjSaveInstance createFromParcel(Parcel parcel) {
            return new CollageStampObjSaveInstance(parcel);
        }

        @Override
        public CollageStampObjSaveInstance[] newArray(int size) {
            return new CollageStampObjSaveInstance[size];
        }
    };


    /**
     * The write order here defines the read order the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(generatedTime);
        parcel.writeString(imageFilePath);
        parcel.writeParcelable(photoStampEditParam, flags);
        parcel.writeParcelable(borderParam, flags);
        parcel.writeFloatArray(stampMatrixValue);
    }
}
