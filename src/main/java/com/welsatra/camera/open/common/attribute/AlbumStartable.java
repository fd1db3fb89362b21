/*
 * Single callback for starting the album activity in response to a gesture.
 */
package com.welsatra.camera.open.common.attribute;

public interface AlbumStartable {
    void startAlbumActivityFromGesture();
}
