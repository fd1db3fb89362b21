/*
 * Pairs a CropRatio with an explicit aspect pair and makes both Parcelable for crop settings.
 * setAspectRatio stores the pair only for CropRatio.USER_DEFINE and replaces non-positive input
 * with the FOUR_TO_THREE pair.
 */
package com.welsatra.camera.open.activity.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.crop.model.CropRatio;

public class CropRatioWrapper implements Parcelable {

    public CropRatio cropRatio;
    public int aspectX;
    public int aspectY;

    /**
     * For USER_DEFINE the aspect starts at the FOUR_TO_THREE pair; for any other ratio, aspectX
     * and aspectY stay 0.
     */
    public CropRatioWrapper(CropRatio cropRatio) {
        this.cropRatio = cropRatio;
        setAspectRatio(CropRatio.FOUR_TO_THREE.aspectX, CropRatio.FOUR_TO_THREE.aspectY);
    }

    public CropRatioWrapper(CropRatio cropRatio, int aspectX, int aspectY) {
        this.cropRatio = cropRatio;
        setAspectRatio(aspectX, aspectY);
    }

    public void setAspectRatio(int aspectX, int aspectY) {

        if (this.cropRatio != CropRatio.USER_DEFINE) { //not allow to modify it
            return;
        }

        // Both sides must be positive. USER_DEFINE with (0, 5) or (-1, 2) falls back to both
        // FOUR_TO_THREE values, never to a mix of input and default.
        if (aspectX <= 0 || aspectY <= 0) {
            this.aspectX = CropRatio.FOUR_TO_THREE.aspectX;
            this.aspectY = CropRatio.FOUR_TO_THREE.aspectY;
        } else {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(cropRatio);
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
    }

    /**
     * Reads the stored fields directly and bypasses setAspectRatio, so the restored values equal
     * whatever was written.
     */
    private CropRatioWrapper(Parcel source) {
        cropRatio = (CropRatio) source.readSerializable();
        aspectX = source.readInt();
        aspectY = source.readInt();
    }

    public static final Creator<CropRatioWrapper> CREATOR = new Creator<CropRatioWrapper>() {
        public CropRatioWrapper createFromParcel(Parcel source) {
            return new CropRatioWrapper(source);
        }

        public CropRatioWrapper[] newArray(int size) {
            return new CropRatioWrapper[size];
        }
    };
}
