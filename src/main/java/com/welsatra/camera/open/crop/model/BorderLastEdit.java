/*
 * Keeps the last border settings as three ints (width progress, style position and slider x
 * offset), each starting from the class defaults. It can put them back to those defaults and send
 * them through a Parcel. The Parcel write and read must handle the fields in the same order.
 */
package com.welsatra.camera.open.crop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.model.BaseModel;

public class BorderLastEdit extends BaseModel implements Parcelable {
    public static final int DEFAULT_PROGRESS = 9;
    public static final int DEFAULT_STYLE_POSITION = 0;

    /*边框粗细*/
    public int borderWidthProgress = DEFAULT_PROGRESS;
    /*边框位置*/
    public int borderStylePosition = DEFAULT_STYLE_POSITION;
    /*滑动条x偏移量*/
    public int scrollXPosition = 0;

    public BorderLastEdit() {
        super();
    }

    /**
     * The parameters come in the order style, width, scroll, but the Parcel order is width, style,
     * scroll, so callers must not mix the two up.
     */
    public BorderLastEdit(int borderStylePosition, int borderWidthProgress, int scrollXPosition) {
        super();
        this.borderStylePosition = borderStylePosition;
        this.borderWidthProgress = borderWidthProgress;
        this.scrollXPosition = scrollXPosition;
    }

    /**
     * Puts back the same values that the field initializers give, so a reset instance matches one
     * made with the no-argument constructor.
     */
    public void reset(){ borderStylePosition = DEFAULT_STYLE_POSITION ;
        borderWidthProgress = DEFAULT_PROGRESS ;
        scrollXPosition = 0 ;}

    //--------------------- Parcel -----------------------------

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All three values are plain ints, so if this order drifts from the private Parcel
        // constructor, the values are swapped silently and nothing throws.
        out.writeInt(borderWidthProgress);
        out.writeInt(borderStylePosition);
        out.writeInt(scrollXPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BorderLastEdit> CREATOR = new Creator<BorderLastEdit>() {
        public BorderLastEdit createFromParcel(Parcel in) {
            return new BorderLastEdit(in);
        }

        public BorderLastEdit[] newArray(int size) {
            return new BorderLastEdit[size];
        }
    };

    /**
     * Reads width, style, scroll in exactly the order writeToParcel wrote them.
     */
    private BorderLastEdit(Parcel in) {
        borderWidthProgress = in.readInt();
        borderStylePosition = in.readInt();
        scrollXPosition = in.readInt();
    }
}
