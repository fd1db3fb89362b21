/*
 * Gives SkinSettingsHelper the theme settings views it needs, such as the bottom layout holding
 * the container and one layout per ThemeSettingsType, without tying it to a host screen.
 */
package com.welsatra.camera.open.settings;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welsatra.camera.open.common.widget.ExpandableHeightGridView;

public interface SkinSettingsLayoutHolder {
    ViewGroup getSkinSettingBottomLayout();
    ViewGroup getSubMenuLayout(SkinSettingsHelper.ThemeSettingsType type);
    ExpandableHeightGridView getBgGridView();
    ImageView getBgImageView();
    SeekBar getBlurSeekBar();
    SeekBar getBrightnessSeekBar();
    ImageView getMainBgThumbView();
}
