/*
 * Holder for a save destination: directory, path, album title and content Uri, passed between
 * components as a Parcelable. Only path, title and Uri are parcelled, so dir is null on the
 * receiving side.
 */
package com.welsatra.camera.open.common.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class PathInfo implements Parcelable {
    public PathInfo(File dir, String path, String titleForAlbum) {
        this.dir = dir;
        this.path = path;
        this.titleForAlbum = titleForAlbum;
    }

    /**
     * All fields stay null until assigned directly.
     */
    public PathInfo() {
    }

    public File dir;
    public String path;
    public String titleForAlbum;
    public Uri uri;

    /**
     * Reads in the same order writeToParcel writes. Changing either order without the other
     * corrupts the values.
     */
    protected PathInfo(Parcel in) {
        path = in.readString();
        titleForAlbum = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(titleForAlbum);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PathInfo> CREATOR = new Creator<PathInfo>() {
        @Override
        public PathInfo createFromParcel(Parcel in) {
            return new PathInfo(in);
        }

        @Override
        public PathInfo[] newArray(int size) {
            return new PathInfo[size];
        }
    };
}
