/*
 * Separates loading from lookup, so run() can be handed to anything that takes a Runnable before
 * shapes are asked for by name.
 */
package com.welsatra.camera.open.crop.resource;

/**
 * Reads the crop shapes; run() parses, then shapes are looked up by name.
 */
public interface ShapeResourceParser extends Runnable {

    void run();

    /**
     * Returns null when no shape has the name or parsing has not run or failed.
     */
    ShapeItem getShapeItemByName(String name);
}
