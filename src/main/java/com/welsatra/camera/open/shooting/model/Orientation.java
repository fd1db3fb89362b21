/*
 * Four-way device orientation in 90-degree steps. Each constant carries the Rotation to apply to
 * images, an anchor point with its index, and a landscape flag. getOrientation maps an arbitrary
 * angle onto a constant, and getAngleFromRotation maps a Surface rotation index onto degrees.
 * Instances are parceled by ordinal, so the order of constants is part of the parceled form.
 */
package com.welsatra.camera.open.shooting.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import com.welsatra.camera.open.common.util.OrientationUtil;
import com.linecorp.b612.android.filter.gpuimage.Rotation;

public enum Orientation implements Parcelable {
    PORTRAIT_0     (0,   Rotation.NORMAL,       0, SectionLayout.UnitPoint.LT, false),
    /**
     * Anchor indices run 0, 3, 2, 1 as the degree rises, so each further 90 degrees moves the
     * index down by one modulo 4.
     */
    LANDSCAPE_90   (90,  Rotation.ROTATION_90,  3, SectionLayout.UnitPoint.LB, true),
    PORTRAIT_180   (180, Rotation.ROTATION_180, 2, SectionLayout.UnitPoint.RB, false),
    LANDSCAPE_270  (270, Rotation.ROTATION_270, 1, SectionLayout.UnitPoint.RT, true),
    ;

    /** 회전 각도 값 [portrait=0/landscape=90/portrait=180/landscape=270] */
    public final int degree;
    /** 이미지 회전 타입 값 */
    public final Rotation rotation;
    /** anchor point index */
    public final int sectionPointAnchorIndex;
    public final SectionLayout.UnitPoint anchorPoint;
    public final boolean isLandscape;

    private Orientation(int degree,
                       Rotation rotation, int sectionPointAnchorIndex,
                       SectionLayout.UnitPoint anchorPoint,
                       boolean isLandscape) {
        this.degree = degree;
        this.rotation = rotation;
        this.sectionPointAnchorIndex = sectionPointAnchorIndex;
        this.anchorPoint = anchorPoint;
        this.isLandscape = isLandscape;
    }

    public boolean isNormal() {
        return this == PORTRAIT_0;
    }

    public static int getAngleFromRotation(int rotationIndex) {
        int angle;
        // Surface.ROTATION_0..ROTATION_270 map to 0..270 degrees; any other index gives 0.
        switch (rotationIndex) {
            case Surface.ROTATION_0:
                angle = 0;
                break;
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            default:
                angle = 0;
                break;
        }

        return angle;
    }

    public static Orientation getOrientation(int orientation) {
        // The angle is normalized first; if the result matches none of 0, 90, 180 or 270,
        // PORTRAIT_0 is returned.
        orientation = OrientationUtil.getNormalizedOrientation(orientation);
        for (Orientation o : values()) {
            if (orientation == o.degree) {
                return o;
            }
        }

        return PORTRAIT_0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written; reordering or inserting constants changes which constant a
        // parceled value restores to.
        dest.writeInt(ordinal());
    }

    public static final Creator<Orientation> CREATOR = new Creator<Orientation>() {
        @Override
        public Orientation createFromParcel(Parcel source) {
            // Indexes values() directly with the parceled ordinal.
            return Orientation.values()[source.readInt()];
        }

        @Override
        public Orientation[] newArray(int size) {
            return new Orientation[size];
        }

    };
}
