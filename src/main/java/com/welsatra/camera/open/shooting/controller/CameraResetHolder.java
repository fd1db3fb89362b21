/*
 * Keeps a single reset flag that one caller sets and another reads once: pop returns the flag and
 * clears it in the same synchronized step.
 */
package com.welsatra.camera.open.shooting.controller;

/**
 * A one-shot flag: the editor sets it, and the camera screen resets its popups and stickers the
 * next time it starts, then the flag is cleared.
 */
public enum CameraResetHolder {
    INSTANCE;

    private boolean reset = false;

    public synchronized void setReset(boolean reset) {
        this.reset = reset;
    }

    /** Returns the flag and clears it. */
    public synchronized boolean pop() {
        // Reading and clearing under one lock means only one pop after a set sees true.
        boolean result = reset;
        reset = false;
        return result;
    }
}
