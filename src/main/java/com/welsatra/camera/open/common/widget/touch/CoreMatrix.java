package com.welsatra.camera.open.common.widget.touch;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Holds the image transform as baseMatrix (fit-inside placement) followed by setupMatrix (user
 * zoom and pan); imageMatrix and imageRect are always recomputed from both by mixMatrix().
 */
public class CoreMatrix {

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private Matrix baseMatrix = new Matrix();
    private Matrix setupMatrix = new Matrix();
    private Matrix imageMatrix = new Matrix();
    private RectF imageRect = new RectF(0f, 0f, 0f, 0f);
    private float previousScale = 1f;

    private static final float MAX_SCALE = 2.0f;
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE_BOUNCE = 2.6f;
    private static final float MIN_SCALE_BOUNCE = 0.7f;

    public CoreMatrix() {
        initialize();
    }

    public CoreMatrix(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        initialize();
    }

    /**
     * 모든 Matrix 초기화
     */
    public void initialize() {
        baseMatrix.reset();
        setupMatrix.reset();
        imageMatrix.reset();
        // Does nothing until view and image sizes are all non-zero, so the no-argument constructor
        // leaves an identity matrix.
        setupMatrix();
    }

    /**
     * OnLayout에서 호출
     * View Size를 새롭게 셋업
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void callOnLayout(boolean changed, int left, int top, int right, int bottom) {
        if (true == changed) {
            viewWidth = right - left;
            viewHeight = bottom - top;
            setupMatrix();
        }
    }

    /**
     * setImageBitmap() 호출 후 Matrix 및 Bound 정보를 유효화 하기 위해 호출
     *
     * @param bitmap
     */
    public void callSetImageBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            this.imageWidth = 0;
            // A null bitmap zeroes the image size but leaves the previous matrices in place.
            this.imageHeight = 0;
        } else {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();
            setupMatrix();
        }
    }

    /**
     * window size, image size 와 matrix를 이용하여 setup matrix 초기화
     * onLayout(), setImageBitmap()에서 호출하여 geometry 정보를 최신 상태로 업데이트
     */
    private void setupMatrix() {
        // Any zero size would make centerInside divide by zero, so setup waits until layout and
        // bitmap are both known.
        if (0 != viewWidth
                && 0 != viewHeight
                && 0 != imageWidth
                && 0 != imageHeight) {

            baseMatrix.reset();
            centerInside(baseMatrix, viewWidth, viewHeight, imageWidth, imageHeight);
            // Reads the current zoom before resetting setupMatrix, then reapplies it around the
            // view centre; any previous pan is dropped.
            float setupScale = getExistScale();
            setupMatrix.reset();
            scale(setupScale, viewWidth / 2, viewHeight / 2);
            mixMatrix();
        }
    }

    /**
     * 현재 translate, scale matrix를 적용한 최종 matrix를 반환
     *
     * @return
     */
    public Matrix getMatrix() {
        return imageMatrix;
    }

    /**
     * bitmap에 적용된 matrix가 반영된 내부경계 정보를 반환
     * Domain : 0,0~viewWidth,viewHeight
     *
     * @return
     */
    public RectF getRect() {
        return imageRect;
    }

    /**
     * 현재 baseMatrix와 setupMatrix 혼합
     */
    private void mixMatrix() {
        imageMatrix.set(baseMatrix);
        imageMatrix.postConcat(setupMatrix);
        // imageRect is the image's bounds in view coordinates after both matrices, e.g. a 100x50
        // image scaled 2x and offset 10,20 maps to 10,20-210,120.
        imageRect.set(0f, 0f, (float) imageWidth, (float) imageHeight);
        imageMatrix.mapRect(imageRect);
    }

    /**
     * image에 translate 적용
     *
     * @param dx
     * @param dy
     */
    private void translate(float dx, float dy) {
        setupMatrix.postTranslate(dx, dy);
        mixMatrix();
    }

    /**
     * image에 scale 적용
     *
     * @param scale
     * @param pivotCenterX
     * @param pivotCenterY
     */
    private void scale(float scale, float pivotCenterX, float pivotCenterY) {
        setupMatrix.postScale(scale, scale, pivotCenterX, pivotCenterY);
        mixMatrix();
    }

    /**
     * Scale Matrix의 값에 의해 어느 빈 영역이 존재할 경우 translate를 이용하여 빈 영역을 채움
     */
    public void adjustTranslateAfterScale() {
        final float bitmapHeight = imageRect.height();
        final float bitmapWidth = imageRect.width();
        // Only left and top carry the shift; right and bottom stay 0, so width() and height() are
        // the negated shifts and are non-zero exactly when a shift is needed.
        final RectF deltaRect = new RectF();

        // A dimension smaller than the view is centred; e.g. height 400 in an 800 view needs top
        // 200.
        if (bitmapHeight < viewHeight) {
            float center = viewHeight;
            center = (center - bitmapHeight) / 2;
            deltaRect.top = center - imageRect.top;
            deltaRect.bottom = 0f;
        } else if (imageRect.top > 0) {
            deltaRect.top = -imageRect.top;
            deltaRect.bottom = 0f;
        } else if (imageRect.bottom < viewHeight) {
            deltaRect.top = viewHeight;
            deltaRect.top = deltaRect.top - imageRect.bottom;
            deltaRect.bottom = 0f;
        }

        if (bitmapWidth < viewWidth) {
            float center = viewWidth;
            center = (center - bitmapWidth) / 2;
            deltaRect.left = center - imageRect.left;
            deltaRect.right = 0f;
        } else if (imageRect.left > 0) {
            deltaRect.left = -imageRect.left;
            deltaRect.right = 0f;
        } else if (imageRect.right < viewWidth) {
            deltaRect.left = viewWidth;
            deltaRect.left = deltaRect.left - imageRect.right;
            deltaRect.right = 0f;
        }

        if (0f != deltaRect.width() || 0f != deltaRect.height()) {
            translate(deltaRect.left, deltaRect.top);
        }
    }

    /**
     * bitmap을 화면에 신뢰할 수 있는 형태로 표시하도록 matrix 구성
     *
     * @param dstMatrix
     * @param viewWidth
     * @param viewHeight
     * @param imageWidth
     * @param imageHeight
     */
    private void centerInside(Matrix dstMatrix, final int viewWidth, final int viewHeight, final int imageWidth, final int imageHeight) {
        final float scale;
        // Images that already fit are not enlarged; the min of two ones is just 1.
        if (true == (viewWidth >= imageWidth && viewHeight >= imageHeight)) {
            scale = Math.min(1.0f, 1.0f);
        } else {
            // Otherwise fit the limiting side; e.g. 2000x1000 in 1000x1000 gives 0.5, then dy =
            // (1000 - 500) / 2 = 250.
            scale = Math.min(
                    (float) viewHeight / (float) imageHeight,
                    (float) viewWidth / (float) imageWidth
            );
        }

        final float dx = (viewWidth - imageWidth * scale) / 2;
        final float dy = (viewHeight - imageHeight * scale) / 2;

        dstMatrix.postScale(scale, scale);
        dstMatrix.postTranslate(dx, dy);
    }

    /**
     * scale을 비교하여 가장 먼 min/max 반환
     *
     * @param currentScale
     * @return
     */
    public float getFarMinMaxScale(float currentScale) {
        // Equidistant scales, such as exactly 1.5, return MIN_SCALE here and MAX_SCALE from
        // getNearMinMaxScale.
        return (Math.abs(MIN_SCALE - currentScale) < Math.abs(MAX_SCALE - currentScale)) ? MAX_SCALE : MIN_SCALE;
    }

    /**
     * scale을 비교하여 가장 인접한 min/max 반환
     *
     * @param currentScale
     * @return
     */
    public float getNearMinMaxScale(float currentScale) {
        return (Math.abs(MIN_SCALE - currentScale) < Math.abs(MAX_SCALE - currentScale)) ? MIN_SCALE : MAX_SCALE;
    }

    /**
     * Bounce Scale Minimum/Maximum 값을 반환
     *
     * @param currentScale
     * @return
     */
    private float getMinMaxScaleBounce(float currentScale) {
        // Clamps to 0.7..2.6, letting a pinch overshoot the 1.0..2.0 range before it bounces back.
        return Math.min(MAX_SCALE_BOUNCE, Math.max(currentScale, MIN_SCALE_BOUNCE));
    }

    /**
     * image를 이동한 값을 반환
     *
     * @return
     */
    public PointF getExistTranslate() {
        final float[] translateValue = new float[9];
        setupMatrix.getValues(translateValue);
        return new PointF(translateValue[Matrix.MTRANS_X], translateValue[Matrix.MTRANS_Y]);
    }

    /**
     * 현재 이미지의 배율을 반환
     *
     * @return
     */
    public float getExistScale() {
        final float[] currentScaleValue = new float[9];
        setupMatrix.getValues(currentScaleValue);
        // Scale is read from MSCALE_X only; setupMatrix is only ever scaled uniformly and
        // translated.
        return currentScaleValue[Matrix.MSCALE_X];
    }

    /**
     * 현재 Matrix가 적용되었는지 확인
     *
     * @return
     */
    public boolean isScaled() {
        // Compares against imageMatrix, so a pan alone also counts as scaled.
        return (false == baseMatrix.equals(imageMatrix)) ? true : false;
    }

    /**
     * 오른쪽으로 이동시킬 수 있는 거리 반환
     *
     * @param distanceX
     * @return
     */
    public float getCanDragToRight(float distanceX) {
        int result = 0;
        if (imageRect.left < 0f) {
            final float distanceAbsX = Math.abs(distanceX);
            final float movableRect = Math.abs(0f - imageRect.left);
            // The distance allowed is the smaller of the request and the hidden part, truncated to
            // whole pixels and carrying the sign of the request.
            result = (movableRect < distanceAbsX ? (int) movableRect : (int) distanceAbsX) * (distanceX < 0f ? -1 : 1);
        }
        return result;
    }

    /**
     * 아래쪽으로 이동시킬 수 있는 거리 반환
     *
     * @param distanceY
     * @return
     */
    public float getCanDragToBottom(float distanceY) {
        int result = 0;
        if (imageRect.top < 0f) {
            final float distanceAbsY = Math.abs(distanceY);
            final float movableRect = Math.abs(0f - imageRect.top);
            result = (movableRect < distanceAbsY ? (int) movableRect : (int) distanceAbsY) * (distanceY < 0f ? -1 : 1);
        }
        return result;
    }

    /**
     * 왼쪽으로 이동시킬 수 있는 거리 반환
     *
     * @param distanceX
     * @return
     */
    public float getCanDragToLeft(float distanceX) {
        int result = 0;
        if (viewWidth < imageRect.right) {
            final float distanceAbsX = Math.abs(distanceX);
            final float movableRect = Math.abs(imageRect.right - viewWidth);
            result = (movableRect < distanceAbsX ? (int) movableRect : (int) distanceAbsX) * (distanceX < 0f ? -1 : 1);
        }
        return result;
    }

    /**
     * 위쪽으로 이동시킬 수 있는 거리 반환
     *
     * @param distanceY
     * @return
     */
    public float getCanDragToTop(float distanceY) {
        int result = 0;
        if (viewHeight < imageRect.bottom) {
            final float distanceAbsY = Math.abs(distanceY);
            final float movableRect = Math.abs(imageRect.bottom - viewHeight);
            result = (movableRect < distanceAbsY ? (int) movableRect : (int) distanceAbsY) * (distanceY < 0f ? -1 : 1);
        }
        return result;
    }

    /**
     * 이동 가능한 거리만큼 translate 적용 후 matrix 반환
     *
     * @param deltaXY
     * @return
     */
    public Matrix getTranslateMatrix(PointF deltaXY) {
        final float dx;
        // A negative dx moves the image left, which is limited by how far its right edge extends
        // past the view.
        if (0f > deltaXY.x) {
            dx = getCanDragToLeft(deltaXY.x);
        } else if (0f < deltaXY.x) {
            dx = getCanDragToRight(deltaXY.x);
        } else {
            dx = 0f;
        }

        final float dy;
        if (0f > deltaXY.y) {
            dy = getCanDragToTop(deltaXY.y);
        } else if (0f < deltaXY.y) {
            dy = getCanDragToBottom(deltaXY.y);
        } else {
            dy = 0f;
        }

        translate(dx, dy);
        return getMatrix();
    }

    /**
     * 백업 데이터 저장(핀치가 연속되는 형태를 주기 위해 필요)
     */
    public void prepareToScale() {
        // Pinch scales are relative to the start of the gesture, so the zoom at that moment is
        // stored here as the base.
        previousScale = getExistScale();
    }

    /**
     * 현재 scale 값 요청
     *
     * @param scale
     * @param pivotXY
     * @return
     */
    public Matrix getScaleMatrix(float scale, PointF pivotXY, boolean isBounce) {
        // Target absolute zoom = zoom at gesture start times gesture ratio; dividing by the
        // current zoom gives the step to post, e.g. 1.2 * 1.5 / 1.6 = 1.125.
        final float radio = previousScale * scale;
        final float scaleValue = (true == isBounce) ? getMinMaxScaleBounce(radio) : radio;
        final float existScale = getExistScale();
        final float deltaScale = scaleValue / existScale;
        scale(deltaScale, pivotXY.x, pivotXY.y);
        adjustTranslateAfterScale();
        return getMatrix();
    }

    /**
     * Scale Bounce가 필요한지 판별
     *
     * @param current_scale
     * @return
     */
    public boolean needBounce(float current_scale) {
        // True only inside the overshoot bands 0.7..1.0 and 2.0..2.6, where the release should
        // animate back to a limit.
        if (
                (MIN_SCALE_BOUNCE <= current_scale && current_scale < MIN_SCALE) ||
                        (MAX_SCALE < current_scale && current_scale <= MAX_SCALE_BOUNCE)
                ) {
            return true;
        }
        return false;
    }
}
