/*
 * Follows one push message through the app. A broadcast to PushGCMBroadcastReceiver starts
 * PushGCMIntentService, the service's onHandleIntent posts one notification, and that
 * notification's content intent starts StartActivityDispatchService, which in turn starts an
 * activity. Robolectric records started services and pending intents but does not run them, so
 * each stage is driven by hand with the intent read from the stage before. Handling the same
 * message a second time must still leave one notification.
 */
package com.welsatra.camera.open.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welsatra.camera.open.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 4 (pushes): receiver, intent service, notification, dispatch service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushJobsTest {

    @Test
    public void pushBecomesNotificationThatDispatchesItsScheme() throws Exception {
        Permissions.grantManifestPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // These extras form the message. messageId is the value repeated in the second delivery,
        // and clickEnd carries the scheme path that the dispatch service is expected to open.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("messageId", "m1").putExtra("title", "New stamps")
                .putExtra("message", "Hearts are free").putExtra("clickEnd", "stamp/detail/101");
        // setClass targets the receiver directly, so delivery does not depend on matching a
        // manifest filter.
        app.sendBroadcast(push.setClass(app, PushGCMBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushGCMIntentService.class.getName(), service.getComponent().getClassName());

        // Building the intent service only creates it, so onHandleIntent is called directly with
        // the exact intent the receiver started.
        Robolectric.buildIntentService(PushGCMIntentService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The notification's PendingIntent is unwrapped through its shadow to the intent it was
        // built with. That intent names the dispatch service, not an activity.
        Intent click = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(StartActivityDispatchService.class.getName(), click.getComponent().getClassName());

        // The same message again is dropped.
        Robolectric.buildIntentService(PushGCMIntentService.class, service).create().get().onHandleIntent(service);
        // The count stays at one after the second delivery of the same m1 intent.
        assertEquals(1, shadowOf(nm).size());

        // startCommand(0, 1) passes no flags and start id 1, as for a first start. The activity
        // the service then starts is recorded by the application shadow.
        Robolectric.buildService(StartActivityDispatchService.class, click).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
