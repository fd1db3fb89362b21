/*
 * Rebuilds the shared image-app map on any broadcast this receiver gets, then notifies the
 * loader's observers.
 */
package com.welsatra.camera.open.share.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ShareAppLoader.instance().refreshMapForAppIdAndInfo();
    }

}
