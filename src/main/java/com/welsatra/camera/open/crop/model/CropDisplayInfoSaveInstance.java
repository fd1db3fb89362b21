/*
 * Flattens crop display state into a Parcelable form. Four matrices are stored as nine-float
 * arrays, along with a name, a crop rectangle, an absolute rotation angle and two flip flags. The
 * constructors fill the preallocated arrays in place with Matrix.getValues.
 * ShapeCropDisplayInfo.build turns the arrays back into Matrix objects. Saving and restoring
 * depend on writeToParcel and readFromParcel handling fields in one fixed order.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class CropDisplayInfoSaveInstance implements Parcelable {
    public String name;
    /**
     * Every array is allocated with nine slots, which is the length both getValues and the Parcel
     * read expect.
     */
    public float[] viewBaseMatrixValues = new float[9];
    public float[] viewSuppMatrixValues = new float[9];
    public float[] mainMatrixValues = new float[9];
    public float[] drawMatrixValues = new float[9];
    public RectF cropRect;
    public float absRotateAngle = 0f;
    public boolean isHorizontalFlip = false;
    public boolean isVerticalFlip = false;

    public CropDisplayInfoSaveInstance() {
        super();
    }

    /**
     * Fills this instance's own arrays from the Parcel instead of replacing them.
     */
    public CropDisplayInfoSaveInstance(Parcel source) {
        super();
        readFromParcel(source);
    }

    /**
     * Only the two view matrices are captured, so mainMatrixValues and drawMatrixValues keep their
     * zero initial values and cropRect stays null.
     */
    public CropDisplayInfoSaveInstance(String name, Matrix source, Matrix matrix) {
        super();
        this.name = name;
        source.getValues(viewBaseMatrixValues);
        matrix.getValues(viewSuppMatrixValues);
    }

    public CropDisplayInfoSaveInstance(String name, Matrix source, Matrix matrix, Matrix mainMatrix, Matrix drawMatrix,
                                       RectF cropRect, float absRotateAngle, boolean isHorizontalFlip, boolean isVerticalFlip) {
        super();
        this.name = name;
        source.getValues(viewBaseMatrixValues);
        matrix.getValues(viewSuppMatrixValues);
        mainMatrix.getValues(mainMatrixValues);
        drawMatrix.getValues(drawMatrixValues);
        // Copies the rectangle so later changes by the caller do not alter the saved state.
        this.cropRect = new RectF(cropRect);
        this.absRotateAngle = absRotateAngle;
        this.isHorizontalFlip = isHorizontalFlip;
        this.isVerticalFlip = isVerticalFlip;
    }

    //-----------------------Parcel------------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, view base, view supp, main, draw, rect, angle, horizontal flag,
        // vertical flag, and readFromParcel must follow it exactly.
        dest.writeString(name);
        dest.writeFloatArray(viewBaseMatrixValues);
        dest.writeFloatArray(viewSuppMatrixValues);
        dest.writeFloatArray(mainMatrixValues);
        dest.writeFloatArray(drawMatrixValues);
        // A fixed flag is passed here instead of the incoming flags, and a null rect is written as
        // a null marker.
        dest.writeParcelable(cropRect,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeFloat(absRotateAngle);
        // Booleans are written as ints, 1 for true and 0 for false, and reading treats only 1 as
        // true.
        dest.writeInt((isHorizontalFlip==true)?1:0);
        dest.writeInt((isVerticalFlip==true)?1:0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropDisplayInfoSaveInstance> CREATOR = new Creator<CropDisplayInfoSaveInstance>() {
        public CropDisplayInfoSaveInstance createFromParcel(Parcel in) {
            return new CropDisplayInfoSaveInstance(in);
        }

        @Override
        public CropDisplayInfoSaveInstance[] newArray(int size) {
            return new CropDisplayInfoSaveInstance[size];
        }
    };

    private void readFromParcel(Parcel in) {
        name = in.readString();
        // readFloatArray fills the existing array and throws if the stored length is not the
        // array's length of nine.
        in.readFloatArray(viewBaseMatrixValues);
        in.readFloatArray(viewSuppMatrixValues);
        in.readFloatArray(mainMatrixValues);
        in.readFloatArray(drawMatrixValues);
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        absRotateAngle = in.readFloat();
        isHorizontalFlip = (in.readInt() == 1) ? true : false;
        isVerticalFlip = (in.readInt() == 1) ? true : false;
    }
}
