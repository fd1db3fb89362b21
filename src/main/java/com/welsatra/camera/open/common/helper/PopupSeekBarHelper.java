/*
 * Builds the popup label that floats over a seek bar by inflating one of two layouts and styling
 * its background; it also holds preset tick arrays for seek bars.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;

public class PopupSeekBarHelper {

    /**
     * These arrays are public, static and mutable, so they are shared by every caller.
     */
    public static int[] CENTER_TICKS = new int[]{100};
    public static int[] NULL_TICKS = new int[0];
    public static int[] PERCENT_20_TICKS = new int[]{
            20, 40, 60, 80};

    public static View inflatePopupLayout(Context context) {
        return inflatePopupLayout(context, true);
    }

    /**
     * isShowCurrentValue picks the layout with or without a pin. Both layouts must have a TextView
     * as their root, or the cast fails.
     */
    public static View inflatePopupLayout(Context context, boolean isShowCurrentValue) {
        TextView popupView = (TextView) LayoutInflater.from(context).inflate(
                isShowCurrentValue ? R.layout.common_seekbar_popup : R.layout.common_seekbar_no_pin_popup, null);
        ResType.BG.apply(popupView, Option.DEEPCOPY, StyleGuide.BG01_01_100, StyleGuide.BG01_10_20);

        return popupView;
    }


}
