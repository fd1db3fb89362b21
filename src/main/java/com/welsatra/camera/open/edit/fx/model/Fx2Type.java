/*
 * Ordinals index Fx2Model's value array, so reordering the constants shifts stored values.
 */
package com.welsatra.camera.open.edit.fx.model;

public enum Fx2Type {

    AUTO_LEVEL,
    AUTO_WB,
    EXPOSURE,
    BRIGHTNESS,
    CONTRAST,
    SATURATION,
    VIGNETTE,
    BLUR,
    SHARPENESS,
}
