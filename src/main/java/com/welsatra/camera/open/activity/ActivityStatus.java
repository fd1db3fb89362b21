/*
 * Lists activity lifecycle states. Only START and RESUME are visible; the rest get false through
 * the no-argument constructor.
 */
package com.welsatra.camera.open.activity;

public enum ActivityStatus {
    CREATE, START(true), RESTORE, RESUME(true), PAUSE, STOP, DESTROY;

    public final boolean visible;

    ActivityStatus() {
        this(false);
    }

    ActivityStatus(boolean visible) {
        this.visible = visible;
    }

    public enum FirstResumeOnApplication {
        READY,;
    }
}
