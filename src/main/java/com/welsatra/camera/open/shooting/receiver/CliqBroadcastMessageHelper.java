/*
 * Wraps a receiver for the camera's own close-popups broadcast. Calls to register and unregister
 * are guarded by a flag, so repeated calls are harmless. Each message makes TakeCtrl close all
 * popups.
 */
package com.welsatra.camera.open.shooting.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welsatra.camera.open.shooting.controller.TakeCtrl;

/**
 * While the camera screen is resumed, listens for the app's broadcast message asking the camera
 * screen to close its open popups, and passes it to the take controller.
 */
public class CliqBroadcastMessageHelper {
    public static final String ACTION_MESSAGE = "com.welsatra.camera.open.action.CLIQ_MESSAGE";

    private final Activity activity;
    private final TakeCtrl tc;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, so only ACTION_MESSAGE intents close the popups.
            if (ACTION_MESSAGE.equals(intent.getAction())) {
                tc.closeAllPopup(new Runnable() {
                    // No follow-up work is needed once the popups are closed.
                    public void run() {
                    }
                });
            }
        }
    };

    public CliqBroadcastMessageHelper(Activity activity, TakeCtrl tc) {
        this.activity = activity;
        this.tc = tc;
    }

    public void register() {
        // The flag prevents registering the same receiver twice.
        if (registered) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so only
            // broadcasts from this app reach it.
            activity.registerReceiver(receiver, new IntentFilter(ACTION_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, new IntentFilter(ACTION_MESSAGE));
        }
        registered = true;
    }

    public void unregister() {
        // Unregistering a receiver that is not registered throws, so the flag skips that case.
        if (!registered) {
            return;
        }
        activity.unregisterReceiver(receiver);
        registered = false;
    }
}
