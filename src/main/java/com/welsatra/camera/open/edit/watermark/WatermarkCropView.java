/*
 * Crop view that also paints the chosen watermark at the bottom right of the current image
 * rectangle, and records where it painted it for hit-testing. Watermark.ViewEx hands it the model,
 * and the model decides which preview bitmap is decoded. onDraw then sizes and places the
 * watermark through WatermarkDrawHelper, filling watermarkArea.
 */
package com.welsatra.camera.open.edit.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.common.android.utils.util.GraphicUtils;

/**
 * The view for crop and cover of watermark.
 *
 */
public class WatermarkCropView extends CropView {

    private Bitmap bitmap;
    private Bitmap prevBitmap;
    private Watermark.Model model = new Watermark.Model();
    private Paint watermarkPaint = new Paint();
    /**
     * Screen rectangle of the watermark. It is rewritten on each preview draw and read by
     * isWatermarkArea.
     */
    private RectF watermarkArea = new RectF();
    private RectF prevRect = new RectF();

    private int margin;
    private ScreenScaleUtil scaleUtil;

    private boolean isCollageMode;

    public WatermarkCropView(Context context) {
        super(context);
        init();
    }

    public WatermarkCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        watermarkPaint.setAntiAlias(true);
        margin = GraphicUtils.dipsToPixels(6.67f);
    }

    public void setScaleUtil(ScreenScaleUtil scaleUtil) {
        this.scaleUtil = scaleUtil;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isInEditMode()) {
            return;
        }
        // Nothing is painted in collage free mode, when the model is OFF, or when no bitmap was
        // decoded.
        if(isCollageMode) {
            return;
        }
        if(model.isOFF()) {
            return;
        }
        if (bitmap == null) {
            return;
        }

        // When not cropping, or before any preview exists, the watermark is scaled to the image
        // area and cached; during crop the cached bitmap is drawn at the crop-mode size.
        if(prevBitmap == null || getState() == Mode.NONE) {
            prevBitmap = WatermarkDrawHelper.drawPreview(canvas, bitmap, getImageArea(), margin, watermarkArea, true);
        } else {
            WatermarkDrawHelper.drawCropMode(canvas, prevBitmap, getImageArea(), margin);
        }

    }

    public boolean isWatermarkArea(float x, float y) {
        if(model.isOFF()) {
            return false;
        }
        RectF rect = new RectF();
        rect.set(watermarkArea);
        // While the scale util is visible, a copy of the stored rectangle is mapped through the
        // current scale matrix before the point is tested. The stored rectangle itself stays
        // unchanged.
        if(scaleUtil != null && scaleUtil.isVisible()) {
            scaleUtil.getCurrentScaleMatrix().mapRect(rect);
        }
        return rect.contains(x, y);
    }

    /**
     * For 300 ms after crop mode is left, the saved crop rect is used. Otherwise the resize rect
     * or the crop rect is used.
     */
    private RectF getImageArea() {
        if(reserveCropMode) {
            return prevRect;
        }
        if (isResizeMode()) {
            return getResizeRect();
        } else {
            return getCropRect();
        }
    }

    private boolean reserveCropMode;

    @Override
    public void setCropMode(boolean isCropMode) {
        if(isCropMode) {
            super.setCropMode(true);
            return;
        }

        // The crop rect is copied before super.setCropMode(false) runs. After 300 ms, the flag
        // clears and a redraw switches back to the live rect.
        prevRect.set(getCropRect());
        super.setCropMode(false);
        reserveCropMode = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reserveCropMode = false;
                invalidate();
            }
        }, 300L);
    }

    public void setCollageFreeMode(boolean isCollage) {
        this.isCollageMode = isCollage;
        isOpenCurtain = isCollage;
        invalidate();
    }

    /**
     * Keeps a reference to the given model rather than copying it. For OFF it clears the bitmap,
     * so onDraw skips painting.
     */
    public void setWatermarkModel(Watermark.Model model) {
        this.model = model;

        if(model.isOFF()) {
            bitmap = null;
        } else {
            int drawable = model.getPreviewWatermarkDrawable();
            bitmap = BitmapFactory.decodeResource(getResources(), drawable);
        }
        invalidate();
    }
}
