/*
 * Three start states, NONE, SAVED and END, carrying no values.
 */
package com.welsatra.camera.open.gallery.enums;

public enum StartMode {
    /**
     * 빈 모드
     */
    NONE,

    SAVED,

    END,
}
