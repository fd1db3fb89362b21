/*
 * Computes the scales and matrices a CropView needs to fit or fill its image against the crop
 * rectangle. It reads the view's imageRect, cropRect, viewRect, size and padding through the held
 * reference. getFillScale and updateFitFillAnimationMatrix map imageRect through the caller's
 * matrix and compare it with cropRect. When the rotation is not a multiple of 90 degrees, both use
 * getScaleForRotatedFill, which measures image edges against crop corners and writes the chosen
 * points into the view's p1–p4 fields. The other methods build padding-based zoom matrices, test
 * whether a drag keeps the image overlapping the crop area, and compute an enlarged page rect.
 */
package com.welsatra.camera.open.common.widget.crop;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.welsatra.camera.open.common.widget.crop.utils.CropUtils;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class CropViewMatrixHelper {

    private final CropView cropView;

    public CropViewMatrixHelper(CropView cropView) {
        this.cropView = cropView;
    }

    /**
     * Recentres a copy of the matrix on the view centre, then tests the image's top edge and right
     * edge, each against a crop corner picked from the rotation and isLeft, and returns the larger
     * of the two edge-to-corner scales.
     */
    private float getScaleForRotatedFill(final Matrix matrix, boolean isLeft) {

        Matrix calMatrix = new Matrix();
        calMatrix.preConcat(matrix);

        RectF imageRect = new RectF();
        calMatrix.mapRect(imageRect, cropView.getImageRect());

        // Integer division: an odd width such as 1081 gives a centre x of 540.
        PointF imageCenter = new PointF(cropView.getWidth() / 2, cropView.getHeight() / 2);
        calMatrix.postTranslate(imageCenter.x - imageRect.centerX(), imageCenter.y - imageRect.centerY());

        RectF imageRectCopy = new RectF();
        imageRectCopy.set(cropView.imageRect);

        PointF imageLT = new PointF(imageRectCopy.left, imageRectCopy.top);
        PointF imageRT = new PointF(imageRectCopy.right, imageRectCopy.top);
        PointF imageRB = new PointF(imageRectCopy.right, imageRectCopy.bottom);
        PointF imageLB = new PointF(imageRectCopy.left, imageRectCopy.bottom);

        // The corners of the unmapped imageRect are passed with calMatrix to CropUtils.points; the
        // crop corners below are taken from cropRect as is.
        CropUtils.points(calMatrix, imageLT, imageRT);
        CropUtils.points(calMatrix, imageRB, imageLB);

        PointF[] imagePoint = {
                imageLT, imageRT, imageRB, imageLB
        };

        RectF cropRectCopy = cropView.getCropRect();

        PointF cropLT = new PointF(cropRectCopy.left, cropRectCopy.top);
        PointF cropRT = new PointF(cropRectCopy.right, cropRectCopy.top);
        PointF cropRB = new PointF(cropRectCopy.right, cropRectCopy.bottom);
        PointF cropLB = new PointF(cropRectCopy.left, cropRectCopy.bottom);

        // Both corner arrays use the order 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom,
        // and getCropPointIndex returns an index into this order.
        PointF[] cropPoint = {
                cropLT, cropRT, cropRB, cropLB
        };

        PointF point1 = imagePoint[0];
        PointF point2 = imagePoint[1];

        float degree = CropUtils.getDegree(calMatrix);

        int index1 = getCropPointIndex(isLeft, degree);

        PointF point3 = cropPoint[index1];

        float scale1 = getScale(imageCenter, point1, point2, point3, index1);

        cropView.p1 = point1;
        cropView.p2 = point2;
        cropView.p3 = imageCenter;
        cropView.p4 = point3;

        PointF point1_1 = imagePoint[1];
        PointF point2_1 = imagePoint[2];

        // neighbouring crop corner for the next image edge
        int index2 = getCropPointIndex(isLeft, degree);
        // Right steps forward and left steps back, wrapping around: left with index 0 becomes 3,
        // and right with index 3 becomes 0.
        if (!isLeft) {
            index2 = (index2 + 1) % 4;
        } else {
            index2 = index2 - 1;
            if (index2 < 0) {
                index2 = 3;
            }
        }

        PointF point3_1 = cropPoint[index2];

        float scale2 = getScale(imageCenter, point1_1, point2_1, point3_1, index2);

        // p1–p4 keep the edge that needs the larger scale; on a tie the top edge stays.
        if (scale1 < scale2) {
            cropView.p1 = point1_1;
            cropView.p2 = point2_1;
            cropView.p3 = imageCenter;
            cropView.p4 = point3_1;
        }

        return Math.max(scale1, scale2);
    }

    /**
     * Returns the same index as getCropPointIndex for every isLeft and degree.
     */
    private int getCropPointIndex2(boolean isLeft, float degree) {
        int index;
        if (isLeft) {
            if (degree < -90) {
                index = 1;
            } else if (degree < 0) {
                index = 2;
            } else if (degree < 90) {
                index = 3;
            } else {
                index = 0;
            }
        } else {
            if (degree < -90) {
                index = 2;
            } else if (degree < 0) {
                index = 1;
            } else if (degree < 90) {
                index = 0;
            } else {
                index = 3;
            }
        }
        return index;
    }

    /**
     * Splits the rotation at -90, 0 and 90 degrees. For example, isLeft at 30 degrees gives 3
     * (left-bottom), and not isLeft at -45 gives 1 (right-top).
     */
    private int getCropPointIndex(boolean isLeft, float degree) {
        int index;
        if (isLeft) {
            if (degree < -90) {
                index = 1;
            } else if (degree < 0) {
                index = 2;
            } else if (degree < 90) {
                index = 3;
            } else {
                index = 0;
            }
        } else {
            if (degree < -90) {
                index = 2;
            } else if (degree < 0) {
                index = 1;
            } else if (degree < 90) {
                index = 0;
            } else {
                index = 3;
            }
        }
        return index;
    }

    /**
     * w1 is the rounded distance from the centre point1 to the edge point2–point3, and w2 is the
     * rounded distance from the crop corner point4 to that edge. w2 is made negative unless
     * isOverCropPoint reports the corner is over, and that result is flipped for corners 2 and 3.
     * Example: w1 = 100 and w2 = 20 give 1.2, or 0.8 with the sign flipped.
     */
    private float getScale(PointF point1, PointF point2, PointF point3, PointF point4, int index) {
        final float w1 = Math.round(CropUtils.pointToLineDistance(point2, point3, point1));
        float w2 =  Math.round(CropUtils.pointToLineDistance(point2, point3, point4));
        boolean overCropPoint = CropUtils.isOverCropPoint(point2, point3, point4);

        if (index > 1) {
            overCropPoint = !overCropPoint;
        }
        if (!overCropPoint) {
            w2 = -w2;
        }
        return (w1+w2)/w1;
    }

    /**
     * Without rotation this returns a cover scale: the width ratio when the image is relatively
     * taller than the crop box, else the height ratio. For example, an image of 100×200 over a
     * crop of 100×100 gives 1.0, where the height ratio of 0.5 would leave gaps at the sides.
     */
    public float getFillScale(final Matrix matrix, boolean isLeft) {
        RectF imageRect = new RectF();
        matrix.mapRect(imageRect, cropView.imageRect);

        RectF cropRectCopy = cropView.cropRect;
        float heightRatio = cropRectCopy.height() / imageRect.height();
        float widthRatio = cropRectCopy.width() / imageRect.width();

        boolean isPortrait = imageRect.height() / imageRect.width()
                >
                cropRectCopy.height() / cropRectCopy.width();
        // For a rotated image, ratios of the mapped bounding rect do not guarantee cover, so the
        // corner-based calculation is used.
        boolean rotated = CropUtils.getDegree(matrix) % 90 != 0;
        if (rotated) {
            return getScaleForRotatedFill(matrix, isLeft);
        }
        return isPortrait ? widthRatio : heightRatio;
    }

    /**
     * 填充动画 宽或高填充满
     */
    public float updateFitFillAnimationMatrix(final Matrix matrix, float animatedValue, boolean isFillAnim) {
        RectF imageRect = new RectF();
        matrix.mapRect(imageRect, cropView.imageRect);

        RectF cropRectCopy = cropView.cropRect;

        float heightRatio = cropRectCopy.height() / imageRect.height();
        float widthRatio = cropRectCopy.width() / imageRect.width();

        boolean isPortrait = imageRect.height() / imageRect.width()
                >
                cropRectCopy.height() / cropRectCopy.width();

        float fillScale;
        boolean rotated = CropUtils.getDegree(matrix) % 90 != 0;
        // FIT swaps the ratios so the whole image fits inside cropRect. Otherwise the choice
        // matches getFillScale, with isFillAnim used as isLeft.
        if (cropView.autoScale == AutoScale.FIT) {
            fillScale = isPortrait ? heightRatio : widthRatio;
        } else if (rotated) {
            fillScale = getScaleForRotatedFill(matrix, isFillAnim);
        } else {
            fillScale = isPortrait ? widthRatio : heightRatio;
        }

        // The scale runs from 1 at animatedValue 0 to fillScale at 1, in either direction. For
        // example, fillScale 0.5 at animatedValue 0.5 gives 0.5 + 0.5 × 0.5 = 0.75, then 0.751
        // after the 0.001 bump.
        float min = Math.min(1, fillScale);
        float max = Math.max(1, fillScale);

        float scaleInc = max - min;

        double add;
        if (1 > fillScale) {
            add = min + scaleInc * (1 - animatedValue);
        } else {
            add = min + scaleInc * animatedValue;
        }
        add += 0.001d;

        final float scale = (float) add;

        float xDiff = cropRectCopy.centerX() - imageRect.centerX();
        float yDiff = cropRectCopy.centerY() - imageRect.centerY();

        // The image centre moves toward the crop centre in proportion to animatedValue. At 1 it is
        // aligned with the crop centre, and the scale pivot is the crop centre too.
        float xTransition = xDiff * animatedValue;
        float yTransition = yDiff * animatedValue;

        matrix.postTranslate(xTransition, yTransition);

        float hostScaleX = cropRectCopy.centerX() + (xDiff - xTransition);
        float hostScaleY = cropRectCopy.centerY() + (yDiff - yTransition);

        matrix.postScale(scale, scale, hostScaleX, hostScaleY);

        return scale;
    }

    /**
     * Moves from's top-left corner to the origin, then enlarges by (size + 2 × paddingTop) / size
     * along the side where from is relatively larger than viewRect. For example, height 500 with
     * padding 20 gives 1.08.
     */
    public Matrix getPureTransMatrix(RectF from) {


        final Matrix matrix = new Matrix();

        RectF imageRectCopy = new RectF();
        imageRectCopy.set(from);
        RectF pageRectCopy = new RectF();
        pageRectCopy.set(cropView.viewRect);

        float padding = cropView.getPaddingTop();
        float scaleWidth = pageRectCopy.width();
        float scaleHeight = pageRectCopy.height();
        boolean isImagePortrait = imageRectCopy.height() / imageRectCopy.width() > scaleHeight / scaleWidth;
        float scaleToPx;
        if (isImagePortrait) {
            scaleToPx = (imageRectCopy.height() + padding * 2) / imageRectCopy.height();
        } else {
            scaleToPx = (imageRectCopy.width() + padding * 2) / imageRectCopy.width();
        }

        matrix.postTranslate(-imageRectCopy.left, -imageRectCopy.top);

        matrix.postScale(scaleToPx, scaleToPx);

        return matrix;
    }

    /**
     * Shrinks about the view centre by size / (size + 2 × 15dp), with the side chosen from
     * cropRect as above. For example, a crop height of 600 with 30 px of padding gives 600 / 660 ≈
     * 0.909.
     */
    public void updateStampScaleMatrix(Matrix matrix) {

        RectF cropRectCopy = new RectF();
        cropRectCopy.set(cropView.cropRect);
        RectF pageRectCopy = new RectF();
        pageRectCopy.set(cropView.viewRect);

        float padding = GraphicUtils.dipsToPixels(15.0F);
        float scaleWidth = pageRectCopy.width();
        float scaleHeight = pageRectCopy.height();
        boolean isImagePortrait = cropRectCopy.height() / cropRectCopy.width() > scaleHeight / scaleWidth;
        float scaleToPx;
        if (isImagePortrait) {
            scaleToPx = (cropRectCopy.height() + padding * 2) / cropRectCopy.height();
        } else {
            scaleToPx = (cropRectCopy.width() + padding * 2) / cropRectCopy.width();
        }
        scaleToPx = 1f / scaleToPx;
        matrix.postScale(scaleToPx, scaleToPx, pageRectCopy.centerX(), pageRectCopy.centerY());
    }

    /**
     * Returns false only when the moved image would lie fully to one side of cropRect. Touching
     * edges, such as right + dx equal to cropRect.left, still count as overlap.
     */
    public boolean canMove(Matrix matrix, float dx, float dy) {

        RectF imageRect = new RectF();
        matrix.mapRect(imageRect, cropView.imageRect);

        if (imageRect.right + dx < cropView.cropRect.left) {
            return false;
        }
        if (imageRect.left + dx > cropView.cropRect.right) {
            return false;
        }
        if (imageRect.bottom + dy < cropView.cropRect.top) {
            return false;
        }
        if (imageRect.top + dy > cropView.cropRect.bottom) {
            return false;
        }
        return true;
    }

    /**
     * 按页面比例放大显示区域，并与页面保持边距
     * @param pageRectF 页面可显示Rect
     * @param currentPageSize 页面背景宽高
     */
    public static RectF getNoneCropModeRect(RectF pageRectF, Size currentPageSize) {
        // Grows a copy of pageRectF about its centre so the chosen side gains two paddings; the
        // other side grows by the same factor. For example, a height of 1000 with 45 px padding
        // scales by 1.09 to 1090. The result is then rounded by CropUtils.roundRect.
        RectF zoomScaleRectF = new RectF();
        zoomScaleRectF.set(pageRectF);
        float padding = GraphicUtils.dipsToPixels(15.0F);

        boolean isImagePortrait = zoomScaleRectF.height() / zoomScaleRectF.width() > (float)currentPageSize.height / currentPageSize.width;
        float scaleToPx;
        if (isImagePortrait) {
            scaleToPx = (zoomScaleRectF.height() + padding * 2) / zoomScaleRectF.height();
        } else {
            scaleToPx = (zoomScaleRectF.width() + padding * 2) / zoomScaleRectF.width();
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleToPx, scaleToPx, pageRectF.centerX(), pageRectF.centerY());
        matrix.mapRect(zoomScaleRectF);
        CropUtils.roundRect(zoomScaleRectF, zoomScaleRectF);
        return zoomScaleRectF;
    }
}
