/*
 * Keeps the left eye, right eye, mouth and chin rects in image coordinates, and shows them as
 * draggable stamps through BeautyStampController. show hands the rects and the image-to-view
 * matrix to the controller and stores the inverse matrix. hide(true) and getFaceArea use that
 * inverse to read the moved stamps back into image coordinates, so show must come before either of
 * them. getFaceArea then passes copies of the rects to CosmeticFilterHelper.setFaceRegion.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.stamp.BeautyStampController;
import com.nhn.android.common.image.filter.CosmeticFilter;

import jp.naver.android.commons.lang.LogObject;

public class FaceAreaStampManager {
    static final LogObject LOG = BeautyCtrlImpl.LOG;

    /**
     * Empty rects mean no face area is known yet, so show builds default positions.
     */
    private RectF leftEye = new RectF();
    private RectF rightEye = new RectF();
    private RectF mouth = new RectF();
    private RectF chin = new RectF();

    private final BeautyStampController beautyStampController;
    private Point tempPoint = new Point();
    private final Drawable leftEyeDrawable;
    private final Drawable rightEyeDrawable;
    private final Drawable mouthDrawable;
    private final Drawable chinDrawable;

    private final int defaultEyeWidth;
    private final int defaultEyeHeight;
    private final int defaultMouthWidth;
    private final int defaultMouthHeight;

    /**
     * Set by show and cleared by hide. While it is true, reset does nothing.
     */
    boolean isShowing = false;
    /**
     * Inverse of the matrix given to show. It maps stamp positions back into image space.
     */
    private Matrix currentInvertedImageMatrix;

    public FaceAreaStampManager(Context context, BeautyStampController beautyStampController) {
        this.beautyStampController = beautyStampController;
        leftEyeDrawable = getProperDrawable(context, R.drawable.beauty_keypoint_eye);
        rightEyeDrawable = getProperDrawable(context, R.drawable.beauty_keypoint_eye);
        mouthDrawable = getProperDrawable(context, R.drawable.beauty_keypoint_mouth);
        chinDrawable = getProperDrawable(context, R.drawable.beauty_keypoint_chin);

        defaultEyeWidth = context.getResources().getDimensionPixelSize(R.dimen.beauty_default_eye_width);
        defaultEyeHeight = context.getResources().getDimensionPixelSize(R.dimen.beauty_default_eye_height);
        defaultMouthWidth = context.getResources().getDimensionPixelSize(R.dimen.beauty_default_mouth_width);
        defaultMouthHeight = context.getResources().getDimensionPixelSize(R.dimen.beauty_default_mouth_height);
    }

    /**
     * NinePatchDrawable is wrapped in NinePatchScaleDrawable. Other drawables are used as they
     * are.
     */
    private static Drawable getProperDrawable(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);

        if (drawable instanceof NinePatchDrawable) {
            return new NinePatchScaleDrawable((NinePatchDrawable) drawable);
        }
        return drawable;
    }

    /**
     * Places parts around the image centre, with offsets scaled by the shorter side. For a
     * 1000×800 image: base 800, eye gap 32, eye offset 104, mouth offset 128 and chin offset 280
     * from centre (500,400). The left eye's right edge is at 468 and its bottom at 296, the mouth
     * top is at 528 and the chin top is at 680. Eye and mouth sizes come from dimension resources,
     * and the chin size comes from the drawable's intrinsic size.
     */
    private void createDefaultFaceRect(int imageWidth, int imageHeight) {
        final float baseSize = Math.min(imageWidth, imageHeight);

        final int betweenEyeDistance = (int) (baseSize * 0.04f);
        final int eyeHeight = (int) (baseSize * 0.13f);
        final int eyeWidth = defaultEyeWidth;
        final int eyeSize = defaultEyeHeight;
        final int mouthHeight = (int) (baseSize * 0.16f);
        final int mouthWidth = defaultMouthWidth;
        final int mouthSize = defaultMouthHeight;

        final int imageCenterWidth = imageWidth / 2;
        final int imageCenterHeight = imageHeight / 2;
        final int chinHeightOffset = (int) (baseSize * 0.35f);
        final int chinImageWidth = chinDrawable.getIntrinsicWidth();
        final int chinImageHeight = chinDrawable.getIntrinsicHeight();

        leftEye.set(
                imageCenterWidth - betweenEyeDistance - eyeWidth,
                imageCenterHeight - eyeHeight - eyeSize,
                imageCenterWidth - betweenEyeDistance,
                imageCenterHeight - eyeHeight
        );

        rightEye.set(
                imageCenterWidth + betweenEyeDistance,
                imageCenterHeight - eyeHeight - eyeSize,
                imageCenterWidth + betweenEyeDistance + eyeWidth,
                imageCenterHeight - eyeHeight
        );


        mouth.set(
                imageCenterWidth - (mouthWidth / 2),
                imageCenterHeight + mouthHeight,
                imageCenterWidth + (mouthWidth / 2),
                imageCenterHeight + mouthHeight + mouthSize
        );

        chin.set(
                imageCenterWidth - (chinImageWidth / 2),
                imageCenterHeight + chinHeightOffset,
                imageCenterWidth + (chinImageWidth / 2),
                imageCenterHeight + chinHeightOffset + chinImageHeight
        );
    }

    boolean isShowing() {
        return isShowing;
    }

    public void show(Matrix matrix, int imageWidth, int imageHeight) {
        // Only the left eye is checked. All four rects are filled together, both here and by
        // setFaceArea.
        if (leftEye.isEmpty()) {
            createDefaultFaceRect(imageWidth, imageHeight);
        }
        beautyStampController.addBeautyStamp(leftEye, rightEye, mouth, chin, leftEyeDrawable, rightEyeDrawable,
                mouthDrawable, chinDrawable, matrix);
        currentInvertedImageMatrix = new Matrix();
        // The inverse is taken at show time, so later changes to the image matrix are not
        // reflected when stamps are read back.
        matrix.invert(currentInvertedImageMatrix);
        isShowing = true;
    }

    /**
     * With true, the dragged stamp positions replace the stored rects before the stamps are
     * removed.
     */
    public void hide(boolean updateFaceRegion) {
        if (updateFaceRegion) {
            updateFaceAreaFromStamp(currentInvertedImageMatrix);
        }
        beautyStampController.removeBeautyStamp();
        isShowing = false;
    }

    /**
     * New rect objects replace the old ones, so rects already handed out are not cleared.
     */
    public void reset() {
        if (isShowing) {
            return;
        }
        tempPoint = new Point();
        leftEye = new RectF();
        rightEye = new RectF();
        mouth = new RectF();
        chin = new RectF();
    }

    private void updateFaceAreaFromStamp(Matrix matrix) {
        // Indices 0 to 3 match the order in which show passed left eye, right eye, mouth and chin.
        leftEye = beautyStampController.getBeautyStampRectF(matrix, 0);
        rightEye = beautyStampController.getBeautyStampRectF(matrix, 1);
        mouth = beautyStampController.getBeautyStampRectF(matrix, 2);
        chin = beautyStampController.getBeautyStampRectF(matrix, 3);
    }

    public boolean isInFocusStamp(float x, float y) {
        // Coordinates are truncated to ints before the hit test.
        tempPoint.set((int) x, (int) y);
        return beautyStampController.isInFocusStamp(tempPoint);
    }

    /**
     * Copies values into the existing rects, so an empty region here makes show fall back to
     * defaults.
     */
    public void setFaceArea(CosmeticFilter.FaceRegion region) {
        leftEye.set(region.leftEye);
        rightEye.set(region.rightEye);
        mouth.set(region.mouth);
        chin.set(region.chin);
    }

    public void getFaceArea(CosmeticFilterHelper helper) {
        // Reads the live stamp positions, which needs show to have set the inverse matrix, and
        // then hands copies to the helper. This resets the helper's angle so the new region is
        // pushed on the next process call.
        updateFaceAreaFromStamp(currentInvertedImageMatrix);
        helper.setFaceRegion(new RectF(leftEye), new RectF(rightEye), new RectF(mouth),
                new RectF(chin));
    }
}
