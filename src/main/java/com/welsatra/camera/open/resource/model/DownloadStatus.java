/*
 * Lists the download states, each with a numeric value and a flag telling whether the content is
 * on hand. Only DOWNLOADED and DOWNLOADED_BUT_EXPIRED set that flag.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum DownloadStatus implements Parcelable {
    NOT_DOWNLOADED(false, 0),
    DOWNLOADING(false, 1),
    DOWNLOADED(true, 2),
    DOWNLOADED_BUT_EXPIRED(true, 3),
    NOT_DOWNLOADED_EVER(false, 4),
    DELETED(false, 5)
    ;

    private final boolean downloaded;
    private final int value;

    private DownloadStatus(boolean downloaded, int value) {
        this.downloaded = downloaded;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Scans all constants for a matching value, and an unknown value such as 9 falls back to
     * NOT_DOWNLOADED.
     */
    public static DownloadStatus getDownloadStatusFromValue(int value) {
        for (DownloadStatus downloadStatus : values()) {
            if (downloadStatus.getValue() == value) {
                return downloadStatus;
            }
        }
        return NOT_DOWNLOADED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ordinal rather than getValue. The two match now because the values run 0 to 5 in
     * declaration order. The creator below reads the ordinal back, so reordering the constants
     * changes what stored parcels mean.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ordinal());
    }

    public static final Parcelable.Creator<DownloadStatus> CREATOR = new Parcelable.Creator<DownloadStatus>() {
        public DownloadStatus createFromParcel(Parcel in) {
            return DownloadStatus.values()[in.readInt()];
        }

        public DownloadStatus[] newArray(int size) {
            return new DownloadStatus[size];
        }
    };
}
