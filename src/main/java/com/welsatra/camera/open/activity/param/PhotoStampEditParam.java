/*
 * Carries the state of a crop and free-draw editing session so it can be handed on or restored
 * from a Parcel. A new instance starts from the field defaults, while the Parcel constructor
 * overwrites them through readFromParcel. writeToParcel and readFromParcel must visit the fields
 * in exactly the same order and with matching types, because a Parcel stores no field names and
 * one mismatch shifts every later read.
 */
package com.welsatra.camera.open.activity.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.crop.model.CropDisplayInfoSaveInstance;
import com.welsatra.camera.open.crop.model.FreeDrawPathInfoSaveInstance;
import com.welsatra.camera.open.crop.model.FreeDrawPointInfoSaveInstance;
import com.welsatra.camera.open.crop.view.CropImageView;
import com.welsatra.camera.open.crop.view.FreeDrawView;

import java.util.ArrayList;

public class PhotoStampEditParam implements Parcelable {
    public static final String PARAM_PHOTO_STAMP_EDIT = "paramPhotoStampEdit";

    /**
     * Start values for a fresh instance; the Parcel constructor replaces each of them with
     * whatever was written.
     */
    public CropImageView.CropMode cropMode = CropImageView.CropMode.PHOTO_STAMP_NORMAL;

    public long collageGeneratedTime = 0;

    public CropDisplayInfoSaveInstance cropSaveInstance;

    public int cropListSelectedPosition = 0;

    public int cropListScrollXPosition = 0;

    public FreeDrawView.FreeDrawMode freeDrawMode = FreeDrawView.FreeDrawMode.CURVE;

    public CropDisplayInfoSaveInstance freeDrawCropsaveInstance;

    /**
     * The three lists are created here, before any constructor body runs, so readFromParcel can
     * fill them in place with readTypedList instead of assigning new lists.
     */
    public ArrayList<FreeDrawPointInfoSaveInstance> freeDrawPointInfoList = new ArrayList<>();

    public ArrayList<FreeDrawPointInfoSaveInstance> freeDrawMidPointInfoList = new ArrayList<>();

    public int freeDrawCurveSeekbarProgress = 50;

    public ArrayList<FreeDrawPathInfoSaveInstance> freeDrawPathInfoList = new ArrayList<>();

    public PhotoStampEditParam() {
    }

    public PhotoStampEditParam(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(cropMode);
        dest.writeLong(collageGeneratedTime);
        // Nested crop states are written with PARCELABLE_WRITE_RETURN_VALUE whatever flags the
        // caller passed, and are read back with CropDisplayInfoSaveInstance's class loader.
        dest.writeParcelable(cropSaveInstance, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

        dest.writeInt(cropListSelectedPosition);
        dest.writeInt(cropListScrollXPosition);

        dest.writeSerializable(freeDrawMode);
        dest.writeParcelable(freeDrawCropsaveInstance, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // Each typed list is written as an element count followed by its elements, and is read
        // back into the list at the same position in the sequence.
        dest.writeTypedList(freeDrawPointInfoList);
        dest.writeTypedList(freeDrawMidPointInfoList);
        dest.writeInt(freeDrawCurveSeekbarProgress);
        dest.writeTypedList(freeDrawPathInfoList);
    }

    private void readFromParcel(Parcel source) {
        this.cropMode = (CropImageView.CropMode) source.readSerializable();
        this.collageGeneratedTime = source.readLong();
        this.cropSaveInstance = source.readParcelable(CropDisplayInfoSaveInstance.class.getClassLoader());

        this.cropListSelectedPosition = source.readInt();
        this.cropListScrollXPosition = source.readInt();

        this.freeDrawMode = (FreeDrawView.FreeDrawMode) source.readSerializable();
        this.freeDrawCropsaveInstance = source.readParcelable(CropDisplayInfoSaveInstance.class.getClassLoader());
        source.readTypedList(freeDrawPointInfoList, FreeDrawPointInfoSaveInstance.CREATOR);
        source.readTypedList(freeDrawMidPointInfoList, FreeDrawPointInfoSaveInstance.CREATOR);
        this.freeDrawCurveSeekbarProgress = source.readInt();
        source.readTypedList(freeDrawPathInfoList, FreeDrawPathInfoSaveInstance.CREATOR);
    }

    /**
     * Android looks up this static CREATOR to rebuild the object from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<PhotoStampEditParam> CREATOR = new Parcelable.Creator<PhotoStampEditParam>() {
        public PhotoStampEditParam createFromParcel(Parcel source) {
            return new PhotoStampEditParam(source);
        }

        public PhotoStampEditParam[] newArray(int size) {
            return new PhotoStampEditParam[size];
        }
    };
}
