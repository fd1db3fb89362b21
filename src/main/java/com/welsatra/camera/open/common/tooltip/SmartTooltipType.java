/*
 * Lists each smart tooltip with its id, icon, message and picker side, plus the usage counts at
 * which it may be shown. The shorter constructors chain to the full one, deriving the count
 * thresholds when only a single number is given.
 */
package com.welsatra.camera.open.common.tooltip;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.tooltip.SmartTooltipPopup.SmartPickerType;

public enum SmartTooltipType {
	SMART_TOOLTIP_STAMP_DETAIL(4, R.drawable.smarttooltip_icon_stampdetail_skin_flat, R.string.smart_tooltip_stamp_detail, SmartPickerType.BOTTOM)
	,SMART_TOOLTIP_FILTER_DETAIL(5, R.drawable.smarttooltip_icon_detail_skin_flat, R.string.smart_tooltip_filter_frame_detail, SmartPickerType.BOTTOM, new int[]{10, 20, 40})
	,SMART_TOOLTIP_FRAME_DETAIL(6, R.drawable.smarttooltip_icon_detail_skin_flat, R.string.smart_tooltip_filter_frame_detail, SmartPickerType.BOTTOM, new int[]{10, 20, 40})
	,SMART_TOOLTIP_LONG_PRESS_AT_NO_STAMP_MODE(7, R.drawable.smarttooltip_icon_longpress_skin_flat, R.string.smart_tooltip_stamp_long_press, SmartPickerType.NONE, 3)
	,SMART_TOOLTIP_LONG_PRESS_AT_STAMP_MODE(8, R.drawable.smarttooltip_icon_longpress_skin_flat, R.string.smart_tooltip_stamp_long_press, SmartPickerType.NONE, 3)
	,SMART_TOOLTIP_COLLAGE_SHADOW(12, R.drawable.smarttooltip_icon_collageshadow_skin_flat, R.string.smart_tooltip_collage_shadow, SmartTooltipPopup.SmartPickerType.BOTTOM, new int[]{1, 5, 10, 20})
	;
	
	/**
	 * Used when a constant gives no count; it becomes the base of the derived thresholds, {5, 10,
	 * 20}.
	 */
	static final int DEFAULT_SHOW_CONDITION = 5;
	
	public final int tooltipId;
	public final int iconResId;
	public final int stringResId;
	public final int[] thresholdCounts;
	SmartPickerType pickerType;
	private boolean showAtFirstTime;

	/**
	 * Uses DEFAULT_SHOW_CONDITION as the base count.
	 */
	SmartTooltipType(int tooltipId, int iconResId, int stringResId, SmartPickerType pickerType) {
		this(tooltipId, iconResId, stringResId, pickerType, DEFAULT_SHOW_CONDITION);
	}
	
	/**
	 * Derives three doubling thresholds from one base count: 3 becomes {3, 6, 12}.
	 */
	SmartTooltipType(int tooltipId, int iconResId, int stringResId, SmartPickerType pickerType, int maxThresholdCount) {
		this(tooltipId, iconResId, stringResId, pickerType, new int[]{maxThresholdCount, 2*maxThresholdCount, 4* maxThresholdCount});
	}
	
	SmartTooltipType(int tooltipId, int iconResId, int stringResId, SmartPickerType pickerType, int[] thresholdCounts) {
		this(tooltipId, iconResId, stringResId, pickerType, thresholdCounts, false);
	}
	
	/**
	 * showAtFirstTime is false whenever a shorter constructor is used.
	 */
	SmartTooltipType(int tooltipId, int iconResId, int stringResId, SmartPickerType pickerType, int[] thresholdCounts, boolean showAtFirstTime) {
		this.tooltipId = tooltipId;
		this.iconResId = iconResId;
		this.stringResId = stringResId;
		this.pickerType = pickerType;
		this.thresholdCounts = thresholdCounts;
		this.showAtFirstTime = showAtFirstTime;
	}

}
