/*
 * Receives scroll points and reset events from edit motion handling.
 */
package com.welsatra.camera.open.edit.listener;

import android.graphics.Point;

public interface OnEditMotionListener {
    void onMotionScroll(final Point point);

    void onMotionReset();
}
