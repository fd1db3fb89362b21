/*
 * Fixed catalogue of regular tooltips. Each constant gives the preference id, icon resource, text
 * and arrow side that TooltipCtrl.checkTooltip passes on to TooltipPopup. Every constant uses the
 * four-argument constructor, so each one shows a close button and fades out after 3000 ms.
 */
package com.welsatra.camera.open.common.tooltip;

import com.welsatra.camera.open.R;

public enum TooltipType {
    TOOLTIP_EDIT_TEXT_COLOR(9, -1, R.string.tooltip_edit_text_color, TooltipPopup.PickerType.BOTTOM),
    TOOLTIP_EDIT_TEXT_FONT(10, -1, R.string.tooltip_edit_text_font, TooltipPopup.PickerType.BOTTOM),
    TOOLTIP_EDIT_BRUSH_FILL(11, -1, R.string.tooltip_brush_fill, TooltipPopup.PickerType.BOTTOM),
    TOOLTIP_COLLAGE_FREE_BORDER_SHADOW(17, -1, R.string.tooltip_collage_free_border_shadow, TooltipPopup.PickerType.BOTTOM),
    TOOLTIP_COLLAGE_ADD_PHOTO(18, -1, R.string.tooltip_collage_add_photo, TooltipPopup.PickerType.BOTTOM),
    TOOLTIP_COLLAGE_CUSTOM_LAYOUT(19, R.drawable.tooltip_icon_layout_custom_skin_flat, R.string.tooltip_collage_custom_layout, TooltipPopup.PickerType.NONE),
    TOOLTIP_TRIMMING_UNAVAILABLE_IN_BEAUTY(21, R.drawable.tooltip_icon_unabletrimming_skin_flat, R.string.tooltip_trimming_unavailable_in_beauty_mode, TooltipPopup.PickerType.NONE),;
    /**
     * Key for this tooltip's show flag in the preference store, read and cleared by TooltipCtrl.
     */
    final int tooltipId;
    final int iconResId;
    final int stringResId;
    final TooltipPopup.PickerType pickerType;
    final boolean showCloseBtn;
    /**
     * Milliseconds until TooltipPopup's posted fade-out hides the tooltip.
     */
    final int duration;

    /**
     * Fills in the defaults: close button shown, and a 3000 ms duration.
     */
    private TooltipType(int tooltipId, int iconResId, int stringResId, TooltipPopup.PickerType type) {
        this(tooltipId, iconResId, stringResId, type, true, 3000);
    }

    private TooltipType(int tooltipId, int iconResId, int stringResId, TooltipPopup.PickerType type, boolean showCloseBtn, int duration) {
        this.tooltipId = tooltipId;
        this.iconResId = iconResId;
        this.stringResId = stringResId;
        this.pickerType = type;
        this.showCloseBtn = showCloseBtn;
        this.duration = duration;
    }
}
