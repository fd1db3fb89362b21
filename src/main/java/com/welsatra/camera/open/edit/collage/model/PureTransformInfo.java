/*
 * Holds a rotation angle and a horizontal flip flag. Every change made through setAbsRotateAngle
 * or applyDeltaAngle passes through TickHelper.getNormalizedAngle, while reset, the copy
 * constructor and the Parcel constructor assign values directly. The values are parcelled as a
 * float followed by a 1/0 int.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.edit.helper.TickHelper;
import com.welsatra.common.android.utils.model.BaseModel;

/**
 * 歪み補正のために使用する純粋な角度とフリップ回転情報
 * ※歪み補正による+ViewModeや画像フリップによるViewModeの左右反転処理を行う前の純粋なもの
 */
public class PureTransformInfo extends BaseModel implements Parcelable {

    /** 自動回転/歪み補正も含めた回転状態（角度） */
    private float absRotateAngle = 0;

    /** 水平反転フラグ。水平反転状態ならtrue */
    private boolean flipFlag = false;

    /**
     * コンストラクタ
     */
    public PureTransformInfo() {
    }

    /**
     * コピー用構築子
     *
     * @param other 複写元
     */
    public PureTransformInfo(PureTransformInfo other) {
        this.absRotateAngle = other.absRotateAngle;
        this.flipFlag = other.flipFlag;
    }

    public float getAbsRotateAngle() {
        return absRotateAngle;
    }

    public void setAbsRotateAngle(float absRotateAngle) {
        // The angle is normalised by TickHelper, so the stored value can differ from the argument;
        // the range is whatever that helper defines.
        this.absRotateAngle = TickHelper.getNormalizedAngle(absRotateAngle);
    }

    public boolean isFlipFlag() {
        return flipFlag;
    }

    public void setFlipFlag(boolean flipFlag) {
        this.flipFlag = flipFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.absRotateAngle);
        dest.writeInt((this.flipFlag ? 1 : 0));
    }

    public static final Creator<PureTransformInfo> CREATOR = new Creator<PureTransformInfo>() {
        @Override
        public PureTransformInfo createFromParcel(Parcel in) {
            return new PureTransformInfo(in);
        }

        @Override
        public PureTransformInfo[] newArray(int size) {
            return new PureTransformInfo[size];
        }
    };

    /**
     * Parcelから復元するコンストラクタ
     *
     * @param in 入力
     */
    private PureTransformInfo(Parcel in) {
        // Restored values are assigned directly, without normalisation.
        this.absRotateAngle = in.readFloat();
        this.flipFlag = (in.readInt() == 1);
    }

    public void applyDeltaAngle(float rotateAngle) {
        // Adds the delta to the current angle, then normalises the sum through setAbsRotateAngle.
        setAbsRotateAngle(absRotateAngle + rotateAngle);
    }

    public void reset() {
        // Assigns 0 directly rather than through setAbsRotateAngle.
        this.absRotateAngle = 0;
        this.flipFlag = false;
    }

    public void toggleFlipFlag() {
        setFlipFlag(!flipFlag);
    }
}
