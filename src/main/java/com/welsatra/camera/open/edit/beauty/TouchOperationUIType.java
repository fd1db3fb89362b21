/*
 * Holds the UI settings for each touch beauty tool. Each constant ties a cosmetic filter operation
 * to a tooltip, a button icon, five radius values and five strength values, and a flag saying
 * whether strength is used. It also sets the touch phase that applies the effect, a brush icon and
 * whether it rotates, circle alpha bounds, a minimap delay and two stat codes. The fields are
 * public and final, so the settings are read directly.
 */
package com.welsatra.camera.open.edit.beauty;

import com.welsatra.camera.open.R;
import com.nhn.android.common.image.filter.CosmeticFilter;

public enum TouchOperationUIType {
	TOUCH_SLIMMING(
		CosmeticFilter.TouchOperationType.TOUCH_SLIMMING,
		BeautyTooltipType.BEAUTY_TOUCH_POPUP_SLIMMING,
		R.drawable.beauty_touch_slim_01_skin_flat,
		new int[]{20, 30, 40, 50, 60},
		3,
		new int[]{20, 20, 30, 40, 40},
		true,
		ApplyType.DOWN_UP,
		R.drawable.beauty_touch_brush_slimm_2,
		true,
		76,
		204,
		500,
		"bty_tsl",
		"slimmingbutton"),
	TOUCH_VOLUMIZE(
		CosmeticFilter.TouchOperationType.TOUCH_MAGNIFY,
		BeautyTooltipType.BEAUTY_TOUCH_POPUP_VOLUME_UP,
		R.drawable.beauty_touch_volume_03_skin_flat,
		new int[]{20, 30, 40, 50, 60},
		3,
		new int[]{50, 50, 50, 50, 50},
		true,
		ApplyType.UP,
		R.drawable.beauty_touch_brush_volume_2,
		false,
		76,
		204,
		100,
		"bty_tvl",
		"volumizebutton"),
	TOUCH_NOSE_MINIFY(
		CosmeticFilter.TouchOperationType.TOUCH_MINIFY,
		BeautyTooltipType.BEAUTY_TOUCH_POPUP_NOISE,
		R.drawable.beauty_touch_nose_04_skin_flat,
		new int[]{10, 20, 30, 40, 50},
		2,
		new int[]{50, 50, 50, 50, 50},
		true,
		ApplyType.UP,
		R.drawable.beauty_touch_brush_nose_2,
		false,
		76,
		204,
		100,
		"bty_tns",
		"nosebutton"),
	/**
	 * Eye enlarging turns strength off and fixes both circle alpha bounds at 153.
	 */
	TOUCH_ENLARGE_EYE(
		CosmeticFilter.TouchOperationType.TOUCH_MAGNIFY_EYE,
		BeautyTooltipType.BEAUTY_TOUCH_POPUP_EYE,
		R.drawable.beauty_touch_eye_skin_flat,
		new int[]{5, 13, 20, 28, 35},
		3,
		new int[]{15, 15, 15, 15, 15},
		false,
		ApplyType.UP,
		R.drawable.beauty_touch_brush_eye_2,
		false,
		153,
		153,
		100,
		"bty_tey",
		"enlargeeyesbutton"),
	TOUCH_BLEMISH(
		CosmeticFilter.TouchOperationType.TOUCH_BLEMISH,
		BeautyTooltipType.BEAUTY_TOUCH_POPUP_ANTI_BLEMISH,
		R.drawable.beauty_touch_blemish_04_skin_flat,
		new int[]{10, 15, 20, 25, 30},
		1,
		new int[]{90, 90, 90, 90, 90},
		true,
		ApplyType.UP,
		R.drawable.beauty_touch_brush_blemishes_2,
		false,
		76,
		204,
		100,
		"bty_sbl",
		"blemishesbutton"),
	/**
	 * Dark-circle removal applies along the move path and passes 0 for the brush drawable.
	 */
	TOUCH_DARK_CIRCLE(
		CosmeticFilter.TouchOperationType.TOUCH_WHITENING,
		BeautyTooltipType.BEAUTY_TOUCH_POPUP_ANTI_DARKCIRCLE,
		R.drawable.beauty_touch_darkcircle_05_skin_flat,
		new int[]{5, 10, 15, 20, 25},
		2,
		new int[]{80, 80, 80, 80, 80},
		true,
		ApplyType.MOVE_PATH,
		0,
		false,
		76,
		204,
		100,
		"bty_sdk",
		"darkcirclebutton");

	/**
	 * Names the touch phase at which an operation is applied.
	 */
	public enum ApplyType {
		DOWN_UP,
		DOWN_FIRST_MOVE,
		UP,
		MOVE_PATH
	}

	public final CosmeticFilter.TouchOperationType filterType;
	public final BeautyTooltipType tooltipType;
	public final int buttonDrawableId;
	public final int[] radiusDipArray;
	public final int defaultRadiusLevel;
	public final int[] defaultStrengthArray;
	public final boolean useStrength;
	public final ApplyType applyType;
	public final int brushDrawableId;
	public final boolean brushRotate;
	/**
	 * Alpha bounds lie within 0 to 255; most tools use 76 and 204.
	 */
	public final int minCircleAlpha;
    public final int maxCircleAlpha;
	/**
	 * Slimming uses 500 and every other tool uses 100.
	 */
	public final int previewMinimapDelay;
	public final String nStatAreaCode;
	public final String nStatItemCode;

	TouchOperationUIType(CosmeticFilter.TouchOperationType filterType,
								BeautyTooltipType tooltipType,
						 int buttonDrawableId,
						 int[] radiusDipArray,
						 int defaultRadiusLevel,
						 int[] defaultStrengthArray,
						 boolean useStrength,
						 ApplyType applyType,
						 int brushDrawableId,
						 boolean brushRotate,
						 int minCircleAlpha,
						 int maxCircleAlpha,
						 int previewMinimapDelay,
						 String nStatAreaCode,
						 String nStatItemCode) {

		this.filterType = filterType;
		this.tooltipType = tooltipType;
		this.buttonDrawableId = buttonDrawableId;
		// The arrays are stored by reference, so a reader that writes into one changes that
		// constant for all users.
		this.radiusDipArray = radiusDipArray;
		this.defaultRadiusLevel = defaultRadiusLevel;
		this.defaultStrengthArray = defaultStrengthArray;
		this.useStrength = useStrength;
		this.applyType = applyType;
		this.brushDrawableId = brushDrawableId;
		this.brushRotate = brushRotate;
		this.minCircleAlpha = minCircleAlpha;
        this.maxCircleAlpha = maxCircleAlpha;
		this.previewMinimapDelay = previewMinimapDelay;
		this.nStatAreaCode = nStatAreaCode;
		this.nStatItemCode = nStatItemCode;
	}
}
