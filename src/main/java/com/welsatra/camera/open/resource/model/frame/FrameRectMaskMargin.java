/*
 * Four int margins of a pattern frame that can travel as Java serialization, as Gson JSON (the
 * @Expose marks matter when Gson is built to skip fields without them), or in a Parcel. The Parcel
 * constructor reads left, top, right, bottom in the same order writeToParcel writes them. Changing
 * one of them without the other would put values in the wrong fields.
 */
package com.welsatra.camera.open.resource.model.frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Margins (left, top, right, bottom) of a pattern frame; the rectangle inside them is cleared so
 * the photo shows through.
 */
public class FrameRectMaskMargin implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    @Expose
    public int left;

    @Expose
    public int top;

    @Expose
    public int right;

    @Expose
    public int bottom;

    public FrameRectMaskMargin() {
    }

    public FrameRectMaskMargin(Parcel in) {
        this.left = in.readInt();
        this.top = in.readInt();
        this.right = in.readInt();
        this.bottom = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.left);
        dest.writeInt(this.top);
        dest.writeInt(this.right);
        dest.writeInt(this.bottom);
    }

    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild instances from a parcel.
     * newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<FrameRectMaskMargin> CREATOR = new Parcelable.Creator<FrameRectMaskMargin>() {
        @Override
        public FrameRectMaskMargin createFromParcel(Parcel source) {
            return new FrameRectMaskMargin(source);
        }

        @Override
        public FrameRectMaskMargin[] newArray(int size) {
            return new FrameRectMaskMargin[size];
        }
    };
}
