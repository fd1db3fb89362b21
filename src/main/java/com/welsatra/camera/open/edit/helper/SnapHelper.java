/*
 * Snaps a dragged target rectangle's edges to a bitmap's edges when they come within 13 units,
 * separately on the horizontal and vertical axes, by adding translations to a caller's matrix.
 * Each axis remembers its snapped side and a snap matrix that keeps adding the raw drag while
 * snapped, so the snap releases once the unsnapped position moves 13 or more away. Because that
 * state lasts across calls, reset() is needed between gestures. The public overloads differ only
 * in how they build the bitmap and target rectangles.
 */
package com.welsatra.camera.open.edit.helper;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.welsatra.camera.open.edit.model.Size;

public class SnapHelper {

    /**
     * Distance in rectangle units: a snap starts when the gap is under 13 and ends when it reaches
     * 13 or more.
     */
    private static final float SNAP_DISTANCE = 13f;

    /**
     * NONE while the axis moves freely. Otherwise it holds the edge the target is held to.
     */
    private SnapSide currentSnapSideH = SnapSide.NONE;

    private SnapSide currentSnapSideV = SnapSide.NONE;

    /**
     * Tracks where the target would be on this axis without the snap, built up from each drag
     * step.
     */
    private Matrix snapMatrixH = new Matrix();

    private Matrix snapMatrixV = new Matrix();

    private Size bitmapSize = new Size();

    /**
     * Its size, mapped through the snap matrix, rebuilds the unsnapped target in continueSnap.
     */
    private RectF snapBaseRect = new RectF();

    private enum SnapSide {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        NONE;
    }

    private class RectForSnap {

        private RectF rect;

        /**
         * Maps the corners through m and keeps the bounding box, so a rotated rectangle yields its
         * axis-aligned bounds.
         */
        public RectForSnap(float l, float t, float r, float b, Matrix m) {
            rect = new RectF(l, t, r, b);
            m.mapRect(rect);
        }

        public RectForSnap(RectF r) {
            rect = r;
        }

        /**
         * Returns 0 for NONE, which determineSnapSide never produces.
         */
        public float get(SnapSide side) {
            if (side == SnapSide.LEFT) {
                return rect.left;
            } else if (side == SnapSide.TOP) {
                return rect.top;
            } else if (side == SnapSide.RIGHT) {
                return rect.right;
            } else if (side == SnapSide.BOTTOM) {
                return rect.bottom;
            }
            return 0;
        }
    }

    /**
     * bitmapRect stays fixed and targetRect is overwritten with its moved position. outMatrix
     * starts as identity each call, so it holds only this step's move. When the method returns
     * false, nothing is applied and the caller moves the target itself. Example: bitmap left 0,
     * target left 10 gives a gap of -10, which is under 13, so the target shifts by -10 and its
     * left edge lands on 0.
     */
    public boolean trySnap(float dx, float dy, RectF bitmapRect, RectF targetRect) {
        bitmapSize.set((int) bitmapRect.width(), (int) bitmapRect.height());
        snapBaseRect.set(targetRect);
        Matrix outMatrix = new Matrix();
        RectForSnap bitmap = new RectForSnap(bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom, new Matrix());
        boolean snapedH = trySnap(
                outMatrix,
                dx,
                dy,
                bitmap,
                new RectForSnap(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, outMatrix),
                true);
        // The vertical target is built after the horizontal call returns, so it already reflects
        // any horizontal snap applied to outMatrix.
        boolean snapedV = trySnap(
                outMatrix,
                dx,
                dy,
                bitmap,
                new RectForSnap(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, outMatrix),
                false);
        outMatrix.mapRect(targetRect);
        return (snapedH || snapedV);
    }

    /**
     * The bitmap rectangle is given directly. The target is the bitmap-sized rectangle mapped
     * through userMatrix, which is changed in place.
     */
    public boolean trySnap(float dx, float dy, RectF bitmapRect, Matrix userMatrix, Size bitmapSize) {
        this.bitmapSize.set(bitmapSize);
        snapBaseRect.set(0, 0, bitmapSize.width, bitmapSize.height);
        RectForSnap bitmap = new RectForSnap(bitmapRect);
        boolean snapedH = trySnap(userMatrix, dx, dy, bitmap, new RectForSnap(0, 0, bitmapSize.width, bitmapSize.height, userMatrix), true);
        boolean snapedV = trySnap(userMatrix, dx, dy, bitmap, new RectForSnap(0, 0, bitmapSize.width, bitmapSize.height, userMatrix), false);
        return (snapedH || snapedV);
    }

    /**
     * Same as above, except the bitmap rectangle comes from mapping the bitmap size through
     * bitmapMatrix.
     */
    public boolean trySnap(float dx, float dy, Matrix bitmapMatrix, Matrix userMatrix, Size bitmapSize) {
        this.bitmapSize.set(bitmapSize);
        snapBaseRect.set(0, 0, bitmapSize.width, bitmapSize.height);
        RectForSnap bitmap = new RectForSnap(0, 0, bitmapSize.width, bitmapSize.height, bitmapMatrix);
        boolean snapedH = trySnap(userMatrix, dx, dy, bitmap, new RectForSnap(0, 0, bitmapSize.width, bitmapSize.height, userMatrix), true);
        boolean snapedV = trySnap(userMatrix, dx, dy, bitmap, new RectForSnap(0, 0, bitmapSize.width, bitmapSize.height, userMatrix), false);
        return (snapedH || snapedV);

    }

