/*
 * Enumerates the beauty tooltips and popups. Each constant holds an id, message, title and
 * drawable resource, where 0 means absent, plus whether the close button is shown.
 * isClickCloseButton is mutable state on the constant itself, so it is shared by every dialog that
 * shows that constant until resetClickCloseButton clears all of them.
 */
package com.welsatra.camera.open.edit.beauty;

import com.welsatra.camera.open.R;

public enum BeautyTooltipType {
    
    BEAUTY_POPUP_FACE_DECTECT_FAILED(2,
            R.string.beauty_face_detection_fail_description_popup,
            R.string.beauty_face_detection_fail,
            R.drawable.beauty_animation_face_detection_fail, false),

    /**
     * With title and drawable both 0, showAnimationProgress returns early for this type, so it can
     * only appear as a text tooltip or as a message-only warning.
     */
    BEAUTY_FACE_MANUAL_SETTING(3, R.string.beauty_face_detection_fail_description_popup, 0, 0, true),
    
	BEAUTY_PHOTO_TRANSLATABLE(11,R.string.beauty_tooltip_photo_translatable,0,0,true),
	
    BEAUTY_TOUCH_POPUP_SLIMMING(12,
			R.string.beauty_touch_tooltip_slimming,
			R.string.beauty_touch_slimming,
			R.drawable.beauty_animation_touch_popup_slim, true),

	BEAUTY_TOUCH_POPUP_EYE(13, 
			R.string.beauty_touch_tooltip_big_eyes,
			R.string.beauty_touch_magnify_eyes,
			R.drawable.beauty_animation_touch_popup_big_eye, true),

	BEAUTY_TOUCH_POPUP_VOLUME_UP(14, 
			R.string.beauty_touch_tooltip_volume_up,
			R.string.beauty_touch_magnify,
			R.drawable.beauty_animation_touch_popup_volume_up, true),
			
	BEAUTY_TOUCH_POPUP_NOISE(15, 
			R.string.beauty_touch_tooltip_small_nose,
			R.string.beauty_touch_shrink,
			R.drawable.beauty_animation_touch_popup_small_nose, true),

	BEAUTY_TOUCH_POPUP_ANTI_BLEMISH(16, 
			R.string.beauty_touch_tooltip_blemish,
			R.string.beauty_touch_smoothing,
			R.drawable.beauty_animation_touch_popup_blemish, true),

	BEAUTY_TOUCH_POPUP_ANTI_DARKCIRCLE(17, 
			R.string.beauty_touch_tooltip_dark_circle,
			R.string.beauty_touch_dark_circle,
			R.drawable.beauty_animation_touch_popup_dark_circle, true),

    BEAUTY_GUIDE_ORIGINAL_PHOTO_VIEW(18, R.string.beauty_tooltip_guide_original_photo_view, 0, 0, true);

    /**
     * Clears the closed flag on every constant, which lets showTooltipIfPossible show them again.
     */
    public static void resetClickCloseButton() {
        for (BeautyTooltipType t : values()) {
            t.isClickCloseButton = false;
        }
    }

    final int tooltipId;

    final int messageId;

    final int titleId;

    final int drawableId;

    /**
     * Set when the user taps the tooltip's close button, and checked by showTooltipIfPossible.
     */
    boolean isClickCloseButton;

    boolean showCloseBtn;

    private BeautyTooltipType(int tooltipId, int messageId, int titleId, int drawableId, boolean isShowCloseBtn) {
        this.tooltipId = tooltipId;
        this.messageId = messageId;
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.showCloseBtn = isShowCloseBtn;
    }

}
