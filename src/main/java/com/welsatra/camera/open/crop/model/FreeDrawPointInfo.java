/*
 * Holds one point and a matrix, copying both. A null matrix, or an array that is not exactly nine
 * long, gives a new Matrix with no values applied.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Matrix;

import com.welsatra.common.android.utils.graphics.PointF;

public class FreeDrawPointInfo {
    public PointF point;
    public Matrix matrix;

    public FreeDrawPointInfo(PointF source,Matrix matrix) {
        // Unpacks the PointF's coordinates and defers to the coordinate constructor.
        this(source.xPos, source.yPos, matrix);
    }

    public FreeDrawPointInfo(float x, float y,Matrix matrix) {
        super();

        this.point = new PointF(x, y);
        this.matrix = (matrix == null) ? new Matrix() : new Matrix(matrix);
    }

    public FreeDrawPointInfo(PointF source, float[] matrixArray) {
        super();

        this.point = new PointF(source.xPos, source.yPos);

        this.matrix = new Matrix();
        // An array of any other length is ignored and does not cause an exception.
        if ((matrixArray != null) && (matrixArray.length == 9)) {
            this.matrix.setValues(matrixArray);
        }
    }
}
