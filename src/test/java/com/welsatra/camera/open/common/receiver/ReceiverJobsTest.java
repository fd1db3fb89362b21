/*
 * Sends an install-referrer broadcast to ReferrerReceiver and waits until the utm_campaign value
 * from its referrer string appears in the launchlog preferences. It then builds four developer and
 * migration screens and checks that each one's window is shown. The wait is a poll because the
 * value may be written off the main thread, so idling the looper once is not enough.
 */
package com.welsatra.camera.open.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.activity.GTMTestActivity;
import com.welsatra.camera.open.activity.MainActivity;
import com.welsatra.camera.open.activity.ScaledTextSizeActivity;
import com.welsatra.camera.open.common.migration.MigrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 5: the referrer receiver stores the campaign; migration and the developer screens open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReceiverJobsTest {

    @Test
    public void referrerKeepsUtmCampaignAndDeveloperScreensOpen() throws Exception {
        Permissions.grantManifestPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // The referrer is a query-style string with a source pair next to the campaign pair, so
        // the receiver has to pick the campaign value out of several pairs.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setClass(app, ReferrerReceiver.class)
                .putExtra("referrer", "utm_source=test&utm_campaign=spring"));
        // Polls for up to 5 seconds, 50 ms per round and about 100 rounds, draining the main
        // looper each time. The assertion after the loop is what reports a timeout.
        long end = System.currentTimeMillis() + 5000;
        while (app.getSharedPreferences("launchlog", 0).getString("utm_campaign", null) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("spring", app.getSharedPreferences("launchlog", 0).getString("utm_campaign", null));
        // setup() runs each screen to the resumed state, so a crash during start fails the test.
        // isShown then checks that the decor view is attached and visible.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(MainActivity.class,
                GTMTestActivity.class, ScaledTextSizeActivity.class, MigrationActivity.class)) {
            assertTrue(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView().isShown());
        }
    }
}
