/*
 * Holds one saved brush stroke (eraser flag, effect type, point path, stroke width, effect info,
 * fill flag and rolling-brush list) and carries it through an Android Parcel. The field
 * constructors copy their inputs into this object's own containers. The parcel constructor
 * rebuilds the same fields through readFromParcel, which reads them in the order writeToParcel
 * wrote them.
 */
package com.welsatra.camera.open.edit.brush;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;

public class BrushSaveInstance implements Parcelable {
    public boolean isEraserMode = false;
    public BrushEffectType type;
    public ArrayList<PointF> pathList = new ArrayList<PointF>();
    public float strokeWidth;
    public BrushEffectInfo brushEffectInfo;
    public boolean enabledFillEffect;
    public ArrayList<RollingBrush> rollingProperList = new ArrayList<RollingBrush>();

    public static final Parcelable.Creator<BrushSaveInstance> CREATOR = new Parcelable.Creator<BrushSaveInstance>() {
        public BrushSaveInstance createFromParcel(Parcel source) {
            return new BrushSaveInstance(source);
        }

        public BrushSaveInstance[] newArray(int size) {
            return new BrushSaveInstance[size];
        }
    };

    public BrushSaveInstance(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Delegates to the full constructor with isEraserMode set to false.
     */
    public BrushSaveInstance(BrushEffectType type, ArrayList<PointF> pathList, float strokeWidth, BrushEffectInfo brushEffectInfo, boolean enabledFillEffect, ArrayList<RollingBrush> rollingProperList) {
        this(false, type, pathList, strokeWidth, brushEffectInfo, enabledFillEffect, rollingProperList);
    }

    /**
     * pathList must be non-null because addAll is called on it without a check. A null
     * brushEffectInfo leaves the field null, and a null rollingProperList leaves the list empty.
     * The lists are new ArrayLists, but the PointF and RollingBrush elements in them are shared
     * with the caller.
     */
    public BrushSaveInstance(boolean isEraserMode, BrushEffectType type, ArrayList<PointF> pathList, float strokeWidth, BrushEffectInfo brushEffectInfo, boolean enabledFillEffect, ArrayList<RollingBrush> rollingProperList) {
        this.isEraserMode = isEraserMode;
        this.type = type;
        this.pathList.addAll(pathList);
        this.strokeWidth = strokeWidth;
        if (brushEffectInfo != null) {
            this.brushEffectInfo = new BrushEffectInfo(brushEffectInfo);
        }
        this.enabledFillEffect = enabledFillEffect;
        if (rollingProperList != null) {
            this.rollingProperList.addAll(rollingProperList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(isEraserMode ? 1 : 0);
        parcel.writeSerializable(type);
        parcel.writeTypedList(pathList);
        parcel.writeFloat(strokeWidth);
        parcel.writeInt(enabledFillEffect ? 1 : 0);
        parcel.writeTypedList(rollingProperList);
        parcel.writeSerializable(brushEffectInfo);
    }

    private void readFromParcel(Parcel parcel) {
        isEraserMode = parcel.readInt() == 1;
        type = (BrushEffectType) parcel.readSerializable();
        // This fills the list created by the field initializer, which Java runs before the
        // constructor body calls readFromParcel.
        parcel.readTypedList(pathList, PointF.CREATOR);
        strokeWidth = parcel.readFloat();
        enabledFillEffect = parcel.readInt() == 1;
        parcel.readTypedList(rollingProperList, RollingBrush.CREATOR);
        brushEffectInfo = (BrushEffectInfo) parcel.readSerializable();
    }
}
