/*
 * Treats one photo in a free-type collage as a movable stamp, adding a border width, an optional
 * free-form crop and the source image path to the generic stamp. A Builder restores it from a
 * CollageStampSaveInstance, applying the CollageModel, border, path and bitmap in that order and
 * then recording the starting size. Geometry helpers grow the stamp's rectangles outward by the
 * border, and by the model's shadow distance and blur. drawStamp renders at the combine scale:
 * first a shadow and a patterned border along a frame path, then the photo clipped to that path
 * through an offscreen mask. The shadow-rect helper and drawStamp read collageModel directly, so
 * the model must be set before either is called.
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
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.edit.collage.controller.CollageSaver;
import com.welsatra.camera.open.edit.collage.helper.CollageDrawHelper;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.FreeTypeModel;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.DeviceUtils;

import jp.naver.android.commons.lang.LogObject;

public class CollageStampObject extends StampObject implements Comparable<CollageStampObject> {

    public static final LogObject LOG = new LogObject("collage");

    /**
     * Assigned in constructStampImageView. setCollageModel, setBorderSize and setCropedPhoto use
     * it without a null check, so the view must exist before they are called.
     */
    public CollageStampImageView collageStampImageView;
    /**
     * Border width in unscaled units. The rectangle helpers multiply it by the screen scale before
     * they grow a rect.
     */
    private int borderSize = 0;
    /**
     * Never null, because setOriginalImagePath turns null into an empty string. cropFilePath below
     * is set only by setCropedPhoto and stays empty when no output URI was given.
     */
    String imageFilePath = "";
    String cropFilePath = "";
    /**
     * Filled once in Builder.build from the scaled rect after construction, truncated to whole
     * pixels.
     */
    private Size initSize = new Size();

    CollageModel collageModel;
    private boolean cropped = false;
    private PhotoStampEditParam photoStampEditParam;

    Path croppedPath = new Path();
    /**
     * Rebuilt on every drawStamp call. It holds the frame outline that the shadow, border and mask
     * passes all share.
     */
    Path freeFramePath = new Path();
    Paint photoBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint freeFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint shadowFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    Bitmap canvasBitmap;
    /**
     * Temporary mask the size of the drawing layer. drawStamp creates it and recycles it again
     * before returning.
     */
    Bitmap maskBitmap;
    Paint maskBitmapPaint = new Paint();
    /**
     * Paints the frame path into the mask as a black fill. Only its alpha matters to the DST_IN
     * step.
     */
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected CollageStampObject(StampObject.Builder builder) {
        super(builder);
    }

    public static class Builder extends StampObject.Builder {

        CollageModel collageModel;
        Bitmap bitmap;
        public CollageStampSaveInstance savedStampInfo;

        public Builder(CollageStampSaveInstance savedStampInfo,
                ViewGroup parentLayout,
                Point centerPoint, CollageModel collageModel) {
            super(savedStampInfo, parentLayout, centerPoint);
            this.savedStampInfo = savedStampInfo;
            this.collageModel = collageModel;
        }

        @Override
        public CollageStampObject build(boolean setOnTouchListener) {
            CollageStampObject stamp = (CollageStampObject) super.build(setOnTouchListener);
            // Collage settings are applied to the built stamp in this order. A null bitmap is
            // skipped by setBitmap, which leaves the view's image unchanged.
            stamp.setCollageModel(collageModel);
            stamp.setBorderSize(savedStampInfo.borderSize);
            stamp.setOriginalImagePath(savedStampInfo.path);
            stamp.setBitmap(bitmap);

            // initSize is taken after the bitmap is set, with fractions dropped; for example,
            // 320.7 x 240.2 becomes 320 x 240.
            RectF rect = stamp.getScaledRect();
            stamp.initSize.set((int) rect.width(), (int) rect.height());

            return stamp;
        }

        @Override
        protected CollageStampObject constructStampObject(
                StampObject.Builder builder) {
            // Ignores the builder argument and passes this Builder to the constructor.
            return new CollageStampObject(this);
        }

        public void bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public void setCollageModel(CollageModel collageModel) {
        // Stores the model here and also forwards it to the image view, which must already exist.
        this.collageModel = collageModel;
        collageStampImageView.setCollageModel(collageModel);
    }

    public void setOriginalImagePath(String imageFilePath) {
        this.imageFilePath = imageFilePath != null ? imageFilePath : "";
    }

    public String getOriginalImagePath() {
        return imageFilePath;
    }
    public String getCroppedImagePath() {
        return cropFilePath;
    }

    @Override
    protected CollageStampImageView constructStampImageView(Context context) {
        this.collageStampImageView = new CollageStampImageView(context);
        this.collageStampImageView.setCollageStampObject(this);
        return this.collageStampImageView;
    }

    public Size getInitSize() {
        return initSize;
    }

    /**
     * 콜라지 화면 내에서의 매트릭스
     * 
     * @param stampMatrix
     */
    public void setStampMatrix(Matrix stampMatrix) {
        // Copies the values into the existing matrix instead of keeping the caller's instance,
        // then redraws through the base class.
        this.stampMatrix.set(stampMatrix);
        super.updateDrawing();
    }

    public void prepareFramePaint() {
        collageStampImageView.prepareFreeDrawPaint();
        collageStampImageView.invalidate();
    }
    
    public int getBorderSize() {
        return borderSize;
    }
    
    /**
     * 사진의 테두리 설정
     * 
     * @param borderSize
     */
    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        // Rebuilds the frame paint so the new width shows on the next draw.
        this.prepareFramePaint();
        this.collageStampImageView.invalidate();
    }

    /**
     * Grows the base scaled rect outward by borderSize times the screen scale on every side. With
     * border 4 and scale 1.5, each edge moves 6 px out.
     */
    public RectF getScaledRectWithBorder() {
        RectF scaledRect = super.getScaledRect();

        float screenScale = getScreenScale();
        inset(scaledRect, -borderSize * screenScale, -borderSize * screenScale);

        return scaledRect;
    }

    /**
     * Applies the same outward growth to the base class's limited rect.
     */
    public RectF getScaledLimitedRectWithBorder() {
        RectF scaledRect = super.getScaledLimitedRect();

        float screenScale = getScreenScale();
        inset(scaledRect, -borderSize * screenScale, -borderSize * screenScale);
        return scaledRect;
    }

    /**
     * Insets relative to the rect's own orientation, flipping the sign when left > right or top >
     * bottom so that a negative dx still enlarges the rect. For left 100, right 50 and dx -10, the
     * inset becomes +10, giving left 110 and right 40: a span of 70 instead of 50.
     */
    private void inset(RectF r, float dx, float dy) {
        float horizontalDirection = (r.left > r.right) ? -1 : 1;
        float verticalDirection = (r.top > r.bottom) ? -1 : 1;
        r.inset(dx * horizontalDirection, dy * verticalDirection);
    }

    /**
     * Adds to the bordered rect the space the shadow can reach: the shadow distance as a fraction
     * of half the rect size, plus the blur, then scaled. With width 200, xPos 0.1 and blur 5,
     * xInset is 10 + 5 = 15, so at screen scale 2 each side grows by 30.
     */
    public RectF getScaledRectWithBorderAndShadow() {
        // Border 가 포함된 사이즈.
        RectF scaledRect = getScaledRectWithBorder();
        FreeTypeModel ftm = collageModel.getFreeTypeModel();
        PointF freeShadowDistance = ftm.freeShadowDistance;

        float xInset = 0;
        float yInset = 0;
        // 그림자의 x 와 y 축 거리를 상하좌우와 맞춘 좌표 계산
        xInset = Math.abs(freeShadowDistance.xPos * (scaledRect.width() / 2));
        yInset = Math.abs(freeShadowDistance.yPos * (scaledRect.height() / 2));
        // blur 추가
        xInset += ftm.freeShadowBlurValue;
        yInset += ftm.freeShadowBlurValue;
        float drawingScale = getScreenScale();

        scaledRect.inset(-xInset * drawingScale, -yInset * drawingScale);

        return scaledRect;
    }

    public void updateStampFormForCollage(int width, int height) {
        // Caps the larger side at CollageStampController.stampMaxSize. For a 400 x 800 photo the
        // limit is stampMaxSize / 800.
        float stampMaxScaleLimit = (float) CollageStampController.stampMaxSize / Math.max(width, height);
        super.updateStampForm(width, height, stampMaxScaleLimit);
    }

    public void setCropedPhoto(boolean isCropped, BorderParam borderParam, PhotoStampEditParam pseParam) {
        // Records the crop state and hands the border parameters to the view for drawing.
        // cropFilePath comes from the output URI, or is empty when the parameters or the URI are
        // null.
        this.cropped = isCropped;
        this.collageStampImageView.setCroppedAndParam(isCropped, borderParam);
        this.photoStampEditParam = pseParam;
        this.cropFilePath = borderParam != null && borderParam.outImageUri != null ? borderParam.outImageUri.getPath() : ""; // 약간 의미가 다름
    }

    public void setPhotoStampEditParam(PhotoStampEditParam pseParam) {
        this.photoStampEditParam = pseParam;
    }

    public PhotoStampEditParam getPhotoStampEditParam() {
        return this.photoStampEditParam;
    }
    
    public RectF getFocusRectWithBorder(boolean roundedRect) {
        // Rounded focus rects grow by the screen-scaled border; the other case grows by the raw
        // borderSize.
        RectF focusRect = getFocusRect(roundedRect);
        if (roundedRect) {
            float screenScale = getScreenScale();
            inset(focusRect, -borderSize * screenScale, -borderSize * screenScale);
        } else {
            inset(focusRect, -borderSize, -borderSize);
        }
        return focusRect;
    }

    public boolean isCropped() {
        return cropped;
    }

    public Bitmap createMaskBitmap(RectF frame) {
        // Makes a bitmap the size of frame, truncated to int. If allocating ARGB_4444 throws, it
        // retries with ARGB_8888. The result is kept in maskBitmap so releaseMaksBitmap can free
        // it.
        if (maskBitmap != null && maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        try {
            maskBitmap = BitmapEx.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            maskBitmap = BitmapEx.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        }

        return maskBitmap;
    }

    public void releaseMaksBitmap() {
        // Recycles and clears the mask so the next draw starts fresh. It does nothing when no mask
        // exists.
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    @Override
    public void drawStamp(Canvas canvas, float drawingScale, float stampRatio, float stampRatioY) {
        // Draws in non-capture mode.
        drawStamp(canvas, drawingScale, stampRatio, stampRatioY, false);
    }

    @Override
    public void drawStamp(Canvas canvas, float drawingScale, float stampRatio, float stampRatioY, boolean capture) {
        Drawable imageDrawable = stampImageView.getDrawable();
        // Only a BitmapDrawable holding a live bitmap is drawn. Any other drawable, or a recycled
        // bitmap, makes the call draw nothing.
        if (imageDrawable == null)
            return;
        if (!(imageDrawable instanceof BitmapDrawable))
            return;

        Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled())
            return;

        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);

        // Works on a copy of the view's image matrix, so whatever calcMatrix does to it for this
        // canvas leaves the view untouched.
        Matrix m = new Matrix(stampImageView.getImageMatrix());

        calcMatrix(canvas, drawingScale, stampRatio, stampRatioY, 0, 0, false, m);

        // The margin, corner radius and canvas offsets are all multiplied by the combine scale to
        // match the output size; for example, a 10 px margin at scale 2 becomes 20.
        float suggestPreviewScale = CollageSaver.getCombineScale();
        // CollageModel 로부터 떼어(detach) 내지 않으면 이렇게 collagemodel 을 직접 접근해야 할 일들이 자꾸 생길듯.
        int freeBorderMargin = (int) (collageModel.getFreeBorderMarginPixel(false) * suggestPreviewScale);
        int cornerRound = (int) (collageModel.getFreeCornerRoundPixel(false) * suggestPreviewScale);

        stampRatio *= suggestPreviewScale;
        stampRatioY *= suggestPreviewScale;

        RectF rect = this.getRect();

        // The stamp rect is scaled, then shifted by the offsets. A rect spanning 0..100 with scale
        // 2 and offset 30 becomes 30..230, centred at 130.
        rect.left = rect.left * suggestPreviewScale + stampRatio;
        rect.top = rect.top * suggestPreviewScale + stampRatioY;
        rect.right = rect.right * suggestPreviewScale + stampRatio;
        rect.bottom = rect.bottom * suggestPreviewScale + stampRatioY;
        PointF rectCenterPoint = new PointF();
        rectCenterPoint.xPos = rect.left + rect.width() / 2;
        rectCenterPoint.yPos = rect.top + rect.height() / 2;

        // 스탬프의 좌우 간격 값을 저장하고 있는 rect
        RectF stampRect = new RectF(rect);
        int stampFormMargin = CollageStampController.stampFormMargin;
        // stampRect shrinks by the form margin on each side and is used only to size the shadow
        // offset.
        stampRect.inset(stampFormMargin, stampFormMargin);

        // 그림자 및 테두리 그릴때 쓸 path(freeFramePath) 생성
        if (isCropped()) {
            // A cropped photo follows its crop outline, shifted by the photo's scaled translation
            // plus the canvas offset. An uncropped photo uses a frame with the scaled corner
            // radius.
            CollageDrawHelper.makeFreeCroppedPath(freeFramePath, rect, collageStampImageView.cropBorderParam);
            // 자유형 프레임을 이동시킨다. 사진을 이동시킨 만큼 프레임을 이동시켜야 한다.
            Matrix freeFramePathMatrix = new Matrix();
            android.graphics.PointF translate = getTranslate();
            freeFramePathMatrix.setTranslate(translate.x * suggestPreviewScale,
                    translate.y * suggestPreviewScale);
            freeFramePathMatrix.postTranslate(stampRatio, stampRatioY);
            freeFramePath.transform(freeFramePathMatrix);
        } else {
            CollageDrawHelper.makeFreeFramePath(freeFramePath, rect, cornerRound);
        }

        int gSave = canvas.save();
        // The shadow and border are drawn rotated about the rect centre by the stamp's angle. The
        // saved counts let each pass undo its own transforms.
        canvas.rotate(absRotateAngle, rectCenterPoint.xPos, rectCenterPoint.yPos);

        int sSave = canvas.save();
        FreeTypeModel freeTypeModel = collageModel.getFreeTypeModel();
        final PointF freeShadowDistance = freeTypeModel.freeShadowDistance;
        // The shadow stroke is twice the border margin, the same width the border stroke uses
        // below.
        CollageDrawHelper.prepareFreeShadowPaint(shadowFormPaint, freeTypeModel.freeShadowColor, freeBorderMargin * 2);
        CollageDrawHelper.prepareShadowMaskFilter(shadowFormPaint, freeTypeModel.freeShadowBlurValue,
                suggestPreviewScale);
        // 그림자의 x 와 y 축 거리를 상하좌우와 맞춘 좌표 계산
        float xOffset = freeShadowDistance.xPos * stampRect.width() / 2;
        float yOffset = freeShadowDistance.yPos * stampRect.height() / 2;


        // Shifts the shadow by a fraction of half the inset stamp size; xPos 0.05 on a 200-wide
        // stampRect moves it 5 px.
        canvas.translate(xOffset, yOffset);
        canvas.drawPath(freeFramePath, shadowFormPaint);

        canvas.restoreToCount(sSave);

        if (freeBorderMargin > 0) {
            CollageDrawHelper.prepareFreeFramePaint(freeFramePaint, stampImageView.getResources(), collageModel);
            // The stroke is centred on the path, so twice the margin puts one full margin width
            // outside the frame. The inner half falls where the masked photo is drawn afterwards.
            freeFramePaint.setStrokeWidth(freeBorderMargin * 2);
            Shader freeFrameShader = freeFramePaint.getShader();
            // 테두리 패턴 이미지 설정. -> 콜라지 내 사진들의 이동까지가 확대비율에 따라 변경된 매트릭스이고 테두리 이미지 자체는 Scale 이 되지 않음.
            if (freeFrameShader != null) {
                // The border pattern shader is scaled by the zoom level and the combine scale,
                // then anchored at the rect's top-left corner.
                Matrix suggestFreeFrameMatrix = new Matrix();
                android.graphics.PointF pt = getZoomLevel();
                suggestFreeFrameMatrix.postScale(pt.x, pt.y);
                suggestFreeFrameMatrix.postScale(suggestPreviewScale, suggestPreviewScale);
                suggestFreeFrameMatrix.postTranslate(rect.left, rect.top);

                freeFrameShader.setLocalMatrix(suggestFreeFrameMatrix);
            }
            canvas.drawPath(freeFramePath, freeFramePaint);
            // When the margin exceeds the rect's smaller side, a circle of radius freeBorderMargin
            // is drawn at the centre with stroke width 0. The width is restored afterwards for
            // later draws.
            if (freeBorderMargin > Math.min(rect.width(), rect.height())) {
                PointF center = new PointF(rect.left + rect.width() / 2, rect.top + rect.height() / 2);
                RectF ovalRect = new RectF(center.xPos - freeBorderMargin, center.yPos - freeBorderMargin, center.xPos
                        + freeBorderMargin, center.yPos + freeBorderMargin);
                float savedStrokeWidth = freeFramePaint.getStrokeWidth();
                freeFramePaint.setStrokeWidth(0);
                canvas.drawOval(ovalRect, freeFramePaint);
                freeFramePaint.setStrokeWidth(savedStrokeWidth);
            }
        }

        canvas.rotate(-absRotateAngle, rectCenterPoint.xPos, rectCenterPoint.yPos);
        canvas.restoreToCount(gSave);

        // The image layer is at least display-sized so the photo and the mask share one coordinate
        // space. The photo is drawn into it first, then the mask is composited over it.
        int layerWidth = Math.max(canvas.getWidth(), DeviceUtils.getDisplayWidth());
        int layerHeight = Math.max(canvas.getHeight(), DeviceUtils.getDisplayHeight());
        RectF imageLayer = new RectF(0, 0, layerWidth, layerHeight);
        final int saved = canvas.saveLayer(imageLayer, null, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(bitmap, m, photoBitmapPaint);
        // Bitmap 캔버스를 생성하고 사진 이미지를 그려준다.
        createMaskBitmap(imageLayer);
        Canvas maskBitmapCanvas = CollageDrawHelper.getClearMaskCanvas(maskBitmap);

        maskBitmapCanvas.rotate(absRotateAngle, rectCenterPoint.xPos, rectCenterPoint.yPos);
        maskBitmapCanvas.drawPath(freeFramePath, maskPaint);
        maskBitmapCanvas.rotate(-absRotateAngle, rectCenterPoint.xPos, rectCenterPoint.yPos);

        // DST_IN keeps photo pixels only where the mask is opaque, trimming the photo to the
        // frame. The xfermode is then cleared because maskBitmapPaint is a reused field.
        maskBitmapPaint.setXfermode(CollageDrawHelper.XFERMODE_DST_IN);
        canvas.drawBitmap(maskBitmap, 0, 0, maskBitmapPaint);

        maskBitmapPaint.setXfermode(null);
        canvas.restoreToCount(saved);

        // The mask is released after every draw, so each call allocates a new one.
        releaseMaksBitmap();
    }

    public void setBitmap(Bitmap image) {
        // A null image or a missing view is ignored, leaving any current image in place.
        if (image != null && stampImageView != null) {
            stampImageView.setImageBitmap(image);
        }
    }

    @Override
    public boolean isFocusableOnFindRemainedStamp() {
        return false;
    }

    @Override
    public int compareTo(CollageStampObject another) {
        // Orders stamps by each view's index in this view's parent. It returns -1 only when this
        // view comes first; otherwise it returns 1.
        ViewGroup layout = (ViewGroup) stampImageView.getParent();
        int photo1Index = layout.indexOfChild(this.stampImageView);
        int photo2Index = layout.indexOfChild(another.stampImageView);
        if (photo1Index < photo2Index) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    protected float getStampMaxScaleLimit() {
        // A fixed limit for collage photos, independent of photo size.
        return 3.0F;
    }

    @Override
    public void startDownload() {
    }
}
