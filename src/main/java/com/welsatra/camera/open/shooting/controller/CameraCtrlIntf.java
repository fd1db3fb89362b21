/*
 * Marks a camera controller as focus-controllable, adding nothing to FocusControllable.
 */
package com.welsatra.camera.open.shooting.controller;

public interface CameraCtrlIntf extends FocusControllable {
}
