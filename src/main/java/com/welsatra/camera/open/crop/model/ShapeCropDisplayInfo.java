/*
 * Extends the base and supplementary matrix pair with main and draw matrices, a crop rectangle, an
 * absolute rotation angle and flip flags, all copied on construction. build is the reverse of
 * CropDisplayInfoSaveInstance's full constructor: it turns each nine-value array back into a
 * Matrix.
 */
package com.welsatra.camera.open.crop.model;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ShapeCropDisplayInfo extends CropDisplayInfo {
    public Matrix mainMatrix;
    public Matrix drawMatrix;
    public RectF cropRect;
    public float absRotateAngle = 0f;
    public boolean isHorizontalFlip = false;
    public boolean isVerticalFlip = false;

    public ShapeCropDisplayInfo(Matrix source, Matrix matrix, Matrix mainMatrix, Matrix drawMatrix, RectF cropRect,
                                float absRotateAngle, boolean isHorizontalFlip, boolean isVerticalFlip) {
        // The no-argument super constructor leaves base and supp null, so they are assigned here
        // as copies.
        super();
        this.baseMatrix = new Matrix(source);
        this.suppMatrix = new Matrix(matrix);

        this.mainMatrix = new Matrix(mainMatrix);
        // A null draw matrix becomes a new Matrix; the other matrices are copied directly.
        this.drawMatrix = (drawMatrix == null) ? new Matrix() : new Matrix(drawMatrix);
        this.cropRect = new RectF(cropRect);

        this.absRotateAngle = absRotateAngle;
        this.isHorizontalFlip = isHorizontalFlip;
        this.isVerticalFlip = isVerticalFlip;
    }

    /**
     * Each array goes through Matrix.setValues, so each needs nine entries. The temporary matrices
     * and the rect are copied again by the constructor.
     */
    public static ShapeCropDisplayInfo build(CropDisplayInfoSaveInstance source) {
        Matrix tempSource = new Matrix();
        tempSource.setValues(source.viewBaseMatrixValues);

        Matrix tempMatrix = new Matrix();
        tempMatrix.setValues(source.viewSuppMatrixValues);

        Matrix tempMainMatrix = new Matrix();
        tempMainMatrix.setValues(source.mainMatrixValues);

        Matrix tempDrawMatrix = new Matrix();
        tempDrawMatrix.setValues(source.drawMatrixValues);

        return new ShapeCropDisplayInfo(tempSource, tempMatrix, tempMainMatrix, tempDrawMatrix,
                source.cropRect, source.absRotateAngle, source.isHorizontalFlip, source.isVerticalFlip);
    }
}
