/*
 * Models a fixed point at the intersection of two vectors, recomputed on every convertToCoordinate
 * from the current coordinates of both vectors' endpoints, so it follows them as they move. It
 * cannot be dragged: the constructors set movable false, and setting, delta, connection, reset and
 * state methods do nothing. It reports itself on either of its two vectors, compared by reference.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Rect;
import android.os.Bundle;

import com.welsatra.camera.open.edit.collage.model.json.Direction;
import com.welsatra.common.android.utils.graphics.PointF;

public class UnitPointOnTwoVector extends UnitPoint {
    private UnitVector vector; // v(AB)
    private UnitVector crossVector; // v(A'B')

    /**
     * Leaves both vectors null; setValue must run before convertToCoordinate.
     */
    public UnitPointOnTwoVector(String key) {
        this.id = key;
        this.movable = false;
    }

    public UnitPointOnTwoVector(String key, UnitVector vector, UnitVector crossVector) {
        this.id = key;
        this.vector = vector;
        this.crossVector = crossVector;
        this.movable = false;
    }

    public void setValue(UnitVector vector, UnitVector crossVector) {
        this.vector = vector;
        this.crossVector = crossVector;
    }

    @Override
    public PointF convertToCoordinate(Rect bounds) {
        UnitPoint startUnitPoint = vector.getStartUnitPoint();
        UnitPoint endUnitPoint = vector.getEndUnitPoint();

        PointF startPointF = startUnitPoint.convertToCoordinate(bounds);
        PointF endPointF = endUnitPoint.convertToCoordinate(bounds);

        UnitPoint crossStartUnitPoint = crossVector.getStartUnitPoint();
        UnitPoint crossEndUnitPoint = crossVector.getEndUnitPoint();

        PointF crossStartPointF = crossStartUnitPoint.convertToCoordinate(bounds);
        PointF crossEndPointF = crossEndUnitPoint.convertToCoordinate(bounds);

        // intersection of the two lines; the cross vector's x and y are held swapped
        float x1 = startPointF.xPos;
        float x2 = endPointF.xPos;
        // Example: a vector (0,0)-(0,10) crossed by (0,5)-(10,5) gives x3=5, y3=0, x4=5, y4=10,
        // denominator -100, and the intersection (0,5).
        float x3 = crossStartPointF.yPos;
        float x4 = crossEndPointF.yPos;
        float y1 = startPointF.yPos;
        float y2 = endPointF.yPos;
        float y3 = crossStartPointF.xPos;
        float y4 = crossEndPointF.xPos;

        // The denominator equals the cross product of the two direction vectors in true
        // coordinates, so zero means the lines are parallel or an endpoint pair coincides.
        float denominator = (x1 - x2) * (x3 - x4) - (y1 - y2) * (y3 - y4);

        if (denominator == 0) {
            LOG.warn("UnitPointOnTwoVector denominator is zero");
            // No single intersection exists, so this falls back to the first vector's start.
            return startPointF;
        }

        // Standard intersection of the two infinite lines; the result may lie outside either
        // segment.
        return new PointF(((y3 - y4) * (x1 * y2 - y1 * x2) - (x1 - x2) * (y3 * x4 - x3 * y4)) / denominator,
                ((x3 - x4) * (x1 * y2 - x2 * y1) - (y1 - y2) * (y3 * x4 - x3 * y4)) / denominator);
    }

    @Override
    public void setValueFromCoordinate(PointF p, Rect pageRect, Direction direction) {
        // do nothing
    }

    @Override
    public UnitPoint copy() {
        // The copy refers to the same vector objects, so it keeps tracking the same lines.
        return new UnitPointOnTwoVector(id, vector, crossVector);
    }

    @Override
    public boolean isOnVector(UnitVector vector) {
        return this.vector == vector || this.crossVector == vector;
    }

    @Override
    public void updateDelta(Direction direction, PointF v, Rect bounds) {
        // do nothing
    }

    @Override
    public boolean modified() {
        return false;
    }

    @Override
    public void addConnectedPointSet(UnitPoint connectedPoint) {
        // do nothing
    }    
    
    @Override
    public void reset() {
        // do nothing
    }
    
    @Override
    public void onRestoreState(int pageIndex, String boxId, Bundle bundle) {
        // do nothing
    }
    
    @Override
    public void onSaveState(int pageIndex, String boxId, Bundle bundle) {
        // do nothing
    }
}
