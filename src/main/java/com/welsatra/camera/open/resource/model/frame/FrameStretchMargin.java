/*
 * Holds the top and left offsets of a frame's anchor area as two ints. They are exposed to Gson,
 * Java-serializable, and carried through a Parcel in left-then-top order.
 */
package com.welsatra.camera.open.resource.model.frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * <p>FrameStretchMargin.</p>
 * <br>
 * <p>프레임 anchor 영역의 Margin(top,left)을 저장하는 객체이다.</p>
 *
 */
public class FrameStretchMargin implements Serializable, Parcelable {

    private static final long serialVersionUID = 908710633945920247L;

    /**
     * Anchor 영역의 top position
     */
    @Expose
    public int top;

    /**
     * Anchor 영역의 left position
     */
    @Expose
    public int left;

    /**
     * 기본 생성자
     */
    public FrameStretchMargin() {
    }

    /**
     * 유동 영역에 대한 정보 생성자
     */
    public FrameStretchMargin(int left, int top) {
        // Takes left before top, the reverse of the order the fields are declared but the same
        // order the parcel uses.
        this.left = left;
        this.top = top;
    }

    public FrameStretchMargin(Parcel in) {
        // Reads left, then top, exactly as writeToParcel writes them; swapping either side would
        // silently swap the two values.
        this.left = in.readInt();
        this.top = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.left);
        dest.writeInt(this.top);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FrameStretchMargin> CREATOR = new Parcelable.Creator<FrameStretchMargin>() {
        @Override
        public FrameStretchMargin createFromParcel(Parcel source) {
            return new FrameStretchMargin(source);
        }

        @Override
        public FrameStretchMargin[] newArray(int size) {
            return new FrameStretchMargin[size];
        }
    };

}
