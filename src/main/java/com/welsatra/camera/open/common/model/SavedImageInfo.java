/*
 * Holds a saved image's Uri, file path, orientation and bitmap, and can pass through a Parcel.
 * Only uri, path and orientation are parceled, so an instance rebuilt by CREATOR has a null
 * bitmap.
 */
package com.welsatra.camera.open.common.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.model.BaseModel;

@Deprecated
public class SavedImageInfo extends BaseModel implements Parcelable{

    public Uri uri;
    public String path;
    public int orientation;
    public Bitmap bitmap;

    public SavedImageInfo(Uri uri, String path, int orientation, Bitmap bitmap) {
        this.uri = uri;
        this.path = path;
        this.orientation = orientation;
        this.bitmap = bitmap;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads in this same order (uri, then path, then
        // orientation), so the two must change together.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.path);
        dest.writeInt(this.orientation);
    }

    public static final Creator<SavedImageInfo> CREATOR = new Creator<SavedImageInfo>() {
        @Override
        public SavedImageInfo createFromParcel(Parcel source) {
            return new SavedImageInfo(source);
        }

        @Override
        public SavedImageInfo[] newArray(int size) {
            return new SavedImageInfo[size];
        }
    };

    private SavedImageInfo(Parcel source) {
        // Passes Uri's class loader so readParcelable can instantiate the stored Uri.
        this.uri = source.readParcelable(Uri.class.getClassLoader());
        this.path = source.readString();
        this.orientation = source.readInt();
    }
}
