/*
 * A serializable x, y pair, so the PathItem lists inside a ShapeItem can be serialized with it.
 */
package com.welsatra.camera.open.crop.resource;

import java.io.Serializable;

/**
 * One point of a shape path, in the shape's own coordinates.
 */
public class PointItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public float x;
    public float y;

    public PointItem(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
