/*
 * Callback that receives the zoom both as a percent and as a zoom level.
 */
package com.welsatra.camera.open.shooting.model;

public interface OnZoomChangedListener {

    void onZoomChanged(int percent, int zoomLevel);

}
