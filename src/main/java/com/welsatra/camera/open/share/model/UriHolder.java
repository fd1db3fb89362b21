/*
 * Carries a content URI and a file URI together so the pair can be written to and rebuilt from a
 * Parcel. The single-argument constructor stores one Uri in both fields.
 */
package com.welsatra.camera.open.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Uri情報を保持するクラス.<br />
 *
 */
public class UriHolder implements Parcelable {

    /** コンテンツUri */
    public Uri uri;

    /** ファイルUri */
    public Uri pathUri;

    // ------------------- Parcelable 実装 ---------------------- //

    public final static Creator<UriHolder> CREATOR = new Creator<UriHolder>() {

        @Override
        public UriHolder createFromParcel(Parcel parcel) {
            return new UriHolder(parcel);
        }

        @Override
        public UriHolder[] newArray(int size) {
            return new UriHolder[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in the Parcel constructor: uri first, then
        // pathUri. Either may be null.
        parcel.writeParcelable(uri, 0);
        parcel.writeParcelable(pathUri, 0);
    }

    public UriHolder(Uri uri) {
        this(uri, uri);
    }

    public UriHolder(Uri uri, Uri pathUri) {
        this.uri = uri;
        this.pathUri = pathUri;
    }

    public UriHolder(Parcel parcel) {
        // Java evaluates arguments left to right, so the first read fills uri and the second fills
        // pathUri, matching writeToParcel.
        this((Uri) parcel.readParcelable(Uri.class.getClassLoader()),
                (Uri) parcel.readParcelable(Uri.class.getClassLoader()));
    }

}
