/*
 * Captures a collage's ratio, its free and grid models, its first-created flag and the position of
 * its current layout in layoutList, so the state can travel in a Parcel and later be written back
 * into a CollageModel. restoreState relies on layoutList having the same order as when the state
 * was taken, since only the index is kept.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CollageSimpleState implements Parcelable {
    public static final String PARAM_COLLAGE_SIMPLE_STATE = "CollageSimpleState";

    private boolean firstCreated;
    private CollageLayoutRatioType layoutRatio;
    private FreeTypeModel freeTypeModel;
    private GridTypeModel gridTypeModel;
    private int layoutModelIndex = -1;

    public CollageSimpleState(CollageModel collageModel) {
        this.firstCreated = collageModel.firstCreated;
        this.layoutRatio = collageModel.layoutRatio;
        this.freeTypeModel = collageModel.getFreeTypeModel();
        this.gridTypeModel = collageModel.getGridTypeModel();
        String id = collageModel.getCurrentLayoutModel().id;
        // Layouts are matched by id; if none matches, layoutModelIndex keeps -1.
        for (CollageLayoutModel layoutModel : collageModel.layoutList) {
            if (layoutModel.id.equals(id)) {
                layoutModelIndex = collageModel.layoutList.indexOf(layoutModel);
            }
        }
    }

    public void restoreState(CollageModel collageModel) {
        collageModel.firstCreated = firstCreated;
        collageModel.layoutRatio = layoutRatio;
        collageModel.setFreeTypeModel(freeTypeModel);
        collageModel.setGridTypeModel(gridTypeModel);
        // The restored current layout is a new CollageLayoutModel built from the list entry, not
        // the entry itself.
        collageModel.setCurrentLayoutModel(new CollageLayoutModel(collageModel.layoutList.get(layoutModelIndex)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable Protocol
     */
    public static final Parcelable.Creator<CollageSimpleState> CREATOR = new Parcelable.Creator<CollageSimpleState>() {
        @Override
        public CollageSimpleState createFromParcel(Parcel source) {
            return new CollageSimpleState(source);
        }

        @Override
        public CollageSimpleState[] newArray(int size) {
            return new CollageSimpleState[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. The ratio is written as
        // its ordinal, so reordering CollageLayoutRatioType changes what an older parcel restores.
        dest.writeInt(firstCreated ? 1 : 0);
        dest.writeInt(layoutRatio.ordinal());
        dest.writeParcelable(freeTypeModel, flags);
        dest.writeParcelable(gridTypeModel, flags);
        dest.writeInt(layoutModelIndex);
    }

    private CollageSimpleState(Parcel in) {
        // Any int other than 1 reads back as false.
        this.firstCreated = in.readInt() == 1;
        this.layoutRatio = CollageLayoutRatioType.values()[in.readInt()];
        this.freeTypeModel = in.readParcelable(FreeTypeModel.class.getClassLoader());
        this.gridTypeModel = in.readParcelable(GridTypeModel.class.getClassLoader());
        this.layoutModelIndex = in.readInt();
    }

}
