/*
 * Declares the tooltip flag operations and id ranges: smart tooltip ids are moved into the plain
 * id space by adding SMART_TOOLTIP_OFFSET, and alert ids start at ALERT_TOOLTIP_OFFSET.
 */
package com.welsatra.camera.open.common.preference;

public interface TooltipPreference {

    // ----------------------------------------------------------------------------
    // Camera_Home
    public static final int SMART_TOOLTIP_OFFSET = 1000;
    /**
     * Example: smart id 3 maps to tooltip id 1003, and smart id 4000 would map to 5000, which
     * equals CAMERA_HOME_ALERT.
     */
    public static final int ALERT_TOOLTIP_OFFSET = 5000; // or more

    public static final int CAMERA_HOME_ALERT = ALERT_TOOLTIP_OFFSET; // ALERT

    public boolean getNeedToShowTooltipFlag(int tooltipId) ;

    public boolean getNeedToShowTooltipFlag(int tooltipId, boolean defValue) ;

    public void clearNeedToShowTooltipFlag(int tooltipId) ;

    public void reset();

}
