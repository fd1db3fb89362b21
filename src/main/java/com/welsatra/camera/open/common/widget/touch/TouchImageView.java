/*
 * Lets the user drag, pinch and tap an image. Layout, new bitmaps and touch events are routed to a
 * GestureTrigger, and the matrix it produces becomes the image matrix. The trigger reports back
 * through the listener methods here. Translate and scale callbacks set the matrix and redraw the
 * view. Animation and tap callbacks are passed on to an optional OnTouchImageListener. In this
 * class, touch events reach the trigger only through callOnTouch.
 */
package com.welsatra.camera.open.common.widget.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public final class TouchImageView extends FadeInImageView implements
        GestureTrigger.OnGestureTriggerListener
{
    /**
     * Value held by imageId until setImageId is called.
     */
    private static final int INVALID_IMAGE_ID = -1;
    private int imageId = INVALID_IMAGE_ID;
    private boolean imageLoading = false;
    private OnTouchImageListener onTouchImageListener = null;
    private GestureTrigger gestureTrigger = null;

    public interface OnTouchImageListener {
        public void beginLoadImage();
        public void endLoadImage();
        public void beginAnimation();
        public void endAnimation();
        public void onSingleTap(MotionEvent e);
        public void onDoubleTap(MotionEvent e);
    }

    public TouchImageView(Context context) {
        super(context);
        initialize();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // The matrix scale type is required for setImageMatrix to move and scale the drawn image.
        gestureTrigger = new GestureTrigger(this, this);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The trigger receives the new bounds before its matrix is read back, so the image matrix
        // follows the laid-out size.
        gestureTrigger.callOnLayout(changed, left, top, right, bottom);
        setImageMatrix(gestureTrigger.getMatrix());
    }

    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        // Runs after the superclass has taken the bitmap, then applies the trigger's matrix for
        // the new image.
        gestureTrigger.callSetImageBitmap(bitmap);
        setImageMatrix(gestureTrigger.getMatrix());
    }

    public boolean callOnTouch(MotionEvent event) {
        gestureTrigger.callOnTouch(event);
        // The non-short-circuit | queries all three states. The result is true while a drag, a
        // pinch or an animation is active.
        final boolean draggedOrPinched =
                gestureTrigger.isDragging()
                | gestureTrigger.isPinching()
                | gestureTrigger.isAnimationing();
        return draggedOrPinched;
    }

    public void setOnTouchImageListener(OnTouchImageListener listener) {
        onTouchImageListener = listener;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }

    public boolean isImageLoading() {
        return imageLoading;
    }

    public void initImageView() {
        gestureTrigger.initMatrix();
    }

    public boolean isScaled() {
        return gestureTrigger.isScaled();
    }

    public void setScaleMinimum(float scale) {
        gestureTrigger.setScaleOnDoubleTab(scale);
    }

    /**
     * The trigger builds the matrix for the given scale and focal point, and onScale applies it,
     * so a null matrix is ignored.
     */
    public void setScale(float scale, PointF focalPoint) {
        Matrix m = gestureTrigger.getScaleMatrix(scale, focalPoint);
        onScale(m);
    }

    public float getScale() {
        return gestureTrigger.getScale();
    }

    public RectF getScaledRect() {
        return gestureTrigger.getRect();
    }

    @Override
    public void onTranslate(Matrix matrix) {
        // A null matrix leaves the current image matrix and drawing unchanged.
        if (matrix != null) {
            setImageMatrix(matrix);
            invalidate();
        }
    }

    @Override
    public void onScale(Matrix matrix) {
        if (matrix != null) {
            setImageMatrix(matrix);
            invalidate();
        }
    }

    @Override
    public void onBeginAnimation() {
        // The listener is optional; callbacks are dropped while none is set.
        if (null != onTouchImageListener) {
            onTouchImageListener.beginAnimation();
        }
    }

    @Override
    public void onEndAnimation() {
        if (null != onTouchImageListener) {
            onTouchImageListener.endAnimation();
        }
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        if (null != onTouchImageListener) {
            onTouchImageListener.onSingleTap(e);
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        if (null != onTouchImageListener) {
            onTouchImageListener.onDoubleTap(e);
        }
    }
}
