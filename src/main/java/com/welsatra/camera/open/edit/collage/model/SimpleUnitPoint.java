/*
 * Represents a collage point in unit coordinates relative to a layout Rect, keeping both the
 * position it was created with and its current position. convertToCoordinate maps the current
 * position to pixels, and setValueFromCoordinate maps pixels back through
 * CoordinateUtil.adjustRange with 0 and 1 as bounds. updateDelta rewrites a drag delta in place so
 * the point cannot leave the rectangle. modified and reset compare with or restore the original
 * position, and onSaveState and onRestoreState keep the current position in a Bundle under keys
 * built from a prefix and a cut index.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Rect;
import android.os.Bundle;

import com.welsatra.camera.open.edit.collage.controller.CoordinateUtil;
import com.welsatra.camera.open.edit.collage.model.json.Direction;
import com.welsatra.common.android.utils.graphics.PointF;

/**
 * 単位座標の保持POJO
 */
public class SimpleUnitPoint extends UnitPoint {

    /** 左上の座標 */
    public static UnitPoint UNIT_POINT_LEFT_TOP = new SimpleUnitPoint("LEFT_TOP", 0f, 0f);

    /** 左下の座標 */
    public static UnitPoint UNIT_POINT_LEFT_BOTTOM = new SimpleUnitPoint("LEFT_BOTTOM", 0f, 1f);

    /** 右上の座標 */
    public static UnitPoint UNIT_POINT_RIGHT_TOP = new SimpleUnitPoint("RIGHT_TOP", 1f, 0f);

    /** 右下の座標 */
    public static UnitPoint UNIT_POINT_RIGHT_BOTTOM = new SimpleUnitPoint("RIGHT_BOTTOM", 1f, 1f);

    /** 初期状態で保持していたx座標 */
    private float originalX;

    /** 初期状態で保持していたy座標 */
    private float originalY;

    /** X座標 0以上 1以下 */
    private float currentX;

    /** Y座標 0以上 1以下 */
    private float currentY;

    /**
     * コンストラクタ
     *
     * @param id ID
     * @param x x座標 0以上、1以下
     * @param y y座標 0以上、1以下
     */
    public SimpleUnitPoint(String id, float x, float y) {
        // Points built this way are movable.
        this(id, x, y, true);
    }

    /**
     * コンストラクタ
     *
     * @param id ID
     * @param x x座標 0以上、1以下
     * @param y y座標 0以上、1以下
     * @param movable 移動可能か
     */
    public SimpleUnitPoint(String id, float x, float y, boolean movable) {
        // Original and current start equal, so modified() is false until the point is moved.
        this(id, x, y, x, y);
        this.movable = movable;
    }

    /**
     * コンストラクタ
     *
     * @param id ID
     * @param originalX 設定時のx座標
     * @param originalY 設定時のy座標
     * @param currentX 現在のx座標
     * @param currentY 現在のy座標
     */
    public SimpleUnitPoint(String id, float originalX, float originalY, float currentX, float currentY) {
        this.id = id;
        this.originalX = originalX;
        this.originalY = originalY;
        this.currentX = currentX;
        this.currentY = currentY;
    }

    @Override
    public String toString() {
        return "[(ox, oy) = (" + this.originalX + ", " + this.originalY + "), (x, y) = (" + this.currentX + ", "
                + this.currentY +")]";
    }

    @Override
    public PointF convertToCoordinate(Rect layoutRect) {
        PointF coordinate = new PointF();
        // Example: left 100, width 200 and currentX 0.25 give xPos 100 + 0.25 × 200 = 150.
        coordinate.xPos = layoutRect.left + this.currentX * layoutRect.width();
        coordinate.yPos = layoutRect.top + this.currentY * layoutRect.height();
        return coordinate;
    }

