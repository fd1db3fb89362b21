/*
 * Inherits onReceive unchanged, so it refreshes storage paths exactly like MountStorageReceiver.
 */
package com.welsatra.camera.open.common.receiver;

/** 데코스텀용 BroadcastReceiver **/
public class MountStorageReceiverDecoSub extends MountStorageReceiver {
    public MountStorageReceiverDecoSub() {
    }
}
