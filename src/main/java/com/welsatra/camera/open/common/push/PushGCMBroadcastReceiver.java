/*
 * Redirects each incoming push broadcast to PushGCMIntentService by setting the intent's
 * component. It starts that service holding a wake lock through WakefulBroadcastReceiver, then
 * reports RESULT_OK to the broadcast sender.
 */
package com.welsatra.camera.open.common.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.naver.android.commons.lang.LogObject;

/**
 * プッシュ通知に関するりシーバーです
 * 
 */
public class PushGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final LogObject LOG = PushUtilities.LOG;

    @Override
    public void onReceive(Context context, Intent intent) {

        LOG.debug("GcmBroadcastReceiver.onReceive = " + intent);

        startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(),
                PushGCMIntentService.class.getName()))));
        setResultCode(Activity.RESULT_OK);
    }
}
