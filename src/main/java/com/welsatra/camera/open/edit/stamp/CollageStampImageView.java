/*
 * Draws a collage stamp as a photo clipped to a free-form frame, rotated with the stamp. onDraw
 * rotates the canvas about the stamp's scaled center and derives photoRect by insetting the
 * stamp's bordered rect. It then builds the frame path, either rounded or cropped, and paints
 * three layers: a shadow, a border stroke, and the photo masked by the path through a shared mask
 * bitmap. A stamp object and a collage model must be set first, and prepareFreeDrawPaint reads the
 * model to set up the border and shadow paints.
 */
package com.welsatra.camera.open.edit.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.helper.CollageDrawHelper;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.FreeTypeModel;
import com.welsatra.camera.open.edit.widget.StampImageView;
import com.welsatra.common.android.utils.graphics.PointF;

import jp.naver.android.commons.lang.LogObject;

public class CollageStampImageView extends StampImageView {
    protected final static LogObject LOG = CollageCtrlImpl.LOG;

    /*******************************************
     * Member Fields
     ******************************************/
    private RectF photoRect = new RectF();
    /*******************************************
     * Member Fields - Draw Objects
     ******************************************/
    Path freeFramePath = new Path();
    /**
     * onDraw sets the stroke width to twice the scaled border each frame, so the part of the
     * stroke outside the path equals the border inset of photoRect; a 6px border gives a 12px
     * stroke.
     */
    Paint freeFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Paint shadowFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    Bitmap maskBitmap;
    Paint maskBitmapPaint = new Paint();
    /**
     * Only the alpha of this paint matters, because the mask is composited with DST_IN.
     */
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint photoBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private CollageStampObject collageStampObj;

    private CollageModel collageModel;

    // for crop
    boolean croppedPhoto = false;
    BorderParam cropBorderParam;

    public CollageStampImageView(Context context) {
        super(context);
        init();
    }

    public CollageStampImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollageStampImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Software rendering keeps the saveLayer, xfermode and shadow-paint setup in onDraw on the
     * software canvas.
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setCollageStampObject(CollageStampObject collageStampObj) {
        this.collageStampObj = collageStampObj;

    }

    public void setCollageModel(CollageModel collageModel) {
        this.collageModel = collageModel;
    }

