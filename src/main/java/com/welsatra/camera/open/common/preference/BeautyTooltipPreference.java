/*
 * Contract for the decoration image counter and per-tooltip shown flags, implemented with
 * disk-backed and cached variants.
 */
package com.welsatra.camera.open.common.preference;

public interface BeautyTooltipPreference {
    public int getDecoImageCount();
    public void increaseDecoImageCount();
    public boolean isSmartGuideShown(Integer beautyTooltipId);
    public void setSmartGuideShown(Integer beautyTooltipId, boolean flag);
}
