/*
 * Two-state grid setting; each constant pairs an nstat string with the tooltip icon, text and
 * style used for that state.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

/**
 * 그리드 타입
 */
public enum GridType {
    ON("gridon", new SimpleTooltipCtrl.BaseParam(R.drawable.take_guide_skin_flat, R.string.camera_topmenu_tooltip_grid_on, StyleGuide.CM02_06_100)),
    OFF("gridoff", new SimpleTooltipCtrl.BaseParam(R.drawable.take_guide_skin_flat, R.string.camera_topmenu_tooltip_grid_off, StyleGuide.CM02_01));

    public final String nstat;
    public final SimpleTooltipCtrl.BaseParam param;

    private GridType(String nstat, SimpleTooltipCtrl.BaseParam param) {
        this.nstat = nstat;
        this.param = param;
    }

    /**
     * Returns the opposite of the current state: true (currently on) gives OFF, false gives ON.
     */
    public static GridType nextValueOf(boolean isOn) {
        return isOn ? OFF : ON;
    }
}
