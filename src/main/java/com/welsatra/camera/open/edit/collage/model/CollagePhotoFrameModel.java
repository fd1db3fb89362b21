/*
 * Holds one photo frame of a collage: an id, an outline built up point by point with addPoint, a
 * background colour fixed at construction, and a public Matrix that starts as identity.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Matrix;

import java.util.ArrayList;

public class CollagePhotoFrameModel {
    private String id;
    private ArrayList<UnitPoint> polygon = new ArrayList<>();
    public Matrix transformedMatrix = new Matrix();

    private int bgColor;

    public CollagePhotoFrameModel(int color) {
        bgColor = color;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    public ArrayList<UnitPoint> getPolygonList() {
        return polygon;
    }

    /**
     * Both end accessors throw on an empty polygon.
     */
    public UnitPoint getPolygonStartPoint() {
        return polygon.get(0);
    }

    public UnitPoint getPolygonLastPoint() {
        return polygon.get(polygon.size() - 1);
    }

    public void addPoint(UnitPoint unitPoint) {
        polygon.add(unitPoint);
    }
}
