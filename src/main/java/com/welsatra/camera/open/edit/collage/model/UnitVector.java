/*
 * Represents a directed segment between two unit points, held by reference, so its endpoints move
 * whenever those points change. Points on vectors read the endpoints through the getters to
 * compute their own coordinates.
 */
package com.welsatra.camera.open.edit.collage.model;

public class UnitVector {

    /**
     * Four shared, reassignable edges built from the page-corner points.
     */
    public static UnitVector UNIT_VECTOR_LT_LB = new UnitVector(SimpleUnitPoint.UNIT_POINT_LEFT_TOP, SimpleUnitPoint.UNIT_POINT_LEFT_BOTTOM);
    public static UnitVector UNIT_VECTOR_LT_RT = new UnitVector(SimpleUnitPoint.UNIT_POINT_LEFT_TOP, SimpleUnitPoint.UNIT_POINT_RIGHT_TOP);
    public static UnitVector UNIT_VECTOR_RT_RB = new UnitVector(SimpleUnitPoint.UNIT_POINT_RIGHT_TOP, SimpleUnitPoint.UNIT_POINT_RIGHT_BOTTOM);
    public static UnitVector UNIT_VECTOR_LB_RB = new UnitVector(SimpleUnitPoint.UNIT_POINT_LEFT_BOTTOM, SimpleUnitPoint.UNIT_POINT_RIGHT_BOTTOM);
    /**
     * Not set by the constructor.
     */
    public String id;
    private UnitPoint unitStart;
    private UnitPoint unitEnd;

    public UnitVector(UnitPoint startPoint, UnitPoint endPoint) {
        unitStart = startPoint;
        unitEnd = endPoint;
    }

    public UnitPoint getStartUnitPoint() {
        return unitStart;
    }

    public UnitPoint getEndUnitPoint() {
        return unitEnd;
    }
}
