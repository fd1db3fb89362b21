/*
 * Two-value scaling choice with no data or behaviour of its own.
 */
package com.welsatra.camera.open.common.widget.crop;

/**
 * How the photo is scaled into the crop frame: FIT shows all of it, FILL covers the frame.
 */
public enum AutoScale {
    FIT,
    FILL
}
