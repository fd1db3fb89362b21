/*
 * Defines the abstract collage point, identified by its id, that subclasses map to page
 * coordinates with convertToCoordinate(bounds) and back with setValueFromCoordinate. Dragging
 * works in two ways. applyDelta moves the point along one axis. movePointWithTick first snaps the
 * target to nearby points held in connectedPointSet. Equality and ordering use the id alone, so a
 * set or sorted collection treats two points with the same id as one point.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Rect;
import android.os.Bundle;

import com.welsatra.camera.open.edit.collage.model.json.Direction;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;
import java.util.HashSet;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public abstract class UnitPoint implements Comparable<UnitPoint> {

    /**
     * Snapping distance, in the units convertToCoordinate returns; a gap must be strictly less
     * than 10. For example, a target x of 105 against a neighbour x of 98 differs by 7 and snaps
     * to 98.
     */
    static final float TICK_THRESHOLD = 10;

    public static final LogObject LOG = new LogObject("collage");

    public String id;
    public boolean movable = true;

    /**
     * Neighbour points used as snap targets. Subclasses fill it through addConnectedPointSet, and
     * removePointsOnVectorAndAddConnectedPointSet updates it; membership follows the id-based
     * equals.
     */
    HashSet<UnitPoint> connectedPointSet = new HashSet<UnitPoint>();

    public abstract PointF convertToCoordinate(Rect bounds);

    public abstract void setValueFromCoordinate(PointF p, Rect pageRect, Direction direction);

    abstract public UnitPoint copy();

    abstract public boolean isOnVector(UnitVector vector);

    abstract public boolean modified();

    abstract public void onRestoreState(int pageIndex, String boxId, Bundle bundle);

    abstract public void onSaveState(int pageIndex, String boxId, Bundle bundle);

    /**
     * Converts to coordinates, shifts only one axis and writes the result back. Any direction
     * other than UP_DOWN, including null, is treated as a horizontal move.
     */
    public void applyDelta(Direction direction, PointF v, Rect bounds) {
        PointF coordinatePoint = convertToCoordinate(bounds);

        if (Direction.UP_DOWN.equals(direction)) {
            coordinatePoint.offset(0, v.yPos);
        } else {
            coordinatePoint.offset(v.xPos, 0);
        }
        setValueFromCoordinate(coordinatePoint, bounds, direction);
    }

    /**
     * Identity by id alone, so id must be non-null on the receiver.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof UnitPoint)) {
            return false;
        }

        UnitPoint unitPoint = (UnitPoint) o;

        return id.equals(unitPoint.id);
    }

    public void clearConnectdPointSet() {
        connectedPointSet.clear();
    }

    public void movePointWithTick(PointF coordinatePoint, Rect bounds) {

        boolean ticked = false;
        Direction direction = null;

        // Each neighbour closer than the threshold on x snaps x, and on y snaps y, and later
        // neighbours override earlier ones. A y snap sets direction to UP_DOWN even after an x
        // snap, and with no snap direction stays null.
        for (UnitPoint unitPoint : connectedPointSet) {
            PointF cPoint = unitPoint.convertToCoordinate(bounds);
            if (Math.abs(coordinatePoint.xPos - cPoint.xPos) < TICK_THRESHOLD) {
                ticked = true;
                direction = Direction.LEFT_RIGHT;
                coordinatePoint.xPos = cPoint.xPos;
            }

            if (Math.abs(coordinatePoint.yPos - cPoint.yPos) < TICK_THRESHOLD) {
                direction = Direction.UP_DOWN;
                coordinatePoint.yPos = cPoint.yPos;
            }
        }

        setValueFromCoordinate(coordinatePoint, bounds, direction);

        // ticked is set only by an x snap, so y-only snaps are not logged.
        if (AppConfig.isDebug() && ticked) {
            LOG.info(String.format("(%s, %s)", coordinatePoint, convertToCoordinate(bounds)));
        }
    }

    public void removePointsOnVectorAndAddConnectedPointSet(UnitVector unitVector, UnitPoint connectedPoint) {
        ArrayList<UnitPoint> removePointList = new ArrayList<UnitPoint>();

        // Matches are collected first because removing from the HashSet inside its own for-each
        // would throw ConcurrentModificationException.
        for (UnitPoint unitPoint : connectedPointSet) {
            if (unitPoint.isOnVector(unitVector)) {
                removePointList.add(unitPoint);
            }
        }

        for (UnitPoint removePoint : removePointList) {
            connectedPointSet.remove(removePoint);
        }

        connectedPointSet.add(connectedPoint);
    }

    public abstract void addConnectedPointSet(UnitPoint connectedPoint);

    public abstract void updateDelta(Direction direction, PointF v, Rect bounds);

    public abstract void reset();

    /**
     * Orders by id, consistent with equals.
     */
    public int compareTo(UnitPoint o) {
        return id.compareTo(o.id);
    }
}
