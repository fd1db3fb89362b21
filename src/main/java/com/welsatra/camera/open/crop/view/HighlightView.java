/*
 * Wraps the crop highlight overlay of a host view and forwards nearly every call to a strategy
 * chosen in setup, shape-based or normal. After any state change it invalidates the host view so
 * the overlay is redrawn. Only isAvailable tolerates a missing strategy, so setup must run before
 * any other method. The host is switched to a software layer in the constructor.
 */
package com.welsatra.camera.open.crop.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.welsatra.camera.open.crop.model.ShapeCropDisplayInfo;
import com.welsatra.camera.open.crop.model.ShapeCropPathItem;
import com.welsatra.common.android.utils.helper.ViewHelper;

public class HighlightView {

    public static final float BUTTON_TOUCH_HYSTERESIS = 50.0F;

    /**
     * The move and grow codes below are distinct powers of two, so they can be combined and tested
     * bitwise; the corner codes take their own bits rather than OR-ing two edges.
     */
    public static final int GROW_NONE = 1;

    public static final int GROW_LEFT_EDGE = 1 << 1;

    public static final int GROW_RIGHT_EDGE = 1 << 3;

    public static final int GROW_TOP_EDGE = 1 << 2;

    public static final int GROW_BOTTOM_EDGE = 1 << 4;

    public static final int MOVE = 1 << 5;

    public static final int GROW_AND_ROTATE = 1 << 6;

    public static final int GROW_LEFT_TOP_EDGE = 1 << 7;

    public static final int GROW_RIGHT_TOP_EDGE = 1 << 8;

    public static final int GROW_RIGHT_BOTTOM_EDGE = 1 << 10;

    public static final int GROW_LEFT_BOTTOM_EDGE = 1 << 9;

    View context;

    enum ModifyMode {
        None, Move, Grow, GrowLeft, GrowTop, GrowRight, GrowBottom, GrowAndRotate;

        /**
         * True for every grow variant and GrowAndRotate, false for None and Move.
         */
        public boolean isGrowMode() {
            return this == Grow || this == GrowLeft || this == GrowTop
                    || this == GrowRight || this == GrowBottom
                    || this == GrowAndRotate;
        }
    }

    private HighlightStrategy highlightStrategy;

    public HighlightView(View ctx) {
        ViewHelper.setLayerTypeToSoftware(ctx);
        this.context = ctx;
    }

    protected void draw(Canvas canvas) {
        // The host's drawing rectangle is fetched on every draw, so scrolling or resizing is
        // picked up without extra calls.
        Rect rect = new Rect();
        context.getDrawingRect(rect);

        highlightStrategy.draw(canvas, rect);
    }

    public ModifyMode getMode() {
        return highlightStrategy.getMode();
    }

    public void setMode(ModifyMode mode, boolean isNotify) {
        highlightStrategy.setMode(mode, isNotify);
        context.invalidate();
    }

    public int getHit(float x, float y) {
        return highlightStrategy.getHit(x, y);
    }

    void handleMotion(int edge, float dx, float dy, float minimapWidth, float minimapHeight) {
        // Only a positive dy larger than the host height is dropped; for a 1000 px tall view, dy
        // 1200 is ignored while dy -1200 is still passed on.
        if (dy > context.getHeight()) {
            return;
        }

        boolean isRedraw = highlightStrategy.handleMotion(edge, dx, dy, minimapWidth, minimapHeight);
        if (isRedraw) {
            context.invalidate();
        }
    }

    public void initDrawMatrix() {
        highlightStrategy.initDrawMatrix();
    }

    public void clearCompensation() {
        highlightStrategy.clearCompensation();
    }

    public boolean isHorizontalFlip() {
        return highlightStrategy.isHorizontalFlip();
    }

    public boolean isVerticalFlip() {
        return highlightStrategy.isVerticalFlip();
    }

    public void initFlipFlag() {
        highlightStrategy.initFlipFlag();
    }

    public void setMainMatrix(Matrix matrix) {
        highlightStrategy.setMainMatrix(matrix);
    }

    public boolean contains(float x, float y) {
        return highlightStrategy.contains(x, y);
    }

    public float getRotateDegrees() {
        return highlightStrategy.getRotateDegrees();
    }

    /**
     * Returns a copy, widening any zero-size side by 1 on each side so callers never get an empty
     * rectangle; for example, left and right both 50 become 49 and 51.
     */
    public RectF getCropRect() {
        RectF rect = highlightStrategy.getCropRect();
        RectF cropRect = new RectF(rect);

        if (cropRect.width() == 0) {
            cropRect.left -= 1.0f;
            cropRect.right += 1.0f;
        }

        if (cropRect.height() == 0) {
            cropRect.top -= 1.0f;
            cropRect.bottom += 1.0f;
        }
        return cropRect;
    }

    /**
     * Compares only absolute widths and heights with exact float equality, so a crop the same size
     * as the image but offset counts as uncropped. A 100x80 crop of a 100x100 image gives true.
     */
    public boolean isImageCropped() {
        RectF rect = highlightStrategy.getCropRect();
        RectF imageRect = highlightStrategy.getImageRect();

        float w = Math.abs(rect.right - rect.left);
        float h = Math.abs(rect.bottom - rect.top);

        float iw = Math.abs(imageRect.right - imageRect.left);
        float ih = Math.abs(imageRect.bottom - imageRect.top);

        return (w != iw | h != ih);

    }

    public void setDisplayInfo(ShapeCropDisplayInfo displayInfo) {
        highlightStrategy.setDisplayInfo(displayInfo);
        context.invalidate();
    }

    public ShapeCropDisplayInfo getDisplayInfo(final Matrix currentImageViewMatrix, final Matrix drawMatrix) {
        return highlightStrategy.getDisplayInfo(currentImageViewMatrix, drawMatrix);
    }

    public boolean isPreviewMode() {
        return highlightStrategy.isPreviewMode();
    }

    public void startPreviewMode() {
        highlightStrategy.startPreviewMode();

        context.invalidate();
    }

    public void endPreviewMode() {
        highlightStrategy.endPreviewMode();

        context.invalidate();
    }

    public void invalidate() {
        highlightStrategy.invalidate();
    }

    public void setup(Matrix imageMatrix, Rect imageRect, RectF cropRect, int outWidth, int outHeight
            , boolean isShape, boolean maintainAspectRatio, float afterAspect) {
        // A strategy is created on the first call or when the shape flag no longer matches its
        // type; otherwise the existing one is reused with its state, and setup then runs on it in
        // every case.
        if (highlightStrategy == null) {
            if (isShape) {
                highlightStrategy = new HighlightShapeStrategy(context.getContext());
            } else {
                highlightStrategy = new HighlightNormalStrategy(context.getContext());
            }
        } else {
            if (isShape) {
                if (!(highlightStrategy instanceof HighlightShapeStrategy)) {
                    highlightStrategy = new HighlightShapeStrategy(context.getContext());
                }
            } else {
                if (!(highlightStrategy instanceof HighlightNormalStrategy)) {
                    highlightStrategy = new HighlightNormalStrategy(context.getContext());
                }
            }
        }
        highlightStrategy.setup(imageMatrix, imageRect, cropRect, outWidth, outHeight, maintainAspectRatio, afterAspect);
    }

    /**
     * False before setup has created a strategy; afterwards the strategy decides.
     */
    public boolean isAvailable() {
        if (highlightStrategy == null) {
            return false;
        }
        return highlightStrategy.isAvailable();
    }

    public void setShapePathItem(ShapeCropPathItem shapePathItem) {
        highlightStrategy.setPathItem(shapePathItem);
        context.invalidate();
    }
}
