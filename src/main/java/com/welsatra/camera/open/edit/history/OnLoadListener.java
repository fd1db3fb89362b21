/*
 * One-method load callback; NULL is a shared no-op to pass instead of null.
 */
package com.welsatra.camera.open.edit.history;

public interface OnLoadListener {
    void onLoad();

    OnLoadListener NULL = () -> {
    };
}
