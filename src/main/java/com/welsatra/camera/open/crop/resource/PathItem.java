/*
 * Holds one drawing command of a crop shape and replays it onto an android Path; replaying a
 * shape's list in order rebuilds its outline.
 */
package com.welsatra.camera.open.crop.resource;

import android.graphics.Path;

import java.io.Serializable;
import java.util.List;

/**
 * One command of a shape path (move, line, curve or close) with the points it takes.
 */
public class PathItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public static enum PathType {
        /** moveTo the first point. */
        M(1),
        /** lineTo the first point. */
        L(1),
        /** quadTo: control point, end point. */
        Q(2),
        /** cubicTo: two control points, end point. */
        C(3),
        /** lineTo the point, if one is given, then close the subpath. */
        Z(0);

        /**
         * How many points the parser reads after the command letter. Z reads none, so a parsed Z
         * has an empty list.
         */
        public final int pointCount;

        PathType(int pointCount) {
            this.pointCount = pointCount;
        }

        /**
         * Uses only the first pointCount points. A shorter list makes M, L, Q and C throw
         * IndexOutOfBoundsException.
         */
        public void buildPath(Path path, List<PointItem> pointList) {
            switch (this) {
                case M:
                    path.moveTo(pointList.get(0).x, pointList.get(0).y);
                    break;
                case L:
                    path.lineTo(pointList.get(0).x, pointList.get(0).y);
                    break;
                case Q:
                    path.quadTo(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y);
                    break;
                case C:
                    path.cubicTo(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y,
                            pointList.get(2).x, pointList.get(2).y);
                    break;
                case Z:
                    // Only Z accepts a null or empty list. As parsed its list is always empty, so
                    // it just closes the subpath.
                    if (pointList != null && !pointList.isEmpty()) {
                        path.lineTo(pointList.get(0).x, pointList.get(0).y);
                    }
                    path.close();
                    break;
            }
        }
    }

    public PathType pathType;
    public List<PointItem> pointList;

    public PathItem(PathType pathType, List<PointItem> pointList) {
        this.pathType = pathType;
        this.pointList = pointList;
    }
}
