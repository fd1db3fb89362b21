/*
 * Pairs the two direct-edit states with a stat tag and tooltip settings. Both states use the same
 * icon but differ in text and colour.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

public enum DirectEditType {
    ON("directediton", new SimpleTooltipCtrl.BaseParam(R.drawable.take_direct_edit_skin_flat, R.string.tooltip_direct_edit_on,
            StyleGuide.CM02_06_100)), OFF("directeditoff", new SimpleTooltipCtrl.BaseParam(R.drawable.take_direct_edit_skin_flat,
            R.string.tooltip_direct_edit_off, StyleGuide.CM02_01));

    public final String nstat;
    public final SimpleTooltipCtrl.BaseParam param;

    private DirectEditType(String nstat, SimpleTooltipCtrl.BaseParam param) {
        this.nstat = nstat;
        this.param = param;
    }

    /**
     * Returns the state the toggle moves to: true gives OFF, and false gives ON.
     */
    public static DirectEditType nextValueOf(boolean currentBool) {
        return currentBool ? OFF : ON;
    }
}
