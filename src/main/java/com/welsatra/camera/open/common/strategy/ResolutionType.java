/*
 * Lists the two save resolutions, each with a display string resource and a lowercase name. get
 * matches a constant name case-insensitively and falls back to HIGH.
 */
package com.welsatra.camera.open.common.strategy;

import com.welsatra.camera.open.R;

public enum ResolutionType {

    HIGH(R.string.setting_save_resolution_high, "high"),
    MEDIUM(R.string.setting_save_resolution_medium, "medium");

    private int resId;
    private String nstatName;

    ResolutionType(int resId, String nstatName) {
        this.resId = resId;
        this.nstatName = nstatName;
    }

    public int getResId() {
        return resId;
    }

    public String getNstatName() {
        return nstatName;
    }

    public boolean isMedium() {
        return ResolutionType.MEDIUM.equals(this);
    }

    public boolean isHigh() {
        return ResolutionType.HIGH.equals(this);
    }

    /**
     * "medium" returns MEDIUM, while "low" or null returns HIGH, because equalsIgnoreCase returns
     * false for null.
     */
    public static ResolutionType get(String name) {
        for (ResolutionType resolutionType : ResolutionType.values()) {
            if (resolutionType.toString().equalsIgnoreCase(name)) {
                return resolutionType;
            }
        }
        return HIGH;
    }

}
