package com.welsatra.camera.open.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.common.preference.AppPreferenceImpl;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.camera.open.settings.activity.SettingsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 3: the settings main screen opens each settings screen; the skin and preference rules. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsJobsTest {

    @Test
    public void mainOpensEachSettingsScreen() throws Exception {
        Permissions.grantManifestPermissions();
        RuntimeEnvironment.getApplication();
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        main.onHomeThemeClick(null);
        main.onBasicSettingClick(null);
        main.onCameraSettingClick(null);
        main.onDecoSettingClick(null);
        main.onSaveSettingClick(null);
        main.onClickSerialNumber(null);
        main.onClickSpecialThanks(null);
        main.onClickOpenSourceLicense(null);
        main.onClickDebug(null);
        StringBuilder opened = new StringBuilder();
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            Class<?> screen = Class.forName(i.getComponent().getClassName());
            Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), i).setup();
            opened.append(screen.getSimpleName().replace("Activity", "")).append(' ');
        }
        // Started screens come back last first.
        assertEquals("SettingsDebug SettingsOpenSourceLicense SettingsSpecialThanks SettingsSerialNumber "
                + "SettingsSaving SettingsEditing SettingsCamera SettingsBasic SettingsSkinAndHome ", opened.toString());
    }

    @Test
    public void skinPreviewAndApplyChangeTheMenuTypeAndTheme() throws Exception {
        Permissions.grantManifestPermissions();
        RuntimeEnvironment.getApplication();
        SkinController skin = SkinController.INSTANCE;
        assertEquals(SkinType.LINECAMERA, skin.getSkinType());
        skin.setPreviewSkinType(SkinType.WHITE);
        assertTrue(skin.isChanged());
        assertEquals(MenuType.SKIN, skin.getMenuType(true));
        assertEquals(MenuType.ICON, skin.getMenuType(false));
        skin.apply();
        assertFalse(skin.isChanged());
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        skin.sync(main);
        android.util.TypedValue value = new android.util.TypedValue();
        assertTrue(skin.getTheme().resolveAttribute(com.welsatra.camera.open.R.attr.color_fg02_01, value, true));
        skin.setSkin(SkinType.LINECAMERA);
        skin.initPreviewSkinType();
    }

    @Test
    public void welcomeShownIsStoredInverted() throws Exception {
        Permissions.grantManifestPermissions();
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppPreferenceImpl preference = new AppPreferenceImpl(app);
        assertFalse(preference.isWelcomeShown());
        preference.setWelcomeShown(true);
        assertTrue(new AppPreferenceImpl(app).isWelcomeShown());
        assertFalse(app.getSharedPreferences("appInfo", 0).getBoolean("firstInstanced", true));
    }
}
