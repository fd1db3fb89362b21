/*
 * Collage list entries report their frame count and an isLayoutSet flag.
 */
package com.welsatra.camera.open.edit.collage.model;

public interface CollageListItem {
    int getFrameSize();

    boolean isLayoutSet();
}
