/*
 * A popup that can report whether it is visible and be hidden.
 */
package com.welsatra.camera.open.common.tooltip;

public interface HidablePopup {

    boolean isShowing();

    void hide();

}
