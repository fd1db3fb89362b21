/*
 * Holds one set of photo adjustments: one int per Fx2Type indexed by ordinal, a vignette parameter
 * and a BlurModel. On/off settings use the same array, with 0 for false and 1 for true. isEdited
 * compares the model with the shared default instance NULL. Copying builds a new array and a new
 * BlurModel, and parcelling writes the array, then the vignette ordinal, then the blur model.
 */
package com.welsatra.camera.open.edit.fx.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.b612.android.filter.oasis.VignetteParam;
import com.nhn.android.common.image.filter.BlurType;

import java.util.Arrays;

public class Fx2Model implements Parcelable {

    public static final int DEFAULT_LEVEL = 80;

    /**
     * The baseline that isEdited compares against, so any change made to it changes what counts as
     * unedited.
     */
    public static final Fx2Model NULL = new Fx2Model();

    public Fx2Model() {
        // One slot per Fx2Type, all starting at 0, which reads as off or unchanged.
        values = new int[Fx2Type.values().length];
        vignetteParam = VignetteParam.VIGNETTE_OFF;
        blurModel = new BlurModel();
    }

    /**
     * set() assigns all three fields, so nothing else needs initialising here.
     */
    public Fx2Model(Fx2Model orig) {
        set(orig);
    }

    public BlurModel getBlurModel() {
        return blurModel;
    }

    public void setBlurModel(BlurModel blurModel) {
        this.blurModel = blurModel;
    }

    public BlurType getBlurType() {
        return blurModel.getType();
    }

    public void setBlurType(BlurType type) {
        blurModel.setType(type);
    }

    public VignetteParam getVignetteParam() {
        return vignetteParam;
    }

    public void setVignetteParam(final VignetteParam vignetteParam) {
        this.vignetteParam = vignetteParam;
    }

    public boolean isAutoLevel() {
        return values[Fx2Type.AUTO_LEVEL.ordinal()] == TRUE;
    }

    public void setAutoLevel(boolean autoLevel) {
        values[Fx2Type.AUTO_LEVEL.ordinal()] = autoLevel ? TRUE : FALSE;
    }

    public boolean isAutoWB() {
        return values[Fx2Type.AUTO_WB.ordinal()] == TRUE;
    }

    public void setAutoWB(boolean autoWB) {
        values[Fx2Type.AUTO_WB.ordinal()] = autoWB ? TRUE : FALSE;
    }

    public void set(Fx2Type type, int value) {
        values[type.ordinal()] = value;
    }

    public int get(Fx2Type type) {
        return values[type.ordinal()];
    }

    /**
     * Any nonzero value counts, e.g. an EXPOSURE of -20 is edited just like +20.
     */
    public boolean isEdited(Fx2Type type) {
        return values[type.ordinal()] != FALSE;
    }

    public void set(Fx2Model other) {
        vignetteParam = other.vignetteParam;
        // A copy of the blur model, so later changes to this model leave the source model
        // unchanged.
        blurModel = new BlurModel(other.blurModel);

        values = Arrays.copyOf(other.values, other.values.length);
    }

    public boolean isEdited() {
        // True when any value, the vignette parameter or the blur model differs from the defaults;
        // blur geometry only counts as BlurModel.equals compares it, so it is ignored while the
        // type is OFF.
        return !equals(NULL);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // An exact class match, so subclass instances are never equal to this one.
        if (obj == null || Fx2Model.class != obj.getClass()) {
            return false;
        }

        Fx2Model other = (Fx2Model) obj;

        // Iterates over this array's length, so other.values must be at least as long.
        for (int i = 0; i < values.length; i++) {
            if (this.values[i] != other.values[i]) {
                return false;
            }
        }

        if (this.vignetteParam != other.vignetteParam) {
            return false;
        }

        return this.blurModel.equals(other.blurModel);
    }

    public static final Parcelable.Creator<Fx2Model> CREATOR = new Parcelable.Creator<Fx2Model>() {
        @Override
        public Fx2Model createFromParcel(Parcel source) {
            return new Fx2Model(source);
        }

        @Override
        public Fx2Model[] newArray(int size) {
            return new Fx2Model[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor below: values, vignette ordinal, blur model.
        dest.writeIntArray(values);
        dest.writeInt(vignetteParam == null ? -1 : vignetteParam.ordinal());
        dest.writeParcelable(blurModel, 0);
    }

    protected Fx2Model(Parcel in) {
        this.values = in.createIntArray();
        int tmpVignetteParam = in.readInt();
        // -1 restores a null vignette parameter; other values are ordinals of VignetteParam.
        this.vignetteParam = tmpVignetteParam == -1 ? null : VignetteParam.values()[tmpVignetteParam];
        this.blurModel = in.readParcelable(BlurModel.class.getClassLoader());
    }

    private static final int FALSE = 0;
    private static final int TRUE = 1;

    private int[] values;

    private VignetteParam vignetteParam;
    private BlurModel blurModel;
}
