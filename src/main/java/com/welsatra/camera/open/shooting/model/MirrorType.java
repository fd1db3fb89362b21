package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

/**
 * 미러 타입
 */
public enum MirrorType {
	/**
	 * Two-state mirror setting; each constant pairs an nstat string with its tooltip icon, text
	 * and style, and parses back from its constant name.
	 */
	ON("reversesaveon", new SimpleTooltipCtrl.BaseParam(R.drawable.take_mirror_skin_flat, R.string.camera_topmenu_tooltip_mirror_on, StyleGuide.CM02_06_100)),
    OFF("reversesaveoff", new SimpleTooltipCtrl.BaseParam(R.drawable.take_mirror_skin_flat, R.string.camera_topmenu_tooltip_mirror_off, StyleGuide.CM02_01));
    
    public final String nstat;
    public final SimpleTooltipCtrl.BaseParam param;
    
    private MirrorType(String nstat, SimpleTooltipCtrl.BaseParam param) {
    	this.nstat = nstat;
        this.param = param;
    }

    public static MirrorType nextValueOf(boolean isOn) {
    	return isOn ? OFF : ON;
    }
    
    /**
     * Matches the constant name ignoring case, so "on" gives ON; nstat values such as
     * "reversesaveon", null and any other text all give OFF.
     */
    public static MirrorType getType(String value) {
    	for(MirrorType e : values()) {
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
