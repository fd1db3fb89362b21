/*
 * Covers deep links at two levels. The first test sends a VIEW intent with a scheme URI to
 * SchemeActivity and collects every activity started through the application. The second test
 * calls SchemeDispatcher and SchemeType directly on sample strings. The first test needs
 * permissions, the application and the welcome flag set before the activity is built. The second
 * uses only the dispatcher's shared instance and needs no setup.
 */
package com.welsatra.camera.open.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.common.controller.SchemeDispatcher;
import com.welsatra.camera.open.common.controller.SchemeDispatcher.SchemeType;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 4 (deep links) and the scheme rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SchemeActivityTest {

    @Test
    public void schemeUriOpensItsScreen() throws Exception {
        Permissions.grantManifestPermissions();
        RuntimeEnvironment.getApplication();
        AppPreferenceAsyncImpl.instance().setWelcomeShown(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("linecamera://stamp/detail/101"));
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        // Drains posted work so the activity has finished and started its target before the checks
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        StringBuilder opened = new StringBuilder();
        // Reads the application's queue until it returns null, so every screen started along the
        // way is listed in order. The check uses contains because the target need not be the only
        // screen started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.append(i.getComponent().getShortClassName()).append(' ');
        }
        // The collected names are passed as the failure message, so a wrong route shows what was
        // started instead.
        assertTrue(opened.toString(), opened.toString().contains(".activity.StampShopSectionDetailActivity"));
    }

    @Test
    public void schemeRules() {
        SchemeDispatcher dispatcher = SchemeDispatcher.getInstance();
        // Both custom schemes count as the app's own, while an https address does not, and null is
        // answered with false instead of throwing.
        assertTrue(dispatcher.isLineCameraScheme("linecamera://camera"));
        assertTrue(dispatcher.isLineCameraScheme("aillis://my/stamp"));
        assertFalse(dispatcher.isLineCameraScheme("https://example.org/"));
        assertFalse(dispatcher.isLineCameraScheme(null));
        // The lookup takes the part after the scheme. Trailing path segments and a query string
        // still match their type, and an unknown path such as settings falls back to DEFAULT.
        assertEquals(SchemeType.STAMP_DETAIL, SchemeType.findSchemeTypeBySubPath("stamp/detail/7"));
        assertEquals(SchemeType.FRAME_MY, SchemeType.findSchemeTypeBySubPath("my/frame"));
        assertEquals(SchemeType.CAMERA, SchemeType.findSchemeTypeBySubPath("camera?x=1"));
        assertEquals(SchemeType.DEFAULT, SchemeType.findSchemeTypeBySubPath("settings"));
    }
}
