/*
 * Blocks touch input to one activity by toggling FLAG_NOT_TOUCHABLE on its window; the activated
 * flag makes repeat activate or deactivate calls no-ops.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.view.WindowManager;

import jp.naver.android.commons.lang.LogObject;

public class EventDisabler {
    private final static LogObject LOG = new LogObject("EventDisabler");

    public boolean activated = false;
    private final Activity owner;

    public EventDisabler(Activity owner) {
        this.owner = owner;
    }

    public void activate() {
        if (activated) {
            return;
        }
        owner.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );

        activated = true;
        LOG.debug("EventDisabler.activate " + owner);
    }

    public void deactivate() {
        if (!activated) {
            return;
        }

        // Only activated is checked, so this clears the window flag even if other code also set
        // it.
        owner.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        activated = false;
        LOG.debug("EventDisabler.deactivate " + owner);
    }
}