    @Override
    public void setValueFromCoordinate(PointF coordinate, Rect layoutRect, Direction direction) {
        // The inverse of convertToCoordinate; a zero-height or zero-width rect makes the float
        // division infinite or NaN before adjustRange. The direction argument is ignored.
        this.currentY = (coordinate.yPos - layoutRect.top) / layoutRect.height();
        this.currentY = CoordinateUtil.adjustRange(this.currentY, 0f, 1f);
        this.currentX = (coordinate.xPos - layoutRect.left) / layoutRect.width();
        this.currentX = CoordinateUtil.adjustRange(this.currentX, 0f, 1f);
    }

    @Override
    public boolean isOnVector(UnitVector unitVector) {
        // A simple point never reports lying on a vector.
        return false;
    }

    @Override
    public void updateDelta(Direction direction, PointF deltaPoint, Rect layoutRect) {
        // Works in pixel space and changes the caller's deltaPoint rather than this point; only
        // one axis is limited per call.
        PointF coordinate = this.convertToCoordinate(layoutRect);
        // Any direction other than UP_DOWN is treated as horizontal.
        if (Direction.UP_DOWN.equals(direction)) {
            float updatedY = coordinate.yPos + deltaPoint.yPos;
            if (updatedY < layoutRect.top) {
                // Example: point at y 110, rect top 100 and delta -30 give 80, which is above the
                // top, so the delta becomes 100 − 110 = -10.
                deltaPoint.yPos = layoutRect.top - coordinate.yPos;
            } else if (updatedY > layoutRect.top + layoutRect.height()) {
                deltaPoint.yPos = layoutRect.top + layoutRect.height() - coordinate.yPos;
            }
        } else {
            float updatedX = coordinate.xPos + deltaPoint.xPos;
            if (updatedX < layoutRect.left) {
                deltaPoint.xPos = layoutRect.left - coordinate.xPos;
            } else if (updatedX > layoutRect.left + layoutRect.width()) {
                deltaPoint.xPos = layoutRect.left + layoutRect.width() - coordinate.xPos;
            }
        }
    }

    @Override
    public boolean modified() {
        // Exact float comparison, so any drift from the original counts as modified.
        if (this.currentX != this.originalX || this.currentY != this.originalY) {
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        this.currentX = this.originalX;
        this.currentY = this.originalY;
    }

    String getXParamId(int cutIndex, String prefix) {
        // Example: prefix "p" and cutIndex 2 give the key "p_2_x".
        return prefix + "_" + cutIndex + "_" + "x";
    }
    String getYParamId(int cutIndex, String prefix) {
        return prefix + "_" + cutIndex + "_" + "y";
    }

    @Override
    public void onRestoreState(int cutIndex, String id, Bundle bundle) {
        // Bundle.getFloat returns 0 for a missing key, so restoring from a bundle without these
        // keys moves the point to the top-left corner.
        this.currentX = bundle.getFloat(getXParamId(cutIndex, id));
        this.currentY = bundle.getFloat(getYParamId(cutIndex, id));
    }

    @Override
    public void onSaveState(int cutIndex, String id, Bundle bundle) {
        bundle.putFloat(getXParamId(cutIndex, id), this.currentX);
        bundle.putFloat(getYParamId(cutIndex, id), this.currentY);
    }

    @Override
    public boolean equals(Object o) {
        // Only the current coordinates are compared; id and original position are ignored.
        if (this == o) return true;
        if (!(o instanceof SimpleUnitPoint)) return false;

        SimpleUnitPoint that = (SimpleUnitPoint) o;

        if (that.currentX != currentX) return false;
        return that.currentY == currentY;

    }


    @Override
    public UnitPoint copy() {
        // Keeps both the original and current positions, but the movable flag and connected points
        // are not passed to the copy.
        return new SimpleUnitPoint(this.id, this.originalX, this.originalY, this.currentX, this.currentY);
    }

    @Override
    public void addConnectedPointSet(UnitPoint connectedPoint) {
        this.connectedPointSet.add(connectedPoint);
    }
}
