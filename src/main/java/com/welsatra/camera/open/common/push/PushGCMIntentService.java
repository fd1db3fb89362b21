/*
 * Runs on the IntentService worker thread, one intent at a time. The message id is checked and
 * recorded through PushUtilities before anything is shown. Extras are then copied into NotiParams
 * by key, and the follow-up closure goes to the main thread through MainHandler. Every path,
 * including an exception, ends by completing the wakeful intent.
 */
package com.welsatra.camera.open.common.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welsatra.camera.open.common.util.MainHandler;

import jp.naver.android.commons.lang.LogObject;

/**
 * Handles a push message that PushGCMBroadcastReceiver (or PushTestReceiver) hands over: a
 * message seen before is dropped; a new one is shown as a notification (its extras are the
 * fields of NotificationUtil.NotiParams) and the shop data is refreshed, since a push usually
 * announces new content.
 */
public class PushGCMIntentService extends IntentService {

    private static final LogObject LOG = PushUtilities.LOG;

    static final String EXTRA_MESSAGE_ID = "messageId";

    public PushGCMIntentService() {
        super("PushGCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A null intent, or one without extras, is ignored; the finally block still runs.
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.isEmpty()) {
                return;
            }
            String messageId = extras.getString(EXTRA_MESSAGE_ID);
            // A message without an id skips the duplicate check and is always shown.
            if (messageId != null) {
                if (PushUtilities.isDuplicateMessage(this, messageId)) {
                    LOG.info("duplicate push message " + messageId);
                    return;
                }
                // The id is stored before the notification is built, so if building throws, a
                // redelivery of the same id is still dropped.
                PushUtilities.setLastMessageId(this, messageId);
            }
            NotificationUtil.NotiParams params = new NotificationUtil.NotiParams();
            params.clickEnd = extras.getString("clickEnd");
            params.title = extras.getString("title");
            params.message = extras.getString("message");
            params.statusIconUrl = extras.getString("statusIconUrl");
            params.bigPicture320Url = extras.getString("bigPicture320Url");
            params.bigPicture640Url = extras.getString("bigPicture640Url");
            NotificationUtil.generateNotificationForPush(this, params);

            MainHandler.post(new PushGCMIntentServiceClosure(this));
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (intent != null) {
                // Pairs with the wake lock a WakefulBroadcastReceiver holds for this intent; it is
                // released on every exit path.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
