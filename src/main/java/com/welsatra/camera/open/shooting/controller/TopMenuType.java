/*
 * Selects what update(TopMenuType) refreshes beyond the side margins.
 */
package com.welsatra.camera.open.shooting.controller;

public enum  TopMenuType {
    RATIO,
    COLLAGE;

}
