/*
 * Holds a text item's style: lines of text, font path, size, fill color, stroke and outline
 * widths, outline color and color picker type. The constructors replace a null list, font or type
 * with an empty list, an empty string or FILL_PALETTE. That lets compare call equals on textList
 * and textFontPath without null checks. Widths start at DEFAULT_WIDTH_VALUE, -1, which marks them
 * unset. Equality covers every field except type.
 */
package com.welsatra.camera.open.edit.model;

import android.graphics.Color;

import com.welsatra.camera.open.edit.text.TextColorCtrl.ColorPickerType;

import java.io.Serializable;
import java.util.ArrayList;

public class TextInfo implements Serializable {

    // the initial value of textStrokeWidth and textOutlineWidth
    public static final float DEFAULT_WIDTH_VALUE =
        -1.0F;

    private static final long serialVersionUID = -4145402498690180597L;
    public ArrayList<String> textList = new ArrayList<String>();
    public String textFontPath = "";
    public float textSize = 0;
    public int textColor = Color.BLACK;
    public float textStrokeWidth = DEFAULT_WIDTH_VALUE;
    public float textOutlineWidth = DEFAULT_WIDTH_VALUE;
    public int textOutlineColor = Color.TRANSPARENT;
    public ColorPickerType type = ColorPickerType.FILL_PALETTE;

    public TextInfo() {
        // Passing nulls lets the full constructor put in the empty list, the empty font path and
        // FILL_PALETTE.
        this(null, null, 0, Color.BLACK, DEFAULT_WIDTH_VALUE, DEFAULT_WIDTH_VALUE, Color.TRANSPARENT, null);
    }

    public TextInfo(
        ArrayList<String> textList, String textFontName, float textSize, int textColor,
        ColorPickerType type
    ) {
        // Leaves stroke and outline widths unset (-1) with a transparent outline color.
        this(textList, textFontName, textSize, textColor, DEFAULT_WIDTH_VALUE, DEFAULT_WIDTH_VALUE, Color.TRANSPARENT, type);
    }

    /**
     * The full constructor.
     */
    public TextInfo(
        ArrayList<String> textList, String textFontName, float textSize, int textColor,
        float textStrokeWidth, float textOutlineWidth, int textOutlineColor,
        ColorPickerType type
    ) {
        // Stores the caller's list as is, so later changes the caller makes to it show here too.
        this.textList = (textList != null) ? textList : new ArrayList<String>();
        this.textFontPath = (textFontName != null) ? textFontName : "";
        this.textSize = textSize;
        this.textStrokeWidth = textStrokeWidth;
        this.textColor = textColor;
        this.textOutlineWidth = textOutlineWidth;
        this.textOutlineColor = textOutlineColor;
        this.type = (type != null) ? type : ColorPickerType.FILL_PALETTE;
    }

    public TextInfo(TextInfo textInfo) {
        // A null source keeps the field initializer defaults: empty list, empty font path, size 0,
        // black, widths -1, transparent outline and FILL_PALETTE.
        if (textInfo == null) {
            return;
        }
        ArrayList<String> textList = textInfo.textList;
        // Shares the source's list instance instead of copying it, so editing one TextInfo's
        // textList changes the other's.
        this.textList = (textList != null) ? textList : new ArrayList<String>();
        String textFontName = textInfo.textFontPath;
        this.textFontPath = (textFontName != null) ? textFontName : "";
        this.textSize = textInfo.textSize;
        this.textStrokeWidth = textInfo.textStrokeWidth;
        this.textColor = textInfo.textColor;
        this.textOutlineWidth = textInfo.textOutlineWidth;
        this.textOutlineColor = textInfo.textOutlineColor;
        ColorPickerType type = textInfo.type;
        this.type = (type != null) ? type : ColorPickerType.FILL_PALETTE;
    }

    public void resetTextFontPath() {
        textFontPath = "";
    }

    public void setInfo(int textColor, float textStrokeWidth, float textOutlineWidth, int textOutlineColor, ColorPickerType type) {
        this.textColor = textColor;
        this.textStrokeWidth = textStrokeWidth;
        this.textOutlineWidth = textOutlineWidth;
        this.textOutlineColor = textOutlineColor;
        // Unlike the constructors, this stores type as given, even when it is null.
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TextInfo)) {
            return false;
        }

        return compare((TextInfo) obj);
    }

    /**
     * Floats are compared with ==, so NaN never equals itself and 0.0f equals -0.0f. type is not
     * compared, so two infos that differ only in picker type are equal.
     */
    private boolean compare(TextInfo textInfo) {
        boolean result = false;

        // Needs non-null textList and textFontPath on this side. The constructors ensure that
        // unless a public field is later set to null.
        boolean isEqualTextList = textList.equals(textInfo.textList);
        boolean isEqualFont = textFontPath.equals(textInfo.textFontPath);
        boolean isEqualTextSize = (textSize == textInfo.textSize);
        boolean isEqualTextColor = (textColor == textInfo.textColor);
        boolean isEqualTextStrokeWidth = (textStrokeWidth == textInfo.textStrokeWidth);
        boolean isEqualOutlineWidth = (textOutlineWidth == textInfo.textOutlineWidth);
        boolean isEqualOutlineColor = (textOutlineColor == textInfo.textOutlineColor);

        result = isEqualTextList
                && isEqualFont
                && isEqualTextSize
                && isEqualTextColor
                && isEqualTextStrokeWidth
                && isEqualOutlineWidth
                && isEqualOutlineColor;

        return result;
    }
}
