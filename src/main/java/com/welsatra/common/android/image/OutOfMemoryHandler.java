/*
 * Contract for an object that takes an OutOfMemoryError and handles it.
 */
package com.welsatra.common.android.image;

public interface OutOfMemoryHandler {
    public void handleOutOfMemory(OutOfMemoryError error);
}
