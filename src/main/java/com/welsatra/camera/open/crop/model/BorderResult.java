/*
 * Pairs a BorderLastEdit with a display scale and sends both through a Parcel. The scale is
 * written first and the nested edit second, and reading follows the same order. The setter
 * replaces a scale that is not positive.
 */
package com.welsatra.camera.open.crop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.model.BaseModel;

public class BorderResult extends BaseModel implements Parcelable {
    public final static String RESULT_BORDER = "resultBorder";

    public BorderLastEdit borderLastEdit;
    private float displayScale;

    public BorderResult() {}

    /**
     * Goes through setDisplayScale, so the guard on non-positive values applies here, which the
     * no-argument constructor skips and leaves the scale at 0f.
     */
    public BorderResult(float displayScale, BorderLastEdit borderLastEdit) {
        setDisplayScale(displayScale);
        this.borderLastEdit = borderLastEdit;
    }

    public void setDisplayScale(float scale) {
        // For example, 0 or -2.5 becomes 1f, while 0.5 stays 0.5.
        displayScale = scale <= 0 ? 1f : scale;
    }

    public float getDisplayScale() {
        return displayScale;
    }

    //-------------------- Parcel -----------------------------

    public static final Creator<BorderResult> CREATOR = new Creator<BorderResult>() {

        @Override
        public BorderResult[] newArray(int size) {
            return new BorderResult[size];
        }

        @Override
        public BorderResult createFromParcel(Parcel source) {
            return new BorderResult(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(displayScale);
        // writeParcelable also accepts a null edit, and the matching readParcelable then gives
        // back null.
        dest.writeParcelable(borderLastEdit, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private BorderResult(Parcel source) {
        // The scale is assigned directly without the setter, so a 0f written from a no-argument
        // instance comes back as 0f.
        displayScale = source.readFloat();
        borderLastEdit = source.readParcelable(BorderLastEdit.class.getClassLoader());
    }
}
