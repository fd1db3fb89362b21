/*
 * Holds a pair of matrices, base and supplementary. The constructors that take matrices or value
 * arrays create their own Matrix objects.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Matrix;

public class CropDisplayInfo {
    public Matrix baseMatrix;
    public Matrix suppMatrix;

    public CropDisplayInfo() {
        super();
    }

    public CropDisplayInfo(Matrix baseMatrix, Matrix suppMatrix) {
        // Takes copies, so later changes to the caller's matrices do not reach this object.
        this.baseMatrix = new Matrix(baseMatrix);
        this.suppMatrix = new Matrix(suppMatrix);
    }

    /**
     * Each array needs at least nine values, because Matrix.setValues reads nine entries.
     */
    public CropDisplayInfo(float[] baseArray, float[] suppArray) {
        baseMatrix = new Matrix();
        baseMatrix.setValues(baseArray);
        suppMatrix = new Matrix();
        suppMatrix.setValues(suppArray);
    }

    /**
     * Copies into the existing matrices, so both fields must already be set; after the no-argument
     * constructor they are null.
     */
    public void set(Matrix baseMatrix, Matrix suppMatrix) {
        this.baseMatrix.set(baseMatrix);
        this.suppMatrix.set(suppMatrix);
    }
}
