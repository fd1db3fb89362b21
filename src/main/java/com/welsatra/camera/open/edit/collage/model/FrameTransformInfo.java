/*
 * Holds one collage frame's state: its id, the image path, a Matrix with the frame's pinch and pan
 * transform, and a PureTransformInfo with the rotation angle and horizontal flip. setPath resets
 * the Matrix only when the path really changes. setTransformMatrix and setPureTransformInfo store
 * copies, while the getters hand out the live objects. writeToParcel and the private Parcel
 * constructor must keep the same field order: frameId, path, nine matrix floats, then the
 * PureTransformInfo.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.model.BaseModel;

/**
 * 画像のMatrixの集合を一括で扱うためのModel
 */
public class FrameTransformInfo
    extends BaseModel implements Parcelable {

    /** ID */
    public String frameId;

    /** 画像ファイルのパス */
    private String path;

    /** Frameで持つmatrixの内容 */
    private Matrix transformMatrix = new Matrix();

    /** 回転・水平反転情報 */
    private PureTransformInfo pureTransformInfo = new PureTransformInfo();

    /**
     * Parcelから復元するコンストラクタ.
     *
     * @param in パラメータ
     */
    private FrameTransformInfo(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; reordering either side
        // misaligns every later field.
        this.frameId = in.readString();
        this.setPathInternal(in.readString());
        // Android's Matrix is 3x3, so getValues and setValues use a nine-float array.
        float[] arrayMatrix = new float[9];
        in.readFloatArray(arrayMatrix);
        this.transformMatrix.setValues(arrayMatrix);
        pureTransformInfo = in.readParcelable(PureTransformInfo.class.getClassLoader());
    }

    public FrameTransformInfo(String frameId, String path) {
        this.frameId = frameId;
        this.setPathInternal(path);
    }

    /**
     * The path stays null here, so getPath returns null and getNonNullPath returns "" until a path
     * is set.
     */
    public FrameTransformInfo(String frameId) {
        this.frameId = frameId;
    }

    /**
     * Copies the other instance's Matrix values, so later in-place changes to one (reset, edits
     * through getTransformMatrix) do not show in the other. PureTransformInfo is not copied and
     * starts fresh.
     */
    public FrameTransformInfo(FrameTransformInfo other) {
        this.frameId = other.frameId;
        this.transformMatrix = new Matrix(other.transformMatrix);
        this.setPathInternal(other.path);
    }

    /**
     * 文字列同士の比較
     *
     * @param obj1 文字列1
     * @param obj2 文字列2
     * @return boolean 比較結果
     */
    public static boolean compare(String obj1, String obj2) {
        // Two nulls count as equal, and null never equals a non-null string; for example
        // compare(null, "a") is false and compare(null, null) is true.
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Object同士の比較
     *
     * @param frameTransform FrameTransformInfoobj
     * @return boolean 比較結果
     */
    public boolean equals(FrameTransformInfo frameTransform) {
        // Overloads rather than overrides Object.equals, so collections that call equals(Object)
        // ignore it. The rotation and flip in pureTransformInfo are not compared, and a null
        // argument throws NullPointerException.
        if (!compare(this.frameId, frameTransform.frameId)) {
            return false;
        }
        if (!compare(this.path, frameTransform.path)) {
            return false;
        }
        if (!this.transformMatrix.equals(frameTransform.transformMatrix)) {
            return false;
        }
        return true;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * 文字列が未登録の場合は空文字を戻す
     *
     * @return 文字列
     */
    public String getNonNullPath() {
        return (path == null ? "" : path);
    }

    /**
     * パスを設定する(Matrixのリセットは行わない)
     *
     * @param path 文字
     */
    private void setPathInternal(String path) {
        this.path = path;
    }


    /**
     * パス設定
     *
     * @param path パス文字
     */
    public void setPath(String path) {
        // A null argument throws NullPointerException at path.equals. Setting the same path again
        // keeps the current Matrix, while a different path clears the pinch state for the new
        // image.
        if (!path.equals(this.path)) {
            this.transformMatrix.reset();
        }
        this.setPathInternal(path);
    }

    /**
     * Matrix状態の取得
     *
     * @return Matrix状態
     */
    public Matrix getTransformMatrix() {
        // Returns the live instance, so edits made through it change this frame directly.
        return this.transformMatrix;
    }

    /**
     * Matrix状態の設定
     *
     * @param transformMatrix Matrix状態
     */
    public void setTransformMatrix(Matrix transformMatrix) {
        // Stores a copy, so later changes to the caller's Matrix do not reach this frame.
        this.transformMatrix = new Matrix(transformMatrix);
    }

    public void reset() {
        // Clears the path directly rather than through setPath, which would throw on null.
        this.setPathInternal(null);
        this.resetTransfromMatrix();
        this.resetPureTransformInfo();
    }

    /**
     * マトリクスを使用したPinch処理のリセット関数
     */
    public void resetTransfromMatrix() {
        // 原点に戻す
        this.transformMatrix.reset();
    }

    /**
     * 回転値・フリップ情報のリセット関数
     */
    public void resetPureTransformInfo() {
        // Resets in place, so anyone holding the object from getPureTransformInfo sees the cleared
        // values.
        pureTransformInfo.reset();
    }

    public PureTransformInfo getPureTransformInfo() {
        return pureTransformInfo;
    }

    public void setPureTransformInfo(PureTransformInfo pureTransformInfo) {
        // Copies the argument, so the caller's object stays separate from this frame's state.
        this.pureTransformInfo = new PureTransformInfo(pureTransformInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.frameId);
        dest.writeString(this.path);
        float[] arrayMatrix = new float[9];
        // Flattens the Matrix into the nine floats that the Parcel constructor feeds back to
        // setValues.
        this.transformMatrix.getValues(arrayMatrix);
        dest.writeFloatArray(arrayMatrix);
        dest.writeParcelable(pureTransformInfo, flags);
    }

    /**
     * Parcelから復元するCreator
     */
    public static final Parcelable.Creator<FrameTransformInfo> CREATOR = new Parcelable.Creator<FrameTransformInfo>() {
        @Override
        public FrameTransformInfo createFromParcel(Parcel in) {
            return new FrameTransformInfo(in);
        }

        @Override
        public FrameTransformInfo[] newArray(int size) {
            return new FrameTransformInfo[size];
        }
    };

    /**
     * マトリクスと回転・水平反転情報のリセット関数
     */
    public void resetTransform() {
        // 原点に戻す
        this.transformMatrix.reset();

        // 回転・水平反転のリセット
        resetPureTransformInfo();
    }

}
