/*
 * Names the two download methods, each tied to a location type: AUTO to REMOTE and MANUAL to
 * LOCAL.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.ResourceType;

/**
 * 다운로드 방법
 */
public enum DownloadType implements Parcelable {
    AUTO(ResourceType.LocationType.REMOTE),
    MANUAL(ResourceType.LocationType.LOCAL);

    public final ResourceType.LocationType locationType;

    private DownloadType(ResourceType.LocationType locationType) {
        this.locationType = locationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parceled by ordinal and restored by indexing values(), so the order of the constants is part
     * of the parcel format.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<DownloadType> CREATOR = new Parcelable.Creator<DownloadType>() {
        @Override
        public DownloadType createFromParcel(Parcel in) {
            return DownloadType.values()[in.readInt()];
        }

        @Override
        public DownloadType[] newArray(int size) {
            return new DownloadType[size];
        }
    };
}
