/*
 * Notified with each StampObject when a stamp is added.
 */
package com.welsatra.camera.open.edit.listener;

import com.welsatra.camera.open.edit.stamp.StampObject;

public interface OnStampAddListener {
    void onStampAdd(StampObject stampObject);
}
