/*
 * Defines the operations HighlightView forwards for the crop highlight overlay: drawing, hit
 * testing, drag handling, flip and rotation queries, display info, preview mode and setup.
 * HighlightView picks the shape or normal implementation in its own setup and then calls this
 * interface's setup with the same arguments except the shape flag. Implementations hold the crop
 * and image rectangles that HighlightView reads back.
 */
package com.welsatra.camera.open.crop.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welsatra.camera.open.crop.model.ShapeCropDisplayInfo;
import com.welsatra.camera.open.crop.model.ShapeCropPathItem;

public abstract interface HighlightStrategy {
    public abstract void draw(Canvas canvas, final Rect viewDrawingRect);

    public abstract HighlightView.ModifyMode getMode();

    public abstract void setMode(HighlightView.ModifyMode mode, boolean isNotify);

    public abstract int getHit(float x, float y);

    /**
     * The return value decides whether HighlightView invalidates its host view, so true must mean
     * the overlay changed.
     */
    public abstract boolean handleMotion(int edge, float dx, float dy, float minimapWidth,
                                         float minimapHeight);

    public abstract void initDrawMatrix();

    public abstract void clearCompensation();

    public abstract boolean isHorizontalFlip();

    public abstract boolean isVerticalFlip();

    public abstract void initFlipFlag();

    public abstract void setMainMatrix(Matrix mainMatrix);

    public abstract boolean contains(float x, float y);

    public abstract float getRotateDegrees();

    /**
     * HighlightView copies this rectangle before widening zero-size sides, so implementations can
     * return their live rectangle.
     */
    public abstract RectF getCropRect();

    public abstract RectF getImageRect();

    public abstract void setDisplayInfo(ShapeCropDisplayInfo displayInfo);

    public abstract ShapeCropDisplayInfo getDisplayInfo(final Matrix currentImageViewMatrix
            , final Matrix drawMatrix);

    public abstract boolean isPreviewMode();

    public abstract void startPreviewMode();

    public abstract void endPreviewMode();

    public abstract void invalidate();

    public abstract void setup(Matrix imageMatrix, Rect imageRect, RectF cropRect
            , int outWidth, int outHeight
            , boolean maintainAspectRatio, float afterAspect);

    public abstract boolean isAvailable();

    public abstract void setPathItem(ShapeCropPathItem pathItem);
}
