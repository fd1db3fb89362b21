/*
 * Hands a received test broadcast's extras to PushGCMIntentService as a GCM RECEIVE intent, so
 * test pushes follow the real receive path.
 */
package com.welsatra.camera.open.common.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushTestReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		PushUtilities.LOG.info("Test Push Received "+intent);

		Intent intentService = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intentService.setClass(context, PushGCMIntentService.class);
        intentService.putExtras(intent.getExtras());

        context.startService(intentService);

        // Marks the ordered-broadcast result as OK.
        setResult(Activity.RESULT_OK, null, null);
	}
}
