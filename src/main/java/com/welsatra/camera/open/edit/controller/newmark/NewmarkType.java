/*
 * Flags for the newmark indicators that NewmarkCtrl and NewmarkPreferences track.
 */
package com.welsatra.camera.open.edit.controller.newmark;

public enum NewmarkType {
    STAMP_SHOP,
    STAMP_LINEPLAY,
    FRAME_SHOP,
    BRUSH,
}
