/*
 * Holds one parsed crop shape. The parser fills pathList in document order across all the shape's
 * path tags and always leaves flipFlag false.
 */
package com.welsatra.camera.open.crop.resource;

import java.io.Serializable;
import java.util.List;

/**
 * A named crop shape: its path commands in a width x height box, and whether it is drawn mirrored.
 */
public class ShapeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public int width;
    public int height;
    public List<PathItem> pathList;
    public boolean flipFlag;

    public ShapeItem(String name, int width, int height, List<PathItem> pathList, boolean flipFlag) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.pathList = pathList;
        this.flipFlag = flipFlag;
    }
}
