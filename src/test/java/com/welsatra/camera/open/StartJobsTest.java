/*
 * Drives the app's start-up path under Robolectric. Each test builds ProxyActivity and checks
 * which screen it starts next. The first test calls Permissions.grantManifestPermissions before
 * starting and uses the launcher intent, and it expects HomeActivity. The second test skips that
 * call and expects PermissionActivity; it then feeds a phone-status permission result into that
 * screen and expects a dialog to be showing. Both tests read the started intent through started(),
 * which drains the main looper first, so a start that the proxy posts instead of making at once is
 * still seen.
 */
package com.welsatra.camera.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welsatra.camera.open.activity.HomeActivity;
import com.welsatra.camera.open.activity.PermissionActivity;
import com.welsatra.camera.open.activity.ProxyActivity;
import com.welsatra.camera.open.common.util.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher start, with and without the phone-status permission. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartJobsTest {

    /**
     * Idling the main looper first runs any posted work before the shadow's queue of started
     * intents is read. It returns null when nothing was started, so callers that chain
     * getComponent() then fail with a NullPointerException instead of an assertion message.
     */
    private static Intent started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherRoutesToHome() throws Exception {
        Permissions.grantManifestPermissions();
        // getLaunchIntentForPackage gives the same MAIN and LAUNCHER intent the home screen would
        // send, so the proxy sees a real launcher start instead of a bare component intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity proxy = Robolectric.buildActivity(ProxyActivity.class, launch).setup().get();
        assertEquals(HomeActivity.class.getName(), started(proxy).getComponent().getClassName());
        // With lazy loading on, the application is created only when first asked for; this
        // confirms CameraApplication holds a context once the launch has run.
        assertTrue(CameraApplication.getContext() != null);
    }

    @Test
    public void withoutPhoneStatusPermissionActivityAsksThenAlerts() {
        // No permissions are granted in this test, so the proxy is expected to send the user to
        // the permission screen instead of home.
        Activity proxy = Robolectric.buildActivity(ProxyActivity.class).setup().get();
        assertEquals(PermissionActivity.class.getName(), started(proxy).getComponent().getClassName());
        // Robolectric only records the started intent and does not launch the next activity, so
        // PermissionActivity is built here by hand.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow records the request but never answers it, so the grant is delivered by hand
        // with the request code taken from the PHONE_STATUS entry; this lets the activity match
        // the result to its own request.
        permission.onRequestPermissionsResult(PermissionHelper.Entry.PHONE_STATUS.getRequestCode(),
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The dialog may be posted instead of shown at once, so the looper is drained before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
