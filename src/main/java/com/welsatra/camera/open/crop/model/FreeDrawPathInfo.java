/*
 * Holds a drawn path together with its list of points and a matrix. One constructor copies all
 * three from live objects. The other rebuilds the Path from the point list and takes its matrix
 * from a nine-value array.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Matrix;
import android.graphics.Path;

import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;

public class FreeDrawPathInfo {
    public Path path;
    public ArrayList<PointF> pathList;
    public Matrix matrix;

    public FreeDrawPathInfo(Path initialPath, Matrix initialMatrix, ArrayList<PointF> initialPathList) {
        // Each input is copied, so later edits to the caller's path, list or matrix do not affect
        // this object.
        path = new Path(initialPath);
        pathList = new ArrayList<PointF>(initialPathList);
        matrix = new Matrix(initialMatrix);
    }

    public FreeDrawPathInfo(float[] matrixArray, ArrayList<PointF> initialPathList) {
        this.path = buildPath(initialPathList);
        this.pathList = new ArrayList<PointF>(initialPathList);
        this.matrix = new Matrix(matrix);

        // Only an array of exactly nine values overwrites the matrix; any other length leaves it
        // as constructed.
        if (matrixArray.length == 9) {
            this.matrix.setValues(matrixArray);
        }
    }

    /**
     * A null or empty list gives an empty Path; otherwise the points are joined in list order with
     * straight segments.
     */
    public Path buildPath(ArrayList<PointF> pathList) {
        Path returnPath = new Path();
        if ((pathList != null) && (pathList.isEmpty() == false)) {
            for (PointF singlePointF : pathList) {
                if (returnPath.isEmpty() == true) {
                    // The first point gets a moveTo plus a zero-length lineTo. moveTo alone leaves
                    // isEmpty true, which would make the next point start a new moveTo instead of
                    // a line, and a single-point list would end up empty.
                    returnPath.moveTo(singlePointF.xPos, singlePointF.yPos);
                    returnPath.lineTo(singlePointF.xPos, singlePointF.yPos);
                } else {
                    returnPath.lineTo(singlePointF.xPos, singlePointF.yPos);
                }
            }
        }
        return returnPath;
    }
}
