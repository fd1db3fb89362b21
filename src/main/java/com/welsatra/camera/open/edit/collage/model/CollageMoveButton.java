/*
 * Models a draggable collage control: a set of display points that decide whether it can move,
 * plus extra points that move with them, all shifted along one Direction. A drag goes through
 * updateAndApplyDelta, which runs an update pass over both point lists and then an apply pass,
 * handing each UnitPoint the direction, the delta and the bounding Rect.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Rect;

import com.welsatra.camera.open.edit.collage.model.json.Direction;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;

import jp.naver.android.commons.lang.LogObject;

public class CollageMoveButton {
    public static final LogObject LOG = new LogObject("collage-util");
    private ArrayList<UnitPoint> displayPoints = new ArrayList<>();
    private ArrayList<UnitPoint> moveWith = new ArrayList<>();
    private Direction direction;
    public String id;

    /**
     * An empty displayPoints list counts as movable; a single fixed display point blocks the move.
     */
    public boolean isMovable() {
        for (UnitPoint point : displayPoints) {
            if (!point.movable)
                return false;
        }
        return true;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public boolean isDirectionUpDown() {
        return this.direction == Direction.UP_DOWN;
    }

    /**
     * Every point's updateDelta runs before any applyDelta, and all of them get the same delta
     * object, so whatever the update pass does to it reaches the apply pass.
     */
    public void updateAndApplyDelta(PointF delta, Rect maxRect) {
        updateDelta(delta, maxRect);
        applyDelta(delta, maxRect);
    }

    private void applyDelta(PointF delta, Rect maxRect) {
        for (UnitPoint unitPoint : displayPoints) {
            unitPoint.applyDelta(direction, delta, maxRect);
        }
        for (UnitPoint unitPoint : moveWith) {
            unitPoint.applyDelta(direction, delta, maxRect);
        }
    }

    private void updateDelta(PointF delta, Rect maxRect) {
        for (UnitPoint unitPoint : displayPoints) {
            unitPoint.updateDelta(direction, delta, maxRect);
        }
        for (UnitPoint unitPoint : moveWith) {
            unitPoint.updateDelta(direction, delta, maxRect);
        }
    }

    public Direction getDirection() {
        return direction;
    }

    public void addDisplayPoint(UnitPoint point) {
        displayPoints.add(point);
    }

    public void addMoveWithPoint(UnitPoint point) {
        moveWith.add(point);
    }

    public UnitPoint getDisplayFirstPoint() {
        if (displayPoints == null)
            return null;
        return displayPoints.get(0);
    }

    /**
     * Needs at least two display points; with fewer, get(1) throws.
     */
    public UnitPoint getDisplaySecondPoint() {
        if (displayPoints == null)
            return null;
        return displayPoints.get(1);
    }
}
