/*
 * Lets callers ask whether the implementer has already been destroyed.
 */
package com.welsatra.camera.open.common.attribute;

public interface DestroyedAware {
    boolean isDestroyed();
}
