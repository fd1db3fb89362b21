/*
 * Declares access to the selected frame and a background color for each frame id.
 */
package com.welsatra.camera.open.edit.bottom;

import com.welsatra.camera.open.resource.model.frame.Frame;

public interface FrameDataHolder {
    Frame getSelectedFrame();
    int getFrameBgColor(final long frameId);
}
