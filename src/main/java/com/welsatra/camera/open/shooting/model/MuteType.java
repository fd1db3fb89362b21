package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

/**
 * 무음 타입
 */
public enum MuteType {
    /**
     * Two-state mute setting; each constant pairs an nstat string with its tooltip icon, text and
     * style, and parses back from its constant name.
     */
    ON("silentlon", new SimpleTooltipCtrl.BaseParam(R.drawable.take_sound_off_skin_flat, R.string.tooltip_mute_on, StyleGuide.CM02_01)),
    OFF("silentoff", new SimpleTooltipCtrl.BaseParam(R.drawable.take_sound_on_skin_flat, R.string.tooltip_mute_off, StyleGuide.CM02_06_100));

    public final String nstat;
    public final SimpleTooltipCtrl.BaseParam param;

    private MuteType(String nstat, SimpleTooltipCtrl.BaseParam param) {
        this.nstat = nstat;
        this.param = param;
    }

    public static MuteType nextValueOf(boolean isOn) {
        return isOn ? OFF : ON;
    }
    
    /**
     * Matches the constant name ignoring case, so "On" gives ON; "silentoff", "silentlon", null
     * and any other text give OFF.
     */
    public static MuteType getType(String value) {
        for(MuteType e : values()) {
            if(e.toString().equalsIgnoreCase(value)) {
                return e;
            }
        }
        return OFF;
    }

    public boolean isOn() {
        return this == ON ? true : false;
    }
}
