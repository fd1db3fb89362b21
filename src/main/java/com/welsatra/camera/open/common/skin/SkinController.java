/*
 * Single process-wide holder of skin state. The persisted skin type lives in preferences, while a
 * preview type stages a choice until apply persists it. sync caches a Theme. SkinHelper resolves
 * colors against this cached theme, so sync must run on a context before those lookups return
 * anything but their defaults.
 */
package com.welsatra.camera.open.common.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.home.model.MenuType;

public enum SkinController {
    INSTANCE;

    public static final int INVALID_THEME_ID = 0;

    /**
     * Null until sync runs; SkinHelper's color lookups return their defaults while it is null.
     */
    private Resources.Theme theme;
    private SkinType previewSkinType;
    /**
     * At INVALID_THEME_ID, SkinHelper resolves attributes against the cached theme; otherwise it
     * reads them from this style id.
     */
    private int themeId = INVALID_THEME_ID;

    SkinController() {
        previewSkinType = SkinType.LINECAMERA;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void initPreviewSkinType() {
        previewSkinType = getSkinType();
    }

    public SkinType getPreviewSkinType() {
        return previewSkinType;
    }

    public void setPreviewSkinType(SkinType previewSkinType) {
        this.previewSkinType = previewSkinType;
    }

    public void apply() {
        setSkin(previewSkinType);
    }

    public void setSkin(SkinType skinType) {
        BasicPreferenceAsyncImpl.instance().setSkinType(skinType);
    }

    public Resources.Theme getTheme() {
        return theme;
    }

    /**
     * The theme is cached before the bar colors are resolved, because those lookups read it. The
     * status bar gets whichever of the two attribute colors is smaller as an unsigned 32-bit
     * value, and the navigation bar is set to black.
     */
    public void sync(Context context) {
        context.setTheme(getSkinType().themeId);
        theme = context.getTheme();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (context instanceof Activity) {
                final Window window = ((Activity) context).getWindow();

                final int navigationBarColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_06);
                final int statusBarColor = SkinHelper.getColorFromAttr(R.attr.color_bg01_02);

                final long unsignedNavigationBarColor = unsigned32(navigationBarColor);
                final long unsignedStatusBarColor = unsigned32(statusBarColor);

                final long amountFixed = (unsignedNavigationBarColor > unsignedStatusBarColor) ? unsignedStatusBarColor : unsignedNavigationBarColor;

                window.setNavigationBarColor(Color.BLACK);
                window.setStatusBarColor((int)amountFixed);
            }
        }
    }

    public SkinType getSkinType() {
        return BasicPreferenceAsyncImpl.instance().getSkinType();
    }

    public boolean isChanged() {
        return getPreviewSkinType() != getSkinType();
    }

    public MenuType getMenuType(boolean usePreview) {
        if (usePreview) {
            return (SkinController.INSTANCE.getPreviewSkinType().isLINECamera()) ? MenuType.ICON : MenuType.SKIN;
        }
        return (SkinController.INSTANCE.getSkinType().isLINECamera()) ? MenuType.ICON : MenuType.SKIN;
    }

    /**
     * Widens without sign extension so the alpha byte ranks highest: 0xFF000000 becomes
     * 4278190080, above 0x7F000000, instead of a negative int.
     */
    private static long unsigned32(int in) {
        return (long) in & 0xFFFF_FFFFL;
    }

}
