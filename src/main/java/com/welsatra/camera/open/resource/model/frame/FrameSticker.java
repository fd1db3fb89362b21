/*
 * Pairs a sticker name with the positions where it is drawn. The same object travels through Gson
 * (the exposed fields), Java serialization and an Android Parcel. Parcel reading and writing must
 * stay in the same order: the name first, then the typed list of positions.
 */
package com.welsatra.camera.open.resource.model.frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 프레임별 스티커 정보 클래스.
 */
public class FrameSticker implements Serializable, Parcelable {

    private static final long serialVersionUID = 1477670906504248753L;

    @Expose
    public String name;

    @Expose
    public List<FrameStickerPositionType> positions;

    public FrameSticker() {
        this.positions = new ArrayList<FrameStickerPositionType>();
    }

    /**
     * Reads the fields in the order writeToParcel writes them, and decodes each position through
     * FrameStickerPositionType.CREATOR.
     */
    public FrameSticker(Parcel in) {
        this.name = in.readString();
        this.positions = new ArrayList<FrameStickerPositionType>();
        in.readTypedList(this.positions, FrameStickerPositionType.CREATOR);
    }

    public static final Parcelable.Creator<FrameSticker> CREATOR = new Parcelable.Creator<FrameSticker>() {
        @Override
        public FrameSticker createFromParcel(Parcel source) {
            return new FrameSticker(source);
        }

        @Override
        public FrameSticker[] newArray(int size) {
            return new FrameSticker[size];
        }
    };

    /**
     * Copies the given positions into a new list, so later changes to the caller's list do not
     * reach this sticker. A null positions argument throws.
     */
    public FrameSticker(String name, List<FrameStickerPositionType> positions) {
        this.name = name;
        this.positions = new ArrayList<FrameStickerPositionType>();
        this.positions.addAll(positions);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.positions);
    }

    public int describeContents() {
        return 0;
    }

}
