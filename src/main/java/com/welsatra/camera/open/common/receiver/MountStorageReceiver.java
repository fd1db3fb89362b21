/*
 * Calls StoragePathUtil.refresh for every broadcast it receives, whatever the intent's action or
 * extras, so storage paths are recomputed.
 */
package com.welsatra.camera.open.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.common.util.StoragePathUtil;

public class MountStorageReceiver extends BroadcastReceiver {
    public MountStorageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StoragePathUtil.refresh(context);
    }
}
