/*
 * Holds the settings for the free layout: background and border palette colours, border width and
 * corner-rounding slider values, shadow blur, offset and colour, and whether the border is shown.
 * The pixel getters scale a slider value by a fixed factor, multiply by
 * ConstModel.SCREEN_WIDTH_DEPENDENT_SCALE_VALUE and truncate to int. Shadow blur is stored as
 * slider value times 0.3 and is read back for the slider through getFreeShadowProgressValue.
 * writeToParcel and the private Parcel constructor share one field order.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.model.BaseModel;

/**
 * POJO of FREE type layout
 */
public class FreeTypeModel
    extends BaseModel implements Parcelable {

    /** シークバーの初期値を表す定数 */
    private static final ColorPaletteProperties FREE_BGCOLOR_PROPERTIES_INIT_VALUE = ColorPaletteType.COLOR01.properties;
    /**
     * The border starts on the same palette entry as the background.
     */
    private static final ColorPaletteProperties FREE_BORDER_PROPERTIES_INIT_VALUE = FREE_BGCOLOR_PROPERTIES_INIT_VALUE;

    private static final int FREE_BORDER_MARGIN_INIT_VALUE = 14;
    private static final int FREE_CORNER_ROUND_INIT_VALUE = 0;
    private static final float FREE_SHADOW_BLUR_INIT_VALUE = 30f;

    /**
     * The seek bar runs from 0 to 100, and setFreeShadowBlurValue maps that range onto a blur of 0
     * to 30, matching FREE_SHADOW_BLUR_MAX_VALUE (100 × 0.3 = 30).
     */
    public static final int FREE_SHADOW_BLUR_PREGRESS_MAX = 100;
    public static final int FREE_SHADOW_BLUR_MAX_VALUE = 30;

    /** 影色の初期値 */
    private static final int FREE_SHADOW_COLOR_INT_VALUE = Color.argb(130, 0, 0, 0);


    /** フリー背景色の値 */
    public ColorPaletteProperties freeBgColorProperties;

    /** フリーフレーム色の値 */
    public ColorPaletteProperties freeBorderProperties;

    /** フリーフレーム幅 */
    public int freeBorderMarginValue;

    /** フリー角丸めの値 */
    public int freeCornerRoundValue;

    /** フリー影ぼかし値 */
    public float freeShadowBlurValue;

    /** フリー影距離の値 */
    public PointF freeShadowDistance;

    /** フリー影色の値 */
    public int freeShadowColor;

    /** フリー枠線ON/OFFの値 */
    public boolean freeBorderEnabled;

    /**
     * コンストラクタ
     */
    public FreeTypeModel() {
        // デフォルト（初期値）で初期化
        this.freeBgColorProperties = FREE_BGCOLOR_PROPERTIES_INIT_VALUE;
        this.freeBorderProperties = FREE_BORDER_PROPERTIES_INIT_VALUE;
        this.freeBorderMarginValue = FREE_BORDER_MARGIN_INIT_VALUE;
        this.freeCornerRoundValue = FREE_CORNER_ROUND_INIT_VALUE;
        // A blur of 9.0 is what setFreeShadowBlurValue stores for a slider value of 30 (30 × 0.3).
        this.freeShadowBlurValue = 9.0f;
        // Each instance gets its own PointF, so changing one model's shadow offset does not move
        // another's.
        this.freeShadowDistance = new PointF(); // インスタンス毎に新規に生成
        this.freeShadowColor = FREE_SHADOW_COLOR_INT_VALUE;
        this.freeBorderEnabled = true;
    }

    /**
     * コピーコンストラクタ
     * (自分自身のコピー)
     */
    public FreeTypeModel(FreeTypeModel model) {
        // The palette properties are shared by reference; only the shadow offset is duplicated.
        this.freeBgColorProperties = model.freeBgColorProperties;
        this.freeBorderProperties = model.freeBorderProperties;
        this.freeBorderMarginValue = model.freeBorderMarginValue;
        this.freeCornerRoundValue = model.freeCornerRoundValue;
        this.freeShadowBlurValue = model.freeShadowBlurValue;
        this.freeShadowDistance = new PointF(); // インスタンス毎に新規に生成
        this.freeShadowDistance.set(model.freeShadowDistance);
        this.freeShadowColor = model.freeShadowColor;
        this.freeBorderEnabled = model.freeBorderEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor must read these fields in this same order.
        dest.writeParcelable(this.freeBgColorProperties, flags);
        dest.writeParcelable(this.freeBorderProperties, flags);
        dest.writeInt(this.freeBorderMarginValue);
        dest.writeInt(this.freeCornerRoundValue);
        dest.writeFloat(this.freeShadowBlurValue);
        dest.writeParcelable(this.freeShadowDistance, flags);
        dest.writeInt(this.freeShadowColor);
        // Written as 1 or 0 and read back as "== 1".
        dest.writeInt((this.freeBorderEnabled? 1 : 0));
    }

    /**
     * フレーム幅をAndroid用のpixelに変換する
     * @param isEachPhotoFrame 「1枚に1フレームか？」のフラグ
     */
    public int getFreeBorderMarginPixel(boolean isEachPhotoFrame) {
        // With the border turned off the width is 0, whatever the slider value.
        if (!this.freeBorderEnabled) {
            return 0;
        }
        if (isEachPhotoFrame) {
            // Example with the default value 14: 3.75 × 14 / 100 = 0.525, raised to the 2.088
            // floor, then screen-scaled and truncated; the integer division by 2 truncates again,
            // so an odd pixel count loses one.
            return this.applyScreenScale(Math.max(3.75f * (float)this.freeBorderMarginValue / 100.0f, 2.0879998f)) / 2; // フレーム幅は半分で設定する
        }
        // For a whole-layout frame there is no floor; value 14 gives 61.2 × 14 / 100 = 8.568
        // before screen scaling, then halving.
        return this.applyScreenScale(61.199997f * (float)this.freeBorderMarginValue / 100.0f) / 2; // フレーム幅は半分で設定する
    }

    /**
     * フレームの角に施す設定の丸みをAndroid用のpixelに変換する
     * @param isEachPhotoFrame 「1枚に1フレームか？」のフラグ
     */
    public int getFreeCornerRoundPixel(boolean isEachPhotoFrame) {
        // Unlike the border width, rounding is not gated by freeBorderEnabled; the default value 0
        // gives 0 pixels in both branches.
        if (isEachPhotoFrame) {
            return this.applyScreenScale(9.0f * (float)this.freeCornerRoundValue / 100.0f);
        }

        return this.applyScreenScale(156.59999f * (float)this.freeCornerRoundValue / 100.0f);
    }

    /**
     * 画面幅によるスケールで整数値に変換する
     */
    private int applyScreenScale(float value) {
        // The int cast truncates toward zero, so fractional pixels are dropped.
        return (int)(value * ConstModel.SCREEN_WIDTH_DEPENDENT_SCALE_VALUE); // スケール変換して整数値に変換
    }

    /**
     * Overloads rather than overrides Object.equals, and compares every field, including the exact
     * float blur.
     */
    public boolean equals(FreeTypeModel freeTypeModel) {
        if (!this.freeBgColorProperties.equals(freeTypeModel.freeBgColorProperties)) {
            return false;
        }
        if (!this.freeBorderProperties.equals(freeTypeModel.freeBorderProperties)) {
            return false;
        }
        if (this.freeBorderMarginValue != freeTypeModel.freeBorderMarginValue) {
            return false;
        }
        if (this.freeCornerRoundValue != freeTypeModel.freeCornerRoundValue) {
            return false;
        }
        if (this.freeShadowBlurValue != freeTypeModel.freeShadowBlurValue) {
            return false;
        }
        if (!this.freeShadowDistance.equals(freeTypeModel.freeShadowDistance)) {
            return false;
        }
        if (this.freeShadowColor != freeTypeModel.freeShadowColor) {
            return false;
        }
        if (this.freeBorderEnabled != freeTypeModel.freeBorderEnabled) {
            return false;
        }
        return true;
    }

    /**
     * シークバーの値とshadowBlurを合わせる
     *
     * @param blurValue ぼかし率の値(SeekBarの値)
     */
    public void setFreeShadowBlurValue(int blurValue) {
        // Maps slider 0–100 linearly onto 0–30; for example, slider 50 stores 15.0.
        this.freeShadowBlurValue = 0.3f * blurValue;
    }

    /**
     * FreeShadowBlurValueをプログレスバーの値と合わせる<br>
     * 最大値を揃えているので、単純に3.3333倍する
     *
     * @return シークバーの値(ぼかし率)
     */
    public int getFreeShadowProgressValue() {
        // The inverse of setFreeShadowBlurValue: the int cast truncates, and Math.min caps the
        // result at 100 for blur values above 30.
        return Math.min((int) (freeShadowBlurValue * 3.3333333f), FREE_SHADOW_BLUR_PREGRESS_MAX);
    }

    public static final Creator<FreeTypeModel> CREATOR = new Creator<FreeTypeModel>() {
        @Override
        public FreeTypeModel createFromParcel(Parcel in) {
            return new FreeTypeModel(in);
        }

        @Override
        public FreeTypeModel[] newArray(int size) {
            return new FreeTypeModel[size];
        }
    };

    private FreeTypeModel(Parcel in) {
        // Reads in the order writeToParcel writes.
        this.freeBgColorProperties = in.readParcelable(ColorPaletteProperties.class.getClassLoader());
        this.freeBorderProperties = in.readParcelable(ColorPaletteProperties.class.getClassLoader());
        this.freeBorderMarginValue = in.readInt();
        this.freeCornerRoundValue = in.readInt();
        this.freeShadowBlurValue = in.readFloat();
        this.freeShadowDistance = in.readParcelable(PointF.class.getClassLoader());
        this.freeShadowColor = in.readInt();
        this.freeBorderEnabled = (in.readInt() == 1);
    }
}
