/*
 * Holds the options for a photo stamp editing run and carries them through a Parcel: a target
 * image area in pixels, the last border edit, an edit mode, a crop-only flag and a timestamp. The
 * shorter constructors supply the default area and a new BorderLastEdit, then call the full
 * constructor, which checks the area. The area is exposed only through
 * getEffectiveTargetImageArea, which scales it down.
 */
package com.welsatra.camera.open.activity.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.crop.model.BorderLastEdit;
import com.welsatra.common.android.utils.model.BaseModel;

public class PhotoStampParam extends BaseModel implements Parcelable {
    public static final String PARAM_PHOTO_STAMP = "photoStampParam";

    /**
     * Square of the device's maximum edit size, computed in int once when the class is
     * initialized; a maximum of 2000 gives 4,000,000.
     */
    static final int DEFAULT_PIXEL_SIZE = DeviceStrategy.strategy.getMaxEditSize() * DeviceStrategy.strategy.getMaxEditSize();

    private int targetImageArea;

    public BorderLastEdit borderLastEdit;

    public EditMode editMode = EditMode.EDIT;

    public boolean isCropOnlyMode = false;

    public long collageStampGeneratedTime = 0;

    public PhotoStampParam(int targetImageArea, BorderLastEdit border, EditMode editMode, boolean isCropOnlyMode, long collageStampGeneratedTime) {
        setTargetImageArea(targetImageArea);
        this.borderLastEdit = border;
        this.editMode = editMode;
        this.isCropOnlyMode = isCropOnlyMode;
        this.collageStampGeneratedTime = collageStampGeneratedTime;
    }

    private PhotoStampParam(Parcel in) {
        targetImageArea = in.readInt();
        borderLastEdit = in.readParcelable(BorderLastEdit.class.getClassLoader());
        editMode = (EditMode) in.readSerializable();
        // Reads the stored area directly rather than through setTargetImageArea, so it comes back
        // exactly as written; the order matches writeToParcel.
        isCropOnlyMode = in.readInt() == 1;
        collageStampGeneratedTime = in.readLong();
    }

    public PhotoStampParam() {
        this(DEFAULT_PIXEL_SIZE, new BorderLastEdit(), EditMode.EDIT, false, 0);
    }

    public PhotoStampParam(EditMode editMode) {
        this(DEFAULT_PIXEL_SIZE, new BorderLastEdit(), editMode, false, 0);
    }

    public PhotoStampParam(int targetImageArea, BorderLastEdit border, EditMode editMode) {
        this(targetImageArea, border, editMode, false, 0);
    }

    public PhotoStampParam(EditMode editMode, boolean isCropOnlyMode, long collageStampGeneratedTime) {
        this(DEFAULT_PIXEL_SIZE, new BorderLastEdit(), editMode, isCropOnlyMode, collageStampGeneratedTime);
    }

    private void setTargetImageArea(int targetImageArea) {
        // Zero or negative areas fall back to DEFAULT_PIXEL_SIZE, so objects built by the
        // constructors hold a positive area.
        if (targetImageArea <= 0) {
            this.targetImageArea = DEFAULT_PIXEL_SIZE;
        } else {
            this.targetImageArea = targetImageArea;
        }
    }

    public int getEffectiveTargetImageArea() {
        // Scales by 0.9 twice, about 81%, then the cast drops any fraction; 4,000,000 becomes
        // 3,240,000.
        return (int) ((targetImageArea * 0.9f) * 0.9f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(targetImageArea);
        dest.writeParcelable(borderLastEdit, flags);
        dest.writeSerializable(editMode);
        // The boolean travels as 1 or 0 because it is read back by comparing the int with 1.
        dest.writeInt(isCropOnlyMode ? 1 : 0);
        dest.writeLong(collageStampGeneratedTime);
    }

    public static final Parcelable.Creator<PhotoStampParam> CREATOR = new Parcelable.Creator<PhotoStampParam>() {
        public PhotoStampParam createFromParcel(Parcel source) {
            return new PhotoStampParam(source);
        }

        public PhotoStampParam[] newArray(int size) {
            return new PhotoStampParam[size];
        }
    };
}
