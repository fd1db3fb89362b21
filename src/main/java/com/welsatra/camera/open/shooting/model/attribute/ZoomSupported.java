/*
 * Zoom operations on an implementer: a listener for changes, direct get and set of the value, step
 * in or out, and stop.
 */
package com.welsatra.camera.open.shooting.model.attribute;

import com.welsatra.camera.open.shooting.model.OnZoomChangedListener;

public interface ZoomSupported {

    public void registerOnZoomChangedListener(OnZoomChangedListener listener);
    public void setZoom(int value);
    public int getZoom();
    public void doZoomIn();
    public void doZoomOut();
    public void stopZoom();

}
