/*
 * Status markers for the capture rectangle: a single-value Rect signal, and a Ratio that carries
 * an aspect-ratio type.
 */
package com.welsatra.camera.open.shooting.controller;

import com.welsatra.camera.open.shooting.model.AspectRatioType;

public interface CaptureRectStatus {

    enum Rect {
        RECT;
    }

    public static class Ratio {
        public Ratio(AspectRatioType ratio) {
            super();
            this.ratioType = ratio;
        }
        public final AspectRatioType ratioType;
    }
}
