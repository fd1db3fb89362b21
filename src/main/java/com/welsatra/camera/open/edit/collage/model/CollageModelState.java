/*
 * Carries a CollageModel's ratio, album images, current layout position, palette selection and
 * both style models through a Bundle as a Parcelable. The public constructor captures these fields
 * and restoreState writes them back. writeToParcel and the private Parcel constructor serialize
 * them in one fixed order that both must keep. Enums travel as ordinals, so reordering their
 * constants changes how saved data is read.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageModelState extends BaseModel implements Parcelable {
    protected static final LogObject LOG = new LogObject(CollageLogTag.TAG);

    static final String PARAM_COLLAGE_MODEL_STATE = "CollageModelState";

    CollageLayoutRatioType layoutRatio;

    ArrayList<MediaItem> albumMediaList;

    /**
     * Position of the current layout in layoutList, found with indexOf. restoreState needs it to
     * be a valid index into the layoutList present at restore time.
     */
    private int layoutModelIndex;

    private ColorPaletteUiType colorPaletteUiType;

    private FreeTypeModel freeTypeModel;

    private GridTypeModel gridTypeModel;

    public CollageModelState(CollageModel model) {
        layoutRatio = model.layoutRatio;
        // The album list and both style models are captured by reference, so later edits to them
        // also change this state object.
        albumMediaList = model.albumMediaList;
        layoutModelIndex = model.layoutList.indexOf(model.getCurrentLayoutModel());
        colorPaletteUiType = model.colorPaletteUiType;

        this.freeTypeModel = model.getFreeTypeModel();
        this.gridTypeModel = model.getGridTypeModel();

        if (AppConfig.isDebug()) {
            LOG.info("CollageModelState.stored " + this);
        }
    }

    public void restoreState(CollageModel model) {
        model.layoutRatio = layoutRatio;
        model.albumMediaList = albumMediaList;
        // Layouts are restored by position, so layoutList must hold the same layouts in the same
        // order as when the state was taken.
        model.setCurrentLayoutModel( model.layoutList.get(layoutModelIndex) );
        model.colorPaletteUiType = colorPaletteUiType;

        model.setFreeTypeModel(freeTypeModel);
        model.setGridTypeModel(gridTypeModel);

        if (AppConfig.isDebug()) {
            LOG.info("CollageModelState.resotreState " + this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layoutRatio.ordinal());
        dest.writeTypedList(albumMediaList);
        dest.writeInt(layoutModelIndex);
        dest.writeInt(colorPaletteUiType.ordinal());
        dest.writeParcelable(freeTypeModel, flags);
        dest.writeParcelable(gridTypeModel, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The album list is rebuilt
     * through MediaItem.CREATOR, and each style model is read with its own class loader.
     */
    private CollageModelState(Parcel src) {
        layoutRatio = CollageLayoutRatioType.values()[src.readInt()];
        albumMediaList = new ArrayList<MediaItem>();
        src.readTypedList(albumMediaList, MediaItem.CREATOR);
        layoutModelIndex = src.readInt();
        colorPaletteUiType = ColorPaletteUiType.values()[src.readInt()];
        freeTypeModel = src.readParcelable(FreeTypeModel.class.getClassLoader());
        gridTypeModel = src.readParcelable(GridTypeModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<CollageModelState> CREATOR = new Parcelable.Creator<CollageModelState>() {
        @Override
        public CollageModelState createFromParcel(Parcel src) {
            return new CollageModelState(src);
        }

        @Override
        public CollageModelState[] newArray(int size) {
            return new CollageModelState[size];
        }
    };

}
