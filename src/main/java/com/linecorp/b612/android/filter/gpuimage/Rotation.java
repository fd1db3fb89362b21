/*
 * Lists rotation and flip states; the angle and flip arguments given to three constants are
 * discarded by the empty constructor, so no constant stores them.
 */
package com.linecorp.b612.android.filter.gpuimage;

public enum Rotation {
    NORMAL,
    ROTATION_90(90, true),
    ROTATION_180(180, false),
    ROTATION_270(270, true),
    NORMAL_FLIP,
    ROTATION_90_FLIP,
    ROTATION_180_FLIP,
    ROTATION_270_FLIP;

    private Rotation() {
    }

    private Rotation(int rotation, boolean flip) {
    }
}