    /**
     * Picks the nearer edge pair. A free axis starts snapping when the gap is under 13, and an
     * axis snapped to that same edge keeps going. An axis snapped to the other edge returns false
     * and stays snapped, leaving outMatrix unchanged for this axis.
     */
    private boolean trySnap(Matrix outMatrix, float dx, float dy, RectForSnap bitmapRect, RectForSnap targetRect, boolean isH) {
        SnapSide currentSnapSide;
        Matrix snapMatrix;
        if (isH) {
            currentSnapSide = currentSnapSideH;
            snapMatrix = snapMatrixH;
        } else {
            currentSnapSide = currentSnapSideV;
            snapMatrix = snapMatrixV;
        }
        SnapSide snapSide = determineSnapSide(bitmapRect, targetRect, isH);
        float snapDiff = bitmapRect.get(snapSide) - targetRect.get(snapSide);
        if (currentSnapSide == SnapSide.NONE && (Math.abs(snapDiff) < SNAP_DISTANCE)) {
            startSnap(outMatrix, snapMatrix, dx, dy, isH, snapSide, snapDiff);
            return true;
        } else if (currentSnapSide == snapSide) {
            continueSnap(outMatrix, snapMatrix, dx, dy, isH, snapSide, bitmapRect);
            return true;
        }
        return false;
    }

    private void startSnap(Matrix outMatrix, Matrix snapMatrix, float dx, float dy, boolean isH, SnapSide snapSide, float snapDiff) {
        setCurrentSnapSide(isH, snapSide);
        // Copies the current transform, placed at the target's base position, plus this drag step,
        // so later steps build up the drag the user actually made.
        snapMatrix.set(outMatrix);
        snapMatrix.preTranslate(snapBaseRect.left, snapBaseRect.top);
        snapMatrix.postTranslate(dx, dy);
        moveViewMatrix(outMatrix, dx, dy, isH, snapDiff);
    }

    /**
     * Rebuilds the unsnapped target and measures it from the bitmap edge. At 13 or more, the
     * target jumps by that gap to where the drag alone would place it, and the axis is freed.
     * Example: an edge held at 0 whose unsnapped edge has reached 13 moves by 13 and releases.
     */
    private void continueSnap(Matrix outMatrix, Matrix snapMatrix, float dx, float dy, boolean isH, SnapSide snapSide, RectForSnap bitmapRect) {
        snapMatrix.postTranslate(dx, dy);
        RectForSnap snappingRect = new RectForSnap(0, 0, snapBaseRect.width(), snapBaseRect.height(), snapMatrix);
        float snapDiff = (snappingRect.get(snapSide) - bitmapRect.get(snapSide));
        if (Math.abs(snapDiff) >= SNAP_DISTANCE) {
            moveViewMatrix(outMatrix, dx, dy, isH, snapDiff);
            snapMatrix.reset();
            setCurrentSnapSide(isH, SnapSide.NONE);
        } else {
            // While held, this axis stays put and only a free other axis follows the drag.
            if (isH && currentSnapSideV == SnapSide.NONE) {
                outMatrix.postTranslate(0, dy);
            } else if (!isH && currentSnapSideH == SnapSide.NONE) {
                outMatrix.postTranslate(dx, 0);
            }
        }
    }

    private void setCurrentSnapSide(boolean isH, SnapSide snapSide) {
        if (isH) {
            currentSnapSideH = snapSide;
        } else {
            currentSnapSideV = snapSide;
        }

    }

    /**
     * The snapped axis moves by snapDiff. The other axis gets its drag only when free, since a
     * snapped other axis handles its own movement in its own call and the drag would otherwise be
     * applied twice.
     */
    private void moveViewMatrix(Matrix outMatrix, float dx, float dy, boolean isH, float snapDiff) {
        if (isH) {
            if (currentSnapSideV == SnapSide.NONE) {
                outMatrix.postTranslate(snapDiff, dy);
            } else {
                outMatrix.postTranslate(snapDiff, 0);
            }
        } else {
            if (currentSnapSideH == SnapSide.NONE) {
                outMatrix.postTranslate(dx, snapDiff);
            } else {
                outMatrix.postTranslate(0, snapDiff);
            }
        }
    }

    private SnapSide determineSnapSide(RectForSnap bitmapRect, RectForSnap targetRect, boolean isH) {
        SnapSide side1;
        SnapSide side2;
        if (isH) {
            side1 = SnapSide.LEFT;
            side2 = SnapSide.RIGHT;
        } else {
            side1 = SnapSide.TOP;
            side2 = SnapSide.BOTTOM;
        }

        // Ties go to LEFT or TOP.
        if (Math.abs((bitmapRect.get(side1) - targetRect.get(side1))) <= Math.abs((bitmapRect.get(side2) - targetRect.get(side2)))) {
            return side1;
        }
        return side2;

    }

    /**
     * True only when both axes are snapped.
     */
    public boolean isFitToCorner() {
        return (currentSnapSideH != SnapSide.NONE && currentSnapSideV != SnapSide.NONE);
    }

    /**
     * Call this between gestures, or a side left snapped from one drag carries into the next.
     */
    public void reset() {
        snapMatrixH.reset();
        snapMatrixV.reset();
        currentSnapSideH = currentSnapSideV = SnapSide.NONE;
    }
}