    /**
     * collageModel must already be set. The shadow width here uses the unscaled border, while
     * onDraw rescales the frame stroke by the screen scale.
     */
    public void prepareFreeDrawPaint() {
        CollageDrawHelper.prepareFreeFramePaint(freeFramePaint, getResources(), collageModel);

        FreeTypeModel freeTypeModel = collageModel.getFreeTypeModel();
        float freeBorder = freeTypeModel.getFreeBorderMarginPixel(false);

        CollageDrawHelper.prepareFreeShadowPaint(shadowFormPaint, freeTypeModel.freeShadowColor, freeBorder*2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a stamp object is attached, the view draws nothing.
        if(collageStampObj == null){
            return;
        }

        maskPaint.setColor(Color.RED);
        maskPaint.setStyle(Paint.Style.FILL);
        maskBitmapPaint.setStyle(Paint.Style.FILL);

        Point anchorPt = collageStampObj.getScaledCenter();
        // Rotating once here makes the shadow, border and mask follow the stamp's angle.
        canvas.rotate(collageStampObj.absRotateAngle, anchorPt.x, anchorPt.y);
        canvas.drawColor(Color.TRANSPARENT);

        float screenScale = collageStampObj.getScreenScale();
        // The margin and corner values are in model pixels and are scaled to screen pixels here.
        float freeBorder = collageModel.getFreeBorderMarginPixel(false) * screenScale;
        float freeCornerRound = collageModel.getFreeCornerRoundPixel(false) * screenScale;
        freeFramePaint.setStrokeWidth(freeBorder*2);

        RectF focusRectWithBorder = collageStampObj.getScaledRectWithBorder();
        setPhotoRectFromFocusRect(focusRectWithBorder, freeBorder);

        if (croppedPhoto) {
            // The cropped path is built relative to the origin and then shifted to photoRect's
            // top-left corner.
            CollageDrawHelper.makeFreeCroppedPath(freeFramePath, photoRect, cropBorderParam);
            Matrix matrix = new Matrix();
            matrix.setTranslate(photoRect.left, photoRect.top);
            freeFramePath.transform(matrix);
        }
        else {
            CollageDrawHelper.makeFreeFramePath(freeFramePath, photoRect, freeCornerRound);
        }

        // shadow
        int sc = canvas.save();
        FreeTypeModel freeTypeModel = collageModel.getFreeTypeModel();
        CollageDrawHelper.prepareShadowMaskFilter(shadowFormPaint, freeTypeModel.freeShadowBlurValue, screenScale);

        // The offset is a fraction of half the photo size. A distance of (0.1, 0.2) on a 200x100
        // rect translates by (10, 10). save/restore keeps this shift off the border and photo.
        PointF freeShadowDistance = freeTypeModel.freeShadowDistance;
        canvas.translate(freeShadowDistance.xPos * (photoRect.width()/2f), freeShadowDistance.yPos * (photoRect.height()/2f));
        canvas.drawPath(freeFramePath, shadowFormPaint);
        canvas.restoreToCount(sc);

        // round border
        if (freeBorder > 0) {
            Shader shader = freeFramePaint.getShader();
            // The shader's local matrix applies zoom and screen scale and is anchored at
            // photoRect's top-left, so the border texture moves and scales with the photo.
            if (shader != null) {
                Matrix matrix = new Matrix();
                android.graphics.PointF zoomLevel = collageStampObj.getZoomLevel();
                matrix.postScale(zoomLevel.x, zoomLevel.y);
                matrix.postScale(screenScale, screenScale);
                matrix.postTranslate(photoRect.left, photoRect.top);
                shader.setLocalMatrix(matrix);
            }
            canvas.drawPath(freeFramePath, freeFramePaint);

            // margin circle
            if (freeBorder > Math.min(photoRect.width(), photoRect.height())) {
                PointF center = new PointF(photoRect.left+photoRect.width()/2f, photoRect.top+photoRect.height()/2f);
                RectF rect = new RectF(center.xPos - freeBorder, center.yPos - freeBorder, center.xPos + freeBorder, center.yPos + freeBorder);
                float strokeWidth = freeFramePaint.getStrokeWidth();
                freeFramePaint.setStrokeWidth(0);
                canvas.drawOval(rect, freeFramePaint);
                freeFramePaint.setStrokeWidth(strokeWidth);
            }
        }

        // image
        int saveCount = canvas.saveLayer(photoRect, null, Canvas.ALL_SAVE_FLAG);
        drawPhoto(canvas, anchorPt);

        // mask
        maskBitmap = CollageDrawHelper.getMaskBitmap();
        Canvas maskCanvas = CollageDrawHelper.getClearMaskCanvas(maskBitmap);
        maskCanvas.drawPath(freeFramePath, maskPaint);

        // DST_IN keeps photo pixels only where the mask is opaque. The xfermode is cleared
        // afterwards so the paint is not left in that mode.
        maskBitmapPaint.setXfermode(CollageDrawHelper.XFERMODE_DST_IN);
        canvas.drawBitmap(maskBitmap, 0, 0, maskBitmapPaint);
        maskBitmapPaint.setXfermode(null);

        // Restoring composites the masked photo onto the view.
        canvas.restoreToCount(saveCount);
    }

    private void drawPhoto(Canvas canvas, Point anchorPt) {
        // The bitmap is drawn with the stamp rotation removed, using the view's image matrix. The
        // rotation is then reapplied so the mask that follows lines up with the rotated frame.
        canvas.rotate(-collageStampObj.absRotateAngle, anchorPt.x, anchorPt.y);

        BitmapDrawable drawable = (BitmapDrawable)getDrawable();
        if (drawable == null) {
            return;
        }

        canvas.drawBitmap(drawable.getBitmap(), getImageMatrix(), photoBitmapPaint);
        canvas.setDrawFilter(null);
        canvas.rotate(collageStampObj.absRotateAngle, anchorPt.x, anchorPt.y);
    }

    /**
     * photoRect shrinks by the stamp margin and then by the border on every side. With a margin of
     * 10 and a border of 5, a 200-wide rect becomes 170 wide.
     */
    private void setPhotoRectFromFocusRect(RectF focusRect, float freeBorder) {
        photoRect.set(focusRect);
        photoRect.inset(CollageStampController.stampFormMargin, CollageStampController.stampFormMargin);
        photoRect.inset(freeBorder, freeBorder);
    }

    /**
     * The change takes effect on the next onDraw.
     */
    public void setCroppedAndParam(boolean croppedPhoto, BorderParam cropBorderParam) {
        this.croppedPhoto = croppedPhoto;
        this.cropBorderParam = cropBorderParam;
    }

    /**
     * The stored crop param is returned even when croppedPhoto is false.
     */
    public BorderParam getBorderParam() {
        return cropBorderParam;
    }
}
