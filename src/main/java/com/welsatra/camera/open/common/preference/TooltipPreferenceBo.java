package com.welsatra.camera.open.common.preference;

import com.welsatra.camera.open.common.tooltip.SmartTooltipType;

public interface TooltipPreferenceBo {
    public void clearNeedToShowSmartTooltipFlag(int smartTooltipId);

    public void updateTimeToShowSmartTooltip(SmartTooltipType type);

    public boolean getNeedToShowSmartTooltipFlag(int smartTooltipId, boolean needToShow);

    public boolean isTimeToShowSmartTooltip(int smartTooltipId, int[] thresholdCounts);

    /**
     * The id passed here is a smart tooltip id; the implementation adds the offset itself.
     */
    public void setNeedToShowSmartTooltipFlag(int smartTooltipId, boolean showValue);
}
