/*
 * Models a point that slides along one vector, stored as currentScalar, a fraction from 0 at the
 * start to 1 at the end. Its coordinate is rebuilt from the vector's endpoints each time they are
 * read. When dragged, updateDelta first clamps the proposed move so it stays between the
 * endpoints. setValueFromCoordinate then turns a coordinate back into a clamped fraction.
 * originalScalar keeps the initial fraction for modified and reset, and the current fraction is
 * saved to and restored from a Bundle under a box- and page-based key.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Rect;
import android.os.Bundle;

import com.welsatra.camera.open.edit.collage.controller.CoordinateUtil;
import com.welsatra.camera.open.edit.collage.model.json.Direction;
import com.welsatra.common.android.utils.graphics.PointF;

public class UnitPointOnVector extends UnitPoint {

    private UnitVector vector;
    private float originalScalar;
    private float currentScalar;

    /**
     * Leaves vector null and both fractions 0, while movable stays true from the base class;
     * setValue must run before any coordinate method.
     */
    public UnitPointOnVector(String key) {
        this.id = key;
    }

    public UnitPointOnVector(String key, UnitVector vector, float scalar, boolean movable) {
        this(key, vector, scalar, scalar, movable);
    }    
    
    public UnitPointOnVector(String key, UnitVector vector, float originalScalar, float currentScalar, boolean movable) {
        this.id = key;
        this.vector = vector;
        this.originalScalar = originalScalar;
        this.currentScalar = currentScalar;
        this.movable = movable;
    }

    /**
     * Unlike the id-only base equality, this also requires equal currentScalar, so the same point
     * compares unequal to itself after a move.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof UnitPointOnVector)) {
            return false;
        }

        UnitPointOnVector unitPointOnVector = (UnitPointOnVector) o;
                
        return (id == null ? unitPointOnVector.id == null : id.equals(unitPointOnVector.id))
                && currentScalar == unitPointOnVector.currentScalar;
    }
    
    public void setValue(UnitVector vector, float scalar) {
        this.vector = vector;
        this.originalScalar = scalar;
        this.currentScalar = scalar;
    }

    @Override
    public PointF convertToCoordinate(Rect bounds) {
        UnitPoint startUnitPoint = vector.getStartUnitPoint();
        UnitPoint endUnitPoint = vector.getEndUnitPoint();
        PointF startPointF = startUnitPoint.convertToCoordinate(bounds);
        PointF endPointF = endUnitPoint.convertToCoordinate(bounds);

        // The distance passed is |AB| times the fraction. For example, a length of 200 and
        // currentScalar 0.25 give 50 from the start.
        return CoordinateUtil.getCoordinatePointFromStart(startPointF, endPointF, CoordinateUtil.getDistance(startPointF, endPointF) * currentScalar);
    }

    /**
     * Changes v in place rather than the point, so the caller receives a delta clamped to the
     * vector's ends. Only the axis named by direction is tested and adjusted.
     */
    @Override
    public void updateDelta(final Direction direction, PointF v, Rect bounds) {
        PointF normalizedPoint = convertToCoordinate(bounds);

        UnitPoint startUnitPoint = vector.getStartUnitPoint();
        UnitPoint endUnitPoint = vector.getEndUnitPoint();
        PointF startPointF = startUnitPoint.convertToCoordinate(bounds);
        PointF endPointF = endUnitPoint.convertToCoordinate(bounds);

        if (Direction.UP_DOWN.equals(direction)) {
            float temp = CoordinateUtil.computeGeneralDistance(startPointF, endPointF,
                    new PointF(normalizedPoint.xPos, normalizedPoint.yPos + v.yPos), direction);
            float lengthAB = CoordinateUtil.getDistance(startPointF, endPointF);
            // Past the start, v is cut so the point lands on the start's coordinate; past the end,
            // on the end's.
            if (temp <= 0) {
                v.yPos = startPointF.yPos - normalizedPoint.yPos;
            } else if (temp >= lengthAB) {
                v.yPos = endPointF.yPos - normalizedPoint.yPos;
            }
        } else {
            float temp = CoordinateUtil.computeGeneralDistance(startPointF, endPointF,
                    new PointF(normalizedPoint.xPos + v.xPos, normalizedPoint.yPos), direction);
            float lengthAB = CoordinateUtil.getDistance(startPointF, endPointF);

            if (temp <= 0) {
                v.xPos = startPointF.xPos - normalizedPoint.xPos;
            } else if (temp >= lengthAB) {
                v.xPos = endPointF.xPos - normalizedPoint.xPos;
            }
        }
    }

    @Override
    public void setValueFromCoordinate(PointF p, Rect pageRect, Direction direction) {
        UnitPoint startUnitPoint = vector.getStartUnitPoint();
        UnitPoint endUnitPoint = vector.getEndUnitPoint();

        PointF startPointF = startUnitPoint.convertToCoordinate(pageRect);
        PointF endPointF = endUnitPoint.convertToCoordinate(pageRect);

        // The projected distance from the start is clamped into [0,1] as a fraction. For example,
        // with a length of 200, a distance of 50 gives 0.25, -10 gives 0 and 250 gives 1. A
        // zero-length vector yields 0 or 1 and never divides by zero.
        float temp = CoordinateUtil.computeGeneralDistance(startPointF, endPointF, p, direction);
        float lengthAB = CoordinateUtil.getDistance(startPointF, endPointF);
        if (temp <= 0) {
            currentScalar = 0;
        } else if (temp >= lengthAB) {
            currentScalar = 1;
        } else {
            currentScalar = temp / lengthAB;
        }
    }

    @Override
    public UnitPoint copy() {
        return new UnitPointOnVector(id, vector, originalScalar, currentScalar, movable);
    }

    @Override
    public boolean isOnVector(UnitVector vector) {
        return this.vector == vector;
    }
    
    @Override
    public void addConnectedPointSet(UnitPoint connectedPoint) {        
        // The vector's own endpoints, compared by reference, are not kept as snap targets.
        if (vector.getStartUnitPoint() == connectedPoint || vector.getEndUnitPoint() == connectedPoint) {
            return;
        }
        
        connectedPointSet.add(connectedPoint);
    }
    
    @Override
    public boolean modified() {
        // Exact float comparison, so any drag that changes the fraction counts as a modification.
        return originalScalar != currentScalar;
    }    
    
    @Override
    public void reset() {
        currentScalar = originalScalar;
    }
    
    /**
     * The key uses only box and page, not the point id. For example, box "b" on page 2 gives
     * "b_2_scalar".
     */
    String getScalarParamId(int pageIndex, String boxId) {
        return boxId + "_" + pageIndex + "_scalar";
    }    
    
    @Override
    public void onRestoreState(int pageIndex, String boxId, Bundle bundle) {
        // Bundle.getFloat returns 0 when the key is absent, which places the point at the vector's
        // start.
        currentScalar = bundle.getFloat(getScalarParamId(pageIndex, boxId));
    }
    
    @Override
    public void onSaveState(int pageIndex, String boxId, Bundle bundle) {
        bundle.putFloat(getScalarParamId(pageIndex, boxId), currentScalar);
    }    
}
