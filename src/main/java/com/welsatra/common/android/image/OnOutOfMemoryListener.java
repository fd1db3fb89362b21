/*
 * Callback contract that hands an OutOfMemoryError to its implementer.
 */
package com.welsatra.common.android.image;

public interface OnOutOfMemoryListener {
    public void onOutOfMemory(OutOfMemoryError error);
}
