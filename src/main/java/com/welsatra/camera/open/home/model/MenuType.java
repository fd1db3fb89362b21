/*
 * Each constant pairs a button background with the settings icon drawn in that style, and isIcon
 * lets callers test for the default style.
 */
package com.welsatra.camera.open.home.model;

import com.welsatra.camera.open.R;

/**
 * How the home menu buttons are drawn: ICON for the default camera skin (plain icons), SKIN for
 * the other skins (icons on the skin's button background).
 */
public enum MenuType {
    ICON(R.drawable.home_icon_btn_bg, R.drawable.home_setting_icon),
    SKIN(R.drawable.home_skin_btn_bg_skin_flat, R.drawable.share_setting_icon_skin_flat);

    private final int bgDrawableId;
    private final int settingDrawableId;

    MenuType(int bgDrawableId, int settingDrawableId) {
        this.bgDrawableId = bgDrawableId;
        this.settingDrawableId = settingDrawableId;
    }

    /** The home screen's settings button image. */
    public int getSettingDrawableId() {
        return settingDrawableId;
    }

    /**
     * The background that each menu button is drawn on in this style.
     */
    public int getBgDrawableId() {
        return bgDrawableId;
    }

    public boolean isIcon() {
        return this == ICON;
    }
}
