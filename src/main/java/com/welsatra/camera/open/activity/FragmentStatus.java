/*
 * Lists fragment lifecycle stages. Only START and RESUME are marked visible; the rest default to
 * false, and two helpers test for DESTROY and RESUME.
 */
package com.welsatra.camera.open.activity;

public enum FragmentStatus {
    CREATE,
    START(true),
    RESUME(true),
    PAUSE,
    STOP,
    DESTROY,
    ;

    public final boolean visible;

    FragmentStatus() {
        this(false);
    }

    FragmentStatus(boolean visible) {
        this.visible = visible;
    }

    public boolean isDestroyed() {
        return DESTROY.equals(this);
    }

    public boolean isResume() {
        return RESUME.equals(this);
    }
}
