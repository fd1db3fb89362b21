package com.welsatra.camera.open.resource.model.frame;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>FrameType.</p>
 * <br>
 * <p>프레임 타입 ( 원본 프레임/분리 프레임/원본+분리 프레임 합성)</p>
 *
 */
public enum FrameType implements Parcelable {
    /**
     * 원본 프레임 타입
     */
    ORIGINAL,

    /**
     * 원본 프레임/분리 프레임 합성 타입
     */
    BOTH,

    /**
     * 분리 프레임 타입
     */
    SEPARATED;

    public static final Parcelable.Creator<FrameType> CREATOR = new Creator<FrameType>() {
        public FrameType createFromParcel(Parcel source) {
            // Like writeToParcel, this relies on declaration order; moving ORIGINAL, BOTH or
            // SEPARATED changes what stored ordinals mean.
            return FrameType.values()[source.readInt()];
        }

        public FrameType[] newArray(int size) {
            return new FrameType[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

}
