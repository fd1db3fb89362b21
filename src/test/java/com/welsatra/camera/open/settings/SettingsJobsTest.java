/*
 * Robolectric tests for settings. One opens the settings main screen and taps each entry by its
 * label, collecting the activity each tap starts; all but the notice screen are also built. The
 * others exercise SkinController's preview/apply cycle and the welcome flag in AppPreferenceImpl.
 * Each test grants permissions and creates the lazily loaded application before using the app.
 */
package com.welsatra.camera.open.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.AppPreferenceImpl;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.camera.open.settings.activity.SettingNoticeActivity;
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
        android.app.Application app = RuntimeEnvironment.getApplication();
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        StringBuilder opened = new StringBuilder();
        // Entries are tapped in this order; each tap's started intent is taken from the
        // application's queue before the next tap.
        for (String entry : new String[]{"Home theme", "General", "Camera", "Editing", "Save", "Serial number",
                "Special thanks", "Open source licenses", "Notice", "Help"}) {
            tap(main.findViewById(R.id.setting_root), entry);
            Intent i = shadowOf(app).getNextStartedActivity();
            // The screen class is resolved from the intent's component name so it can be built
            // with that same intent.
            Class<?> screen = Class.forName(i.getComponent().getClassName());
            // The notice board's own screens are NoticeScreensTest's.
            if (screen != SettingNoticeActivity.class) Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), i).setup();
            // "Activity" is stripped from each name. "Notice" and "Help" both start
            // SettingNoticeActivity, which is why SettingNotice appears twice in the expected
            // text.
            opened.append(screen.getSimpleName().replace("Activity", "")).append(' ');
        }
        assertEquals("SettingsSkinAndHome SettingsBasic SettingsCamera SettingsEditing SettingsSaving SettingsSerialNumber "
                + "SettingsSpecialThanks SettingsOpenSourceLicense SettingNotice SettingNotice ", opened.toString());
    }

    /** Taps the shown, sized view with that text as a user would. */
    private static void tap(View root, String text) {
        // Only touchable views are searched, and the first TextView whose text matches exactly is
        // used.
        for (View each : root.getTouchables()) {
            if (each instanceof TextView && text.contentEquals(((TextView) each).getText())) {
                // The view must be shown and laid out with a nonzero size, so a hidden or
                // unmeasured entry fails with its text as the message.
                assertTrue(text, each.isShown() && each.getWidth() > 0 && each.getHeight() > 0);
                each.performClick();
                // Idling the main looper runs the click's posted work, so the started intent is
                // queued before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void skinPreviewAndApplyChangeTheMenuTypeAndTheme() throws Exception {
        Permissions.grantManifestPermissions();
        RuntimeEnvironment.getApplication();
        SkinController skin = SkinController.INSTANCE;
        // The skin starts as LINECAMERA.
        assertEquals(SkinType.LINECAMERA, skin.getSkinType());
        // A preview that differs from the applied skin marks the skin as changed.
        skin.setPreviewSkinType(SkinType.WHITE);
        assertTrue(skin.isChanged());
        assertEquals(MenuType.SKIN, skin.getMenuType(true));
        assertEquals(MenuType.ICON, skin.getMenuType(false));
        // apply() makes the preview the applied skin, so nothing remains changed.
        skin.apply();
        assertFalse(skin.isChanged());
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        skin.sync(main);
        android.util.TypedValue value = new android.util.TypedValue();
        // After sync, the theme must resolve the color attribute.
        assertTrue(skin.getTheme().resolveAttribute(com.welsatra.camera.open.R.attr.color_fg02_01, value, true));
        // SkinController.INSTANCE is shared, so the skin and preview are put back to LINECAMERA
        // for later tests.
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
        // A fresh instance reads the stored value, so this checks storage rather than a cached
        // field.
        assertTrue(new AppPreferenceImpl(app).isWelcomeShown());
        // Storage is inverted: shown = true is written as firstInstanced = false in the "appInfo"
        // preferences.
        assertFalse(app.getSharedPreferences("appInfo", 0).getBoolean("firstInstanced", true));
    }
}
