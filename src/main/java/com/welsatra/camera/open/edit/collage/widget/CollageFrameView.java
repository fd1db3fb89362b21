/*
 * Draws one photo cell of a collage as an ImageView whose own drawing is replaced: draw() builds a
 * frame path from polygon vertices and collage margins, paints the background, photo or switching
 * preview into an offscreen layer, then masks and carves borders with transfer modes. The photo's
 * placement is an image matrix made from a base matrix (initMatrix) followed by accumulated user
 * transforms (transformMatrix), with flip and rotation kept separately in pureTransformInfo.
 * Callers must set the model and polygon points before drawing, since the frame path and the
 * empty-cell background depend on them. A Handler-driven loop advances a dash phase to animate the
 * outline while in switching mode.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.helper.CollageDrawHelper;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutType;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.CollagePhotoFrameModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteProperties;
import com.welsatra.camera.open.edit.collage.model.PureTransformInfo;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;

import jp.naver.android.commons.lang.LogObject;

public class CollageFrameView extends ImageView {
    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    private static int ALPHA_75 = 192;
    private static int ALPHA_60 = (int) (0.60f * 255);
    private CollagePhotoFrameModel                photoModel;
    /**
     * Frame vertices in this view's local coordinates, filled by setPolygonPoints and turned into
     * framePath on every draw.
     */
    private ArrayList<PointF>                     polygonPoints = new ArrayList<PointF>();
    private Matrix                                initMatrix = new Matrix();         // set after applying center crop to the image
    private Matrix                                transformMatrix = new Matrix();    // set with DeltaMatrix (translate, scale, rotate)
    // used in the edit mode
    private Matrix                                fakePhotoMatrix = new Matrix();
    /**
     * Flip flag and absolute rotation angle, kept apart from the matrices so they can be
     * re-applied by applyPureTransformInfo.
     */
    PureTransformInfo                             pureTransformInfo = new PureTransformInfo();
    float                                         currentScale = 1;

    private RectF                                 rect = new RectF();
    /**
     * Rebuilt at the start of each draw, so hit testing in pointInClippingPath sees the shape from
     * the last draw; before any draw it is empty and every hit test fails.
     */
    Path                                          framePath = new Path();
    Bitmap                                        photoBitmap;
    Bitmap                                        fakePhotoBitmap;
    boolean                                       preSwitchingTarget;
    Region                                        clippingRegion;

    /**
     * Full-size scratch surface for the rounded-corner mask; stays null in list-thumb mode or when
     * the view has zero size, and draw then skips masking.
     */
    Canvas                                        maskedCanvas;
    Bitmap                                        maskedBitmap;
    Bitmap                                        maskBitmap;
    Paint                                         maskBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Paint                                         maskPaint       = new Paint(Paint.ANTI_ALIAS_FLAG);

    CollageLayoutType                             layoutType;
    Paint                                         alphaPaint      = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint                                         bgColorPaint    = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint                                         bitmapPaint     = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Paint                                         framePaint      = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private CollageCtrlImpl                       ctrl;

    Paint                                         innerFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    // for list-thumb mode
    private boolean listThumbMode;
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    /**
     * Dash phase for the outline, increased by dashOutlineWidth on each animation tick.
     */
    int pathPhrase = 0;
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    int dashOutlineWidth = GraphicUtils.dipsToPixels(3);

    HandyProfiler profiler = new HandyProfiler(LOG);
    public CollageFrameView(Context context, CollageCtrlImpl ctrl, boolean listThumbMode) {
        super(context);

        this.ctrl = ctrl;
        this.listThumbMode = listThumbMode;

        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ScaleType.MATRIX);

        // List thumbnails are drawn in software and never allocate the mask bitmap, so their
        // corners are not masked.
        if(listThumbMode) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setCollageLayoutType(CollageLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public void preparePaints() {
        CollageModel collageModel = ctrl.getCollageModel();
        // border
        float framePaintStrokeWidth = collageModel.getGridFulllineMarginPixel(listThumbMode);
        // The inner border stroke is the full-line margin plus the inline margin, e.g. margins 4
        // and 2 give a 6-pixel stroke centred on the frame path.
        float innerFramePaintStrokeWidth = collageModel.getGridFulllineMarginPixel(listThumbMode)
                + collageModel.getGridInlineMarginPixel(listThumbMode);

        ColorPaletteProperties innerBorder = collageModel.getGridInnerBorderProperties();
        CollageDrawHelper.prepareGridFramePaint(framePaint, framePaintStrokeWidth);
        CollageDrawHelper.prepareGridInnerFramePaint(innerFramePaint, getResources(), innerBorder, innerFramePaintStrokeWidth);

        alphaPaint.setColor(Color.TRANSPARENT);
        alphaPaint.setStyle(Paint.Style.FILL);

        // The mask colour matters only through its alpha, because draw applies the mask with the
        // DST_IN mode.
        maskPaint.setColor(Color.RED);
        maskPaint.setStrokeWidth(1.0f);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        linePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg02_01));
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recreated at every size change so the mask always matches the view; a zero width or
        // height frees it instead.
        rect.set(0, 0, getWidth(), getHeight());

        if(!listThumbMode) {
            if (w > 0 && h > 0) {
                maskedBitmap = BitmapEx.createBitmap(w, h,
                        Bitmap.Config.ARGB_4444 // To preserve memory, use ARGB_4444 instead of ARGB_8888.
                );
                maskedCanvas = new Canvas(maskedBitmap);
            } else {
                maskedBitmap = null;
                maskedCanvas = null;
            }
        }
    }

    /**
     * ImageView's own draw is deliberately not run, so its drawable never paints; the photo is
     * drawn by drawPhotoBitmap with the same image matrix.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // Free layout cells draw nothing at all here.
        if (this.layoutType == CollageLayoutType.FREE) {
            return;
        }

        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        CollageModel collageModel = ctrl.getCollageModel();
        CollageDrawHelper.makeFramePath(framePath, polygonPoints, collageModel.getGridCornerRoundPixel(listThumbMode), collageModel.getGridFulllineMarginPixel(listThumbMode));

        // An offscreen layer is needed so that the DST_IN mask and SRC_OUT border below only
        // change this cell's pixels, not whatever is already on the parent canvas; restoreToCount
        // composites the result.
        int saved = canvas.saveLayer(0, 0, bounds.width(), bounds.height(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);


        // draw background color
        drawBackground(canvas);

        // In switching mode the real photo is replaced by the preview bitmap and the dashed
        // outline.
        if (!switchingMode) {
            drawPhotoBitmap(canvas);
            // draw inline frame border
            if (collageModel.getGridInlineMarginPixel(listThumbMode) > 0) {
                canvas.drawPath(framePath, innerFramePaint);
            }
        } else { // for SWITCHING MODE
            drawFakeMode(canvas, collageModel);
        }

        // draw rounding outline bitmap
        if(!listThumbMode) {
            if (maskedCanvas != null) {
                // The scratch bitmap is cleared and refilled with the current path each frame, so
                // a changed corner radius or margin shows at once.
                maskedCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
                maskedCanvas.drawPath(framePath, maskPaint);

                // DST_IN keeps the layer only where the mask is opaque, trimming everything
                // outside the rounded frame path; the mode is cleared again because the paint is
                // reused.
                maskBitmapPaint.setXfermode(CollageDrawHelper.XFERMODE_DST_IN);
                canvas.drawBitmap(maskedBitmap, 0, 0, maskBitmapPaint);
                maskBitmapPaint.setXfermode(null);
            }
        }

        // draw inner line
        if (framePaint.getStrokeWidth() > 0) {
            // A transparent source in SRC_OUT mode erases the layer under the stroke, leaving a
            // gap of the full-line margin width along the frame edge.
            framePaint.setColor(Color.TRANSPARENT);
            framePaint.setXfermode(CollageDrawHelper.XFERMODE_SRC_OUT);
            canvas.drawPath(framePath, framePaint);
            framePaint.setXfermode(null);
        }

        if(listThumbMode) {
            canvas.drawPath(framePath, linePaint);
        }

        canvas.restoreToCount(saved);
    }

    /**
     * Draws the switching preview: the preview bitmap with its own crop matrix, the inner border,
     * then a dashed outline whose colour and phase depend on whether the animation is on.
     */
    private void drawFakeMode(Canvas canvas, CollageModel collageModel) {
        // draw transparent rect
        // set transparency value
        canvas.drawPaint(alphaPaint);

        // draw FAKE predecessor bitmap
        if(fakePhotoBitmap != null) {
            canvas.drawBitmap(fakePhotoBitmap, fakePhotoMatrix, bitmapPaint);
        }

        // draw inline frame border
        if (collageModel.getGridInlineMarginPixel(listThumbMode) > 0) {
            canvas.drawPath(framePath, innerFramePaint);
        }

        // draw animation of outline
        DashPathEffect dashPathEffect;
        if(outlineAnimation) {
            outlinePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01)); // green
            // The phase moves the dash pattern; with dashOutlineWidth 9 the intervals {9, 9} give
            // an 18-pixel period, so each 9-pixel phase step swaps dashes and gaps and the outline
            // appears to march.
            dashPathEffect = new DashPathEffect(new float[]{dashOutlineWidth, dashOutlineWidth}, pathPhrase);
        } else {
            outlinePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg01_03));
            dashPathEffect = new DashPathEffect(new float[]{dashOutlineWidth, dashOutlineWidth}, 0);
        }
        int outlineWidth = collageModel.getGridFulllineMarginPixel(listThumbMode);
        // The outline is widened by the dash width so it stays visible beyond the border gap
        // carved later in draw.
        outlinePaint.setStrokeWidth(outlineWidth + dashOutlineWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setPathEffect(dashPathEffect);
        canvas.drawPath(framePath, outlinePaint);
    }

    private void drawPhotoBitmap(Canvas canvas) {
        if (photoBitmap != null) {
            // Uses the view's image matrix, so every transform applied through setImageMatrix
            // shows here even though ImageView itself never draws.
            canvas.drawBitmap(photoBitmap, getImageMatrix(), bitmapPaint);
        }
    }

    private void drawBackground(Canvas canvas) {
        // Thumbnails fill the frame with the skin's background colour, falling back to opaque
        // white.
        if(listThumbMode) {
            int color =
                    SkinHelper.getColorFromAttr(R.attr.color_bg01_01, 0xffffffff);
            bgColorPaint.setColor(color);
            canvas.drawPath(framePath, bgColorPaint);
        } else {
            if (hasPhoto()) {
                if (switchingMode) {
                    canvas.drawPath(framePath, alphaPaint);
                }
            } else {
                // Needs photoModel, so setModel must come before the first draw of an empty cell.
                bgColorPaint.setColor(photoModel.getBackgroundColor());
                bgColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                bgColorPaint.setStrokeWidth(1.0f);
                canvas.drawPath(framePath, bgColorPaint);
            }
        }
    }

    boolean                greenPointAnimationRunning;
    /**
     * Each message repaints, advances the dash phase and, while the flag is set, schedules the
     * next tick 500 ms later; clearing the flag lets one pending tick still run before the loop
     * ends.
     */
    private final Handler  greenPointAnimationHandler = new Handler() {
        public void handleMessage(Message msg) {
            invalidate();
            pathPhrase += dashOutlineWidth;
            if (greenPointAnimationRunning) {
                sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    public void startGreenPointAnimation() {
        // The flag guard keeps repeated starts from scheduling a second message chain.
        if (!greenPointAnimationRunning) {
            greenPointAnimationHandler.sendEmptyMessageDelayed(0, 500);
            greenPointAnimationRunning = true;
        }
        invalidate();
    }

    public void stopGreenPointAnimation() {
        greenPointAnimationRunning = false;
        invalidate();
    }

    public boolean switchingMode = false;
    boolean             outlineAnimation = false;
    /**
     * Also starts or stops the outline animation, so a caller can switch both with one call.
     */
    public void setSwitchingMode(boolean switchingMode, boolean outlineAnimation) {
        this.switchingMode = switchingMode;
        this.outlineAnimation = outlineAnimation;

        if (outlineAnimation) {
            startGreenPointAnimation();
        } else {
            stopGreenPointAnimation();
        }
    }

    boolean             hasPhoto = false;
    public boolean hasPhoto() {
        return hasPhoto;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            deletePhotoImage();
        } else {
            photoBitmap = bitmap;
            // The density is reset before the bitmap reaches ImageView, and resetAllMatrix then
            // throws away any earlier crop and transforms for the new photo.
            photoBitmap.setDensity(GraphicUtils.getDefaultDensityDpi());
            setImageBitmap(photoBitmap);
            hasPhoto = true;
        }
        resetAllMatrix();
    }

    public void deletePhotoImage() {
        setImageDrawable(null);
        photoBitmap = null;
        hasPhoto = false;
    }

    /**
     * Recomputes the base crop for the current view size and then re-applies the accumulated
     * transformMatrix, so user moves survive a resize; resetAllMatrix instead drops them.
     */
    public void resetInitMatrix() {
        Matrix matrix = getImageMatrix();
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        CollageDrawHelper.centerCropMatrix(matrix, photoBitmap, rect);
        matrix.postConcat(transformMatrix);
        initMatrix.set(matrix);
        setImageMatrix(initMatrix);
    }
    public void resetAllMatrix() {
        Matrix matrix = getImageMatrix();
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        CollageDrawHelper.centerCropMatrix(matrix, photoBitmap, rect);
        pureTransformInfo.reset();
        initMatrix.set(matrix);
        setImageMatrix(matrix);
        // Clearing transformMatrix, pureTransformInfo and the scale together keeps the three
        // transform records consistent with the fresh base matrix.
        transformMatrix.reset();
        currentScale = 1;
    }

    public PointF getBitmapCenter() {
        if(photoBitmap == null) {
            return new PointF(0, 0);
        }

        // Integer halves of the bitmap size, e.g. a 401 by 300 bitmap gives (200, 150), mapped
        // through the image matrix into view coordinates.
        float[] pts = new float[] {photoBitmap.getWidth() / 2, photoBitmap.getHeight() / 2};
        getImageMatrix().mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    public Size getScaledBitmapSize() {
        if(photoBitmap == null) {
            return new Size(0, 0);
        }

        int unscaledWidth = photoBitmap.getWidth();
        int unscaledHeight = photoBitmap.getHeight();

        Matrix matrix = new Matrix(getImageMatrix());
        // Undoing the rotation about the origin leaves only scale in the scale entries; e.g. a 400
        // by 300 bitmap at scale 0.5 rotated 30 degrees gives 200 by 150, and abs removes the sign
        // added by a flip.
        matrix.postRotate(-getAbsRotateAngle());

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float hScale = matrixValues[Matrix.MSCALE_X];
        float vScale = matrixValues[Matrix.MSCALE_Y];

        return new Size(unscaledWidth * Math.abs(hScale), unscaledHeight * Math.abs(vScale));
    }

    public CollagePhotoFrameModel getModel() {
        return photoModel;
    }

    public void setModel(CollagePhotoFrameModel photoFrameModel) {
        photoModel = photoFrameModel;

        // make new paints
        preparePaints();
    }

    /**
     * Points are offset in place, so the caller's objects change and are kept by reference; e.g.
     * (120, 80) with delta left 100 and top 50 becomes (20, 30).
     */
    public void setPolygonPoints(ArrayList<PointF> newPoints, Rect delta) {
        polygonPoints.clear();
        for (PointF point : newPoints) {
            point.offset(-delta.left, -delta.top);
            polygonPoints.add(point);
        }
    }

    public boolean pointInClippingPath(Point locationInThisView) {
        Point p = new Point(locationInThisView.x, locationInThisView.y);
        clippingRegion = new Region();
        Rect clip = new Rect(0, 0, getWidth(), getHeight());
        // The region is the frame path clipped to the view bounds, so points in rounded-off
        // corners or outside the polygon test false.
        clippingRegion.setPath(framePath, new Region(clip));
        return clippingRegion.contains(p.x, p.y);
    }

    public boolean pointInBound(Point locationInThisView) {
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        return rect.contains(locationInThisView.x, locationInThisView.y);
    }

    public void setFakePhotoBitmap(Bitmap bitmap, boolean preSwitchingTarget) {
        fakePhotoBitmap = bitmap;
        this.preSwitchingTarget = preSwitchingTarget;

        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        // Uses the current view size, so it should be called after layout.
        CollageDrawHelper.centerCropMatrix(fakePhotoMatrix, fakePhotoBitmap, rect);
    }

    public Bitmap getFakePhotoBitmap() {
        return fakePhotoBitmap;
    }

    public boolean getPreSwitchingTarget() {
        return preSwitchingTarget;
    }

    /**
     * Plain average of the vertices, e.g. (0,0), (100,0), (100,50), (0,50) give (50, 25).
     */
    public PointF getWeightCenterPoint() {
        PointF point = new PointF();
        point.xPos = point.yPos = 0;
        for (PointF vertex : polygonPoints) {
            point.xPos += vertex.xPos;
            point.yPos += vertex.yPos;
        }
        point.xPos /= polygonPoints.size();
        point.yPos /= polygonPoints.size();
        return point;
    }

    public String getFrameId() {
        return photoModel.getId();
    }

    public Matrix getTransformImageMatrix() {
        return transformMatrix;
    }

    /**
     * The new matrix also becomes part of initMatrix, so isMatrixTransformed reports false right
     * after this call.
     */
    public void setTransformImageMatrix(Matrix m) {
        transformMatrix.set(m);
        initMatrix.postConcat(m);
        setImageMatrix(initMatrix);
    }

    /**
     * transformMatrix keeps the running total so resetInitMatrix can re-apply it after a new base
     * crop.
     */
    public void postConcatDeltaMatrix(Matrix deltaMatrix) {
        // apply the delta-matrix on the previous matrix
        transformMatrix.postConcat(deltaMatrix);

        // apply the matrix only to the specific view
        Matrix imageMatrix = getImageMatrix();
        imageMatrix.postConcat(deltaMatrix);
        setImageMatrix(imageMatrix);
    }

    public void applyDeltaAngle(float deltaAngle) {
        pureTransformInfo.applyDeltaAngle(deltaAngle);
    }

    public float getAbsRotateAngle() {
        return pureTransformInfo.getAbsRotateAngle();
    }
    public void setPureTransformInfo(PureTransformInfo pureTransformInfo) {
        this.pureTransformInfo = new PureTransformInfo(pureTransformInfo);
    }
    public void applyPureTransformInfo() {
        if(!hasPhoto()) {
            return;
        }

        // Flip comes before rotation, and both pivot on the bitmap centre mapped into view
        // coordinates so the photo turns in place.
        Matrix preMatrix = new Matrix();
        PointF bitmapCenter = getBitmapCenter();
        if(pureTransformInfo.isFlipFlag()) {
            preMatrix.postScale(-1, 1, bitmapCenter.xPos, bitmapCenter.yPos);
        }

        preMatrix.postRotate(getAbsRotateAngle(), bitmapCenter.xPos, bitmapCenter.yPos);
        postConcatDeltaMatrix(preMatrix);
    }

    public boolean isMatrixTransformed() {
        Matrix currMatrix = getImageMatrix();
        // True once the image matrix differs from the base matrix, e.g. after any non-identity
        // postConcatDeltaMatrix call.
        return !initMatrix.equals(currMatrix);
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    /**
     * Only transformMatrix and the flag change here; the displayed image matrix is untouched until
     * a later call such as resetInitMatrix applies transformMatrix.
     */
    public void toggleFlipFlag(PointF wholeCenterPoint) {
        transformMatrix.postScale(-1, 1, wholeCenterPoint.xPos, wholeCenterPoint.yPos);
        pureTransformInfo.toggleFlipFlag();
    }

    public PureTransformInfo getPureTransformInfo() {
        return pureTransformInfo;
    }
}
