/*
 * Holds the two touch-shot states with their tooltip parameters. getType turns a stored name back
 * into a constant, and nextValueOf gives the opposite of the current on state.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

public enum TouchShotType {
    ON("touchon", new SimpleTooltipCtrl.BaseParam(R.drawable.take_touch_skin_flat, R.string.tooltip_touchshot_on, StyleGuide.CM02_06_100)),
    OFF("touchoff", new SimpleTooltipCtrl.BaseParam(R.drawable.take_touch_skin_flat, R.string.tooltip_touchshot_off, StyleGuide.CM02_01));

    public final String nstat;
    public final SimpleTooltipCtrl.BaseParam param;

    private TouchShotType(String nstat, SimpleTooltipCtrl.BaseParam param) {
        this.nstat = nstat;
        this.param = param;
    }

    /**
     * Toggles: true gives OFF and false gives ON.
     */
    public static TouchShotType nextValueOf(boolean isOn) {
        if (isOn) {
            return OFF;
        }

        return ON;
    }

    /**
     * Matches the constant name without regard to case, so "on" gives ON; a null or unknown string
     * gives OFF.
     */
    public static TouchShotType getType(String type) {
        for (TouchShotType touchshotType : TouchShotType.values()) {
            if (touchshotType.toString().equalsIgnoreCase(type)) {
                return touchshotType;
            }
        }

        return OFF;
    }

    public boolean isOn() {
        return this == ON;
    }
}
