/*
 * Two-state level-indicator setting; each constant pairs an nstat string with its tooltip icon,
 * text and style, and can be parsed back from its constant name.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

/**
 * 수평계 타입
 */
public enum LevelType {
    ON("levelon", new SimpleTooltipCtrl.BaseParam(R.drawable.take_horizon_skin_flat, R.string.camera_topmenu_tooltip_inclinometer_on, StyleGuide.CM02_06_100)),
    OFF("leveloff", new SimpleTooltipCtrl.BaseParam(R.drawable.take_horizon_skin_flat, R.string.camera_topmenu_tooltip_inclinometer_off, StyleGuide.CM02_01));

    public final String nstat;
    public final SimpleTooltipCtrl.BaseParam param;

    private LevelType(String nstat, SimpleTooltipCtrl.BaseParam param) {
        this.nstat = nstat;
        this.param = param;
    }

    public boolean isOn() {
        return this == ON ? true : false;
    }

    public static LevelType nextValueOf(boolean isOn) {
        return isOn ? OFF : ON;
    }

    /**
     * Compares against the constant name ("ON"/"OFF"), not nstat, ignoring case: "on" gives ON,
     * while "levelon", null or anything else falls back to OFF.
     */
    public static LevelType getType(String value) {
        for(LevelType e : values()) {
            if(e.toString().equalsIgnoreCase(value)) {
                return e;
            }
        }
        return OFF;
    }
}
