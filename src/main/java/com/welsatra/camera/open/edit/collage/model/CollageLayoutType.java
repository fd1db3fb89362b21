package com.welsatra.camera.open.edit.collage.model;

/**
 * collage edit mode. which kind of frames use to draw.
 */
public enum CollageLayoutType {

    /**
     * FREE layouts compare equal on id and type alone.
     */
    FREE,
    GRID
}
