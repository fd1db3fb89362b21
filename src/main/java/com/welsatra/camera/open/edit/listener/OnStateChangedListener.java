/*
 * One-method state-change callback; NULL is a shared no-op instance.
 */
package com.welsatra.camera.open.edit.listener;

public interface OnStateChangedListener {
    void onStateChanged();

    OnStateChangedListener NULL = () -> {
    };
}
