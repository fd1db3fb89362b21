/*
 * Scale queries and direct zoom shared by the calculator and its wrapper.
 */
package com.welsatra.camera.open.edit.screenscale;

public interface ScreenZoomable {
  float getScale();

  float getPreservedMinScale();

  boolean getPreservedMinScaleAppliedFlag();

  void zoomImmediately(float targetScale);
}
