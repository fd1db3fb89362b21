/*
 * Works with two rectangles in view coordinates. cropRect is the square at the top-left; drawRect
 * is where the bitmap is drawn. fit centres drawRect on the square at a given scale, drags offset
 * it, and pinches scale it about the gesture focus between the reduce and extend bounds. When the
 * finger lifts, settle pulls it back into place and reports the mode through OnCropViewListener.
 * onDraw fills the square with the background colour, draws the bitmap into drawRect and dims the
 * area below the square. Callers read copies of both rectangles and the colour.
 */
package com.welsatra.camera.open.share.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welsatra.camera.open.share.activity.InstagramCropActivity.ScaleMode;

/**
 * Shows the image under a square crop area as wide as the view, at its top. The image can be
 * fitted to cover the square (EXTEND) or to lie whole inside it on the background colour
 * (REDUCE), dragged and pinched; a tap is reported as a click.
 */
public class InstagramCropView extends View {

    public interface OnCropViewListener {
        void onScaleFitChanged(ScaleMode scaleMode);
    }

    /**
     * A pinch can enlarge the image to 4 times the cover scale, and scaleBy never lets it shrink
     * below the scale at which the whole image fits inside the square.
     */
    private static final float MAX_SCALE_OF_EXTEND = 4f;
    /**
     * Semi-transparent black is drawn over the area below the square.
     */
    private static final int OUTSIDE_DIM_COLOR = 0x99000000;

    private final RectF cropRect = new RectF();
    private final RectF drawRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private int backgroundColor = Color.WHITE;
    private OnCropViewListener listener;
    /**
     * lastMode is the mode onSizeChanged refits to. It starts as EXTEND, which is also how
     * setBitmap fits.
     */
    private ScaleMode lastMode = ScaleMode.EXTEND;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public InstagramCropView(Context context) {
        this(context, null);
    }

    public InstagramCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distance is the previous position minus the current one, so subtracting it moves
                // the image with the finger. For example, a finger moving 10 px right gives
                // distanceX = -10 and an offset of +10.
                drawRect.offset(-distanceX, -distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, not part of a double tap, is turned into a click for the
                // view's click listener.
                return performClick();
            }
        });
    }

    public void setOnCropViewListener(OnCropViewListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The square is recomputed from the current size before fitting. Before layout the size is
        // 0, so the square and scale are 0 and drawRect is empty; onSizeChanged refits once the
        // view has a size.
        updateCropRect();
        fit(extendScale());
    }

    public void setSelectedBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public RectF getCropRect() {
        // Copies are returned so callers cannot move the view's own rectangles.
        return new RectF(cropRect);
    }

    public RectF getDrawRect() {
        return new RectF(drawRect);
    }

    /**
     * The image covers the whole square.
     */
    public void scaleFitExtend() {
        updateCropRect();
        fit(extendScale());
        notifyMode(ScaleMode.EXTEND);
    }

    /**
     * The whole image lies inside the square.
     */
    public void scaleFitReduce() {
        updateCropRect();
        fit(reduceScale());
        notifyMode(ScaleMode.REDUCE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            updateCropRect();
            // A size change refits in lastMode and drops any pan or zoom.
            fit(lastMode == ScaleMode.EXTEND ? extendScale() : reduceScale());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap, or once disabled (as InstagramCropControler.release does), touches are
        // not consumed.
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Gestures are only settled when the finger lifts or the gesture is cancelled, so the
        // image follows freely while moving.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The background is painted first, so in REDUCE the part of the square the image leaves
        // uncovered shows the chosen colour.
        paint.setColor(backgroundColor);
        canvas.drawRect(cropRect, paint);
        canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
        paint.setColor(OUTSIDE_DIM_COLOR);
        // Only the band below the square is dimmed.
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), paint);
    }

    private void updateCropRect() {
        // The side is the smaller of width and height, and a height of 0 falls back to the width.
        // For example, 1080×1920 gives a 1080 square and 1080×0 also gives 1080.
        float side = Math.min(getWidth(), getHeight() > 0 ? getHeight() : getWidth());
        cropRect.set(0, 0, side, side);
    }

    private float extendScale() {
        // The larger ratio makes both sides reach the square. For a 1080 square and a 2000×1000
        // bitmap the ratios are 0.54 and 1.08, so extend gives 1.08 (2160×1080, covering the
        // square) and reduce gives 0.54 (1080×540, inside it).
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    private float reduceScale() {
        return Math.min(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    private void fit(float scale) {
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        // drawRect is centred on the square's centre, so at cover scale the excess spills equally
        // on both sides.
        drawRect.set(cropRect.centerX() - w / 2, cropRect.centerY() - h / 2,
                cropRect.centerX() + w / 2, cropRect.centerY() + h / 2);
        invalidate();
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        // The current scale comes from the drawn width. The new scale is clamped to the range from
        // reduceScale to 4 × extendScale. Each edge is moved by the ratio f about the focus, so
        // the point under the fingers stays put; for example, with f = 2 an edge 100 px left of
        // the focus ends 200 px left of it.
        float scale = drawRect.width() / bitmap.getWidth();
        float newScale = Math.max(reduceScale(), Math.min(scale * factor, extendScale() * MAX_SCALE_OF_EXTEND));
        float f = newScale / scale;
        drawRect.set(focusX - (focusX - drawRect.left) * f, focusY - (focusY - drawRect.top) * f,
                focusX + (drawRect.right - focusX) * f, focusY + (drawRect.bottom - focusY) * f);
        invalidate();
    }

    /**
     * After a gesture the image is put back so that along each axis it either covers the square
     * or, when smaller than it, sits centred; the mode follows whether the square is covered.
     */
    private void settle() {
        // Each axis gets its own correction, and both are applied in one offset.
        float dx = settleOffset(drawRect.left, drawRect.right, cropRect.left, cropRect.right);
        float dy = settleOffset(drawRect.top, drawRect.bottom, cropRect.top, cropRect.bottom);
        drawRect.offset(dx, dy);
        invalidate();
        float scale = drawRect.width() / bitmap.getWidth();
        // The 0.999 margin lets a scale that is at cover level apart from float rounding still
        // count as EXTEND.
        notifyMode(scale >= extendScale() * 0.999f ? ScaleMode.EXTEND : ScaleMode.REDUCE);
    }

    static float settleOffset(float start, float end, float cropStart, float cropEnd) {
        // A span shorter than the square is centred. For example, 0..500 in 0..1080 gives 540 -
        // 250 = 290. A longer span with a gap on the start side is shifted back, e.g. a start of
        // 20 gives -20; a gap on the end side is shifted forward; otherwise it stays where it is.
        if (end - start < cropEnd - cropStart) {
            return (cropStart + cropEnd) / 2 - (start + end) / 2;
        }
        if (start > cropStart) {
            return cropStart - start;
        }
        if (end < cropEnd) {
            return cropEnd - end;
        }
        return 0;
    }

    private void notifyMode(ScaleMode mode) {
        // The mode is remembered even when no listener is set, so a later refit uses it.
        lastMode = mode;
        if (listener != null) {
            listener.onScaleFitChanged(mode);
        }
    }
}
