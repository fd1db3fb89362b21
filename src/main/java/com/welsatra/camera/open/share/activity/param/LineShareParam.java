/*
 * Carries an image path and an obsId across a Parcel. PARAM_LINE_SHARE and RESULT_OBS_ID are the
 * key names used for it. writeToParcel writes imagePath then obsId, and the Parcel constructor
 * must read them in that same order or the two values swap.
 */
package com.welsatra.camera.open.share.activity.param;

import android.os.Parcel;
import android.os.Parcelable;

public class LineShareParam implements Parcelable {
    public static final String PARAM_LINE_SHARE = "lineShare";
    public static final String RESULT_OBS_ID = "obsId";

    public String imagePath;
    public String obsId;

    public LineShareParam(String imagePath, String obsId) {
        this.imagePath = imagePath;
        this.obsId = obsId;
    }

    /**
     * Used only through CREATOR when the object is rebuilt from a Parcel.
     */
    private LineShareParam(Parcel in) {
        imagePath = in.readString();
        obsId = in.readString();
    }

    public static final Parcelable.Creator<LineShareParam> CREATOR = new Parcelable.Creator<LineShareParam>() {
        @Override
        public LineShareParam createFromParcel(Parcel in) {
            return new LineShareParam(in);
        }

        @Override
        public LineShareParam[] newArray(int size) {
            return new LineShareParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(obsId);
    }
}
