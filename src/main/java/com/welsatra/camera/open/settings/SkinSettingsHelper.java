/*
 * Tracks which theme settings panel is shown, main menu or the skin or background sub-menu, and
 * swaps them with horizontal slide animations. activateSubMenu slides the main menu out and a
 * sub-menu in, and onBackPressed reverses that while the settings container is visible. The
 * current panel and the container's visibility are saved to and restored from a Bundle, where
 * restoring reopens the saved panel without animation.
 */
package com.welsatra.camera.open.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.common.android.utils.helper.EndAnimationListener;

public class SkinSettingsHelper {
    public enum ThemeSettingsType { MAIN, SKIN, BACKGROUND };
    private static final String PARAM_CURRENT_TYPE = "paramCurrentType";
    private static final String PARAM_IS_CONTAINER_LAYOUT_SHOWING = "paramIsContainerLayoutShowing";
    private ThemeSettingsType currentSettingsType = ThemeSettingsType.MAIN;

    
    private SkinSettingsLayoutHolder layoutHolder;
    private EndAnimationListener skinShowEndAnimationListener;

    public SkinSettingsHelper(SkinSettingsLayoutHolder layoutHolder) {
        this.layoutHolder = layoutHolder;
    }

    /**
     * Returns true only when it consumed the back press by leaving a sub-menu; with the container
     * hidden or the main menu showing it returns false so the caller handles it.
     */
    public boolean onBackPressed() {
        View skinSettingsLayoutContainer = layoutHolder.getSkinSettingBottomLayout().findViewById(R.id.skin_settings_layout_container);
        if (skinSettingsLayoutContainer.getVisibility() == View.VISIBLE){
            if (currentSettingsType == ThemeSettingsType.MAIN){
                return false;
            }
            ViewGroup currentSubMenu = layoutHolder.getSubMenuLayout(currentSettingsType);
            ViewGroup mainLayout = layoutHolder.getSubMenuLayout(ThemeSettingsType.MAIN);
            AnimationHelper.switchHorizontalityAnimation(currentSubMenu, false, true, null);
            AnimationHelper.switchHorizontalityAnimation(mainLayout, true, true, null);
            currentSubMenu.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            currentSettingsType = ThemeSettingsType.MAIN;
            return true;
        }
        return false;
    }

    public void setSkinShowEndAnimationListener(
            EndAnimationListener skinShowEndAnimationListener) {
        this.skinShowEndAnimationListener = skinShowEndAnimationListener;
    }

    public void activateSubMenu(ThemeSettingsType type) {
        activateSubMenu(type, true);
    }

    public void activateSubMenu(ThemeSettingsType type, boolean withAnimation) {
        // Set first because the SKIN check below reads the updated type.
        this.currentSettingsType = type;
        ViewGroup mainMenuLayout = layoutHolder.getSubMenuLayout(ThemeSettingsType.MAIN);
        ViewGroup selectedSubMenu = layoutHolder.getSubMenuLayout(type);
        if (withAnimation) {
            AnimationHelper.switchHorizontalityAnimation(mainMenuLayout, false, false, null);
            // Only the skin sub-menu gets the end listener, so callers can act once the skin panel
            // has finished sliding in.
            AnimationHelper.switchHorizontalityAnimation(selectedSubMenu, true, false, (currentSettingsType == ThemeSettingsType.SKIN) ? skinShowEndAnimationListener : null);
        }
        // When type is MAIN both variables refer to the same layout, so it is hidden and then
        // shown again and ends visible.
        mainMenuLayout.setVisibility(View.GONE);
        selectedSubMenu.setVisibility(View.VISIBLE);
    }

    public void onSaveInstanceState(Bundle bundle){
        // The enum is saved as a Serializable and read back with a cast in onRestoreInstanceState.
        bundle.putSerializable(PARAM_CURRENT_TYPE, currentSettingsType);
        View skinSettingsLayoutContainer = layoutHolder.getSkinSettingBottomLayout().findViewById(R.id.skin_settings_layout_container);
        boolean isContainerLayoutShowing = (skinSettingsLayoutContainer.getVisibility() == View.VISIBLE);
        bundle.putBoolean(PARAM_IS_CONTAINER_LAYOUT_SHOWING, isContainerLayoutShowing);
    }

    public void onRestoreInstanceState(Bundle bundle){
        ThemeSettingsType selectedType = (ThemeSettingsType)bundle.getSerializable(PARAM_CURRENT_TYPE);
        activateSubMenu(selectedType, false);
        // A bundle without this key restores the container as visible.
        boolean isContainerLayoutShowing = bundle.getBoolean(PARAM_IS_CONTAINER_LAYOUT_SHOWING, true);
        View skinSettingsLayoutContainer = layoutHolder.getSkinSettingBottomLayout().findViewById(R.id.skin_settings_layout_container);
        skinSettingsLayoutContainer.setVisibility((isContainerLayoutShowing) ? View.VISIBLE : View.GONE);
    }
}
