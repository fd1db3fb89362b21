/*
 * The single registered instance keeps the last known connection state and compares each broadcast
 * against it, so only an off-to-on edge produces an event. Registration happens once, on the
 * application context, and is never undone here, so the receiver lives as long as the process.
 */
package com.welsatra.camera.open.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welsatra.camera.open.common.util.BusHolder;

/**
 * Watches the connectivity broadcasts and posts NetworkActivated on the main bus each time the
 * device goes from no connection to a connection, so work that waits for the network can start.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkActivated {
        ACTIVATED
    }

    private static NetworkStateReceiver instance;

    private boolean connected;

    NetworkStateReceiver(boolean connected) {
        this.connected = connected;
    }

    /** Registers the one receiver of the process; later calls do nothing. */
    public static synchronized void init(Context context) {
        if (instance != null) {
            return;
        }
        Context app = context.getApplicationContext();
        // Seeding with the current state means the broadcast that arrives right after registration
        // does not post when the device is already online.
        instance = new NetworkStateReceiver(isConnected(app));
        app.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A missing ConnectivityManager or a missing active network counts as disconnected.
     */
    static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = isConnected(context);
        // Example: a change from false to true posts; true to true does not; a handover that
        // reports connected each time posts nothing.
        boolean activated = now && !connected;
        // Updated even on loss, so the next reconnect is seen as an edge.
        connected = now;
        if (activated) {
            BusHolder.gBus.post(NetworkActivated.ACTIVATED);
        }
    }
}
