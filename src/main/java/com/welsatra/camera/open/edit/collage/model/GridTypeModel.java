/*
 * Holds the grid layout settings: slider values for the overall frame width, inner width, outer
 * width and corner rounding, outer and inner palette colours, and whether the inner border is
 * shown. Each pixel getter picks a factor by the isSmallCutCount flag, multiplies by
 * ConstModel.SCREEN_WIDTH_DEPENDENT_SCALE_VALUE and truncates to int. isChangedGridSeekBar
 * compares only some of the sliders with their initial constants. writeToParcel and the private
 * Parcel constructor share one field order.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.utils.model.BaseModel;

/**
 * POJO of GRID type layout
 */
public class GridTypeModel
    extends BaseModel implements Parcelable {

    /** シークバーの初期値を表す定数 */
    private static final int GRID_IN_MARGIN_INIT_VALUE = 14;
    private static final int GRID_OUT_MARGIN_INIT_VALUE = 0;
    private static final int GRID_FULL_MARGIN_INIT_VALUE = 14;
    private static final ColorPaletteProperties GRID_OUTER_BORDER_PROPERTIES_INIT_VALUE = ColorPaletteType.COLOR01.properties;
    /**
     * The inner border starts on the NO_BRODER palette entry, while the outer border uses COLOR01.
     */
    private static final ColorPaletteProperties GRID_INNER_BORDER_PROPERTIES_INIT_VALUE = ColorPaletteType.NO_BRODER.properties;
    private static final int GRID_CORNER_MARGIN_INIT_VALUE = 14;

    /** グリッドフレーム幅の値 */
    public int gridFulllineMarginValue;

    /** グリッド内枠線幅の値 */
    public int gridInlineMarginValue;

    /** グリッド外枠線幅の値 */
    public int gridOutlineMarginValue;

    /** グリッド外枠色の値 */
    public ColorPaletteProperties gridOutterLayoutBorderProperties;

    /** グリッド内枠色の値 */
    public ColorPaletteProperties gridInnerBorderProperties;

    /** グリッド角丸値 */
    public int gridCornerRoundValue;

    /** 内枠線ON/OFF状態 */
    public boolean gridInnerBorderEnabled;

    /**
     * コンストラクタ
     */
    public GridTypeModel() {
        // デフォルト（初期値）で初期化
        this.gridFulllineMarginValue = GRID_FULL_MARGIN_INIT_VALUE;
        this.gridInlineMarginValue = GRID_IN_MARGIN_INIT_VALUE;
        this.gridOutlineMarginValue = GRID_OUT_MARGIN_INIT_VALUE;
        this.gridOutterLayoutBorderProperties = GRID_OUTER_BORDER_PROPERTIES_INIT_VALUE;
        this.gridInnerBorderProperties = GRID_INNER_BORDER_PROPERTIES_INIT_VALUE;
        this.gridCornerRoundValue = GRID_CORNER_MARGIN_INIT_VALUE;
        // Because the inner border starts off, getGridInlineMarginPixel returns 0 until it is
        // enabled.
        this.gridInnerBorderEnabled = false; // 内枠は OFF で初期化
    }

    /**
    * コピーコンストラクタ
    * @param model 自分自身（または同じ型の別のインスタンス）
    */
    public GridTypeModel(GridTypeModel model) {
        this.gridFulllineMarginValue = model.gridFulllineMarginValue;
        this.gridInlineMarginValue = model.gridInlineMarginValue;
        this.gridOutlineMarginValue = model.gridOutlineMarginValue;
        // The palette properties are shared by reference between the copy and the source.
        this.gridOutterLayoutBorderProperties = model.gridOutterLayoutBorderProperties;
        this.gridInnerBorderProperties = model.gridInnerBorderProperties;
        this.gridCornerRoundValue = model.gridCornerRoundValue;
        this.gridInnerBorderEnabled = model.gridInnerBorderEnabled;
    }

    /**
     * Overloads rather than overrides Object.equals, comparing every field.
     */
    public boolean equals(GridTypeModel gridTypeModel) {
        if (this.gridFulllineMarginValue != gridTypeModel.gridFulllineMarginValue) {
            return false;
        }
        if (this.gridInlineMarginValue != gridTypeModel.gridInlineMarginValue) {
            return false;
        }
        if (this.gridOutlineMarginValue != gridTypeModel.gridOutlineMarginValue) {
            return false;
        }
        if (!this.gridOutterLayoutBorderProperties.equals(gridTypeModel.gridOutterLayoutBorderProperties)) {
            return false;
        }
        if (!this.gridInnerBorderProperties.equals(gridTypeModel.gridInnerBorderProperties)) {
            return false;
        }
        if (this.gridCornerRoundValue != gridTypeModel.gridCornerRoundValue) {
            return false;
        }
        if (this.gridInnerBorderEnabled != gridTypeModel.gridInnerBorderEnabled) {
            return false;
        }
        return true;
    }

    /**
     * グリッドSeekBarの値が変更されているか否か
     *
     * @return 変更されている:true 変更されていない:false
     */
    public boolean isChangedGridSeekBar() {
        // Only the full, outer and corner sliders are checked; changing the inner width, a colour
        // or the inner-border switch still returns false.
        if (GRID_FULL_MARGIN_INIT_VALUE != this.gridFulllineMarginValue
                || GRID_OUT_MARGIN_INIT_VALUE != this.gridOutlineMarginValue
                || GRID_CORNER_MARGIN_INIT_VALUE != this.gridCornerRoundValue) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor must read these fields in this same order.
        dest.writeInt(this.gridFulllineMarginValue);
        dest.writeInt(this.gridInlineMarginValue);
        dest.writeInt(this.gridOutlineMarginValue);
        dest.writeParcelable(this.gridOutterLayoutBorderProperties, flags);
        dest.writeParcelable(this.gridInnerBorderProperties, flags);
        dest.writeInt(this.gridCornerRoundValue);
        dest.writeInt((this.gridInnerBorderEnabled? 1 : 0));
    }

    /**
     * グリッドフレーム幅をAndroid用のpixelに変換する
     * @param isSmallCutCount 枚数が2,4枚レイアウトか否かのフラグ
     */
    public int getGridFulllineMarginPixel(boolean isSmallCutCount) {
        if (isSmallCutCount) {
            // For 2- or 4-cut layouts the width has a 2.088 floor; the default 14 gives 8.406 × 14
            // / 100 = 1.177, raised to 2.088 before screen scaling.
            return this.applyScreenScale(Math.max(8.4060f * (float)this.gridFulllineMarginValue / 100.0f, 2.0879998f));
        }

        // Larger layouts use a bigger factor with no floor; the default 14 gives 8.568 before
        // screen scaling.
        return this.applyScreenScale(61.199997f * (float)this.gridFulllineMarginValue / 100.0f);
    }

    /**
     * グリッドのフレームの角に施す設定の丸みをAndroid用のpixelに変換する
     * @param isSmallCutCount 枚数が2,4枚レイアウトか否かのフラグ
     */
    public int getGridCornerRoundPixel(boolean isSmallCutCount) {
        if (isSmallCutCount) {
            // The default 14 gives 9 × 14 / 100 = 1.26 before screen scaling.
            return this.applyScreenScale(9.000f * (float)this.gridCornerRoundValue / 100.0f);
        }

        // The default 14 gives 156.6 × 14 / 100 = 21.924 before screen scaling.
        return this.applyScreenScale(156.59999f * (float)this.gridCornerRoundValue / 100.0f);
    }

    /**
     * グリッド外幅をAndroid用のpixelに変換する
     * @param isSmallCutCount 枚数が2,4枚レイアウトか否かのフラグ
     */
    public int getGridOutlineMarginPixel(boolean isSmallCutCount) {
        if (isSmallCutCount) {
            // There is no floor here, so the default outer value 0 yields 0 pixels in both
            // branches.
            return this.applyScreenScale(8.4060f * (float)this.gridOutlineMarginValue / 100.0f);
        }

        return this.applyScreenScale(61.199997f * (float)this.gridOutlineMarginValue / 100.0f);
    }

    /**
     * グリッド内幅をAndroid用のpixelに変換する
     * @param isSmallCutCount 枚数が2,4枚レイアウトか否かのフラグ
     */
    public int getGridInlineMarginPixel(boolean isSmallCutCount) {
        // The switch is checked first; when it is on, small layouts still return 0, so only larger
        // layouts use the slider value.
        if (!this.gridInnerBorderEnabled) {
            return 0;
        }
        if (isSmallCutCount) {
            // 2,4枚レイアウトでは内幅なし
            return 0;
        }

        return this.applyScreenScale(61.199997f * (float)this.gridInlineMarginValue / 100.0f);
    }

    /**
     * 画面幅によるスケールで整数値に変換する
     */
    private int applyScreenScale(float value) {
        // The int cast truncates toward zero, so fractional pixels are dropped.
        return (int)(value * ConstModel.SCREEN_WIDTH_DEPENDENT_SCALE_VALUE); // スケール変換して整数値に変換
    }


    public static final Creator<GridTypeModel> CREATOR = new Creator<GridTypeModel>() {
        @Override
        public GridTypeModel createFromParcel(Parcel in) {
            return new GridTypeModel(in);
        }

        @Override
        public GridTypeModel[] newArray(int size) {
            return new GridTypeModel[size];
        }
    };

    private GridTypeModel(Parcel in) {
        // Reads in the order writeToParcel writes.
        this.gridFulllineMarginValue = in.readInt();
        this.gridInlineMarginValue = in.readInt();
        this.gridOutlineMarginValue = in.readInt();
        this.gridOutterLayoutBorderProperties = in.readParcelable(ColorPaletteProperties.class.getClassLoader());
        this.gridInnerBorderProperties = in.readParcelable(ColorPaletteProperties.class.getClassLoader());
        this.gridCornerRoundValue = in.readInt();
        this.gridInnerBorderEnabled = (in.readInt() == 1);
    }
}
