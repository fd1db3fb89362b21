/*
 * Draws the photo being cropped and sends touches and drawing to one of two helpers by crop mode.
 * HighlightView handles the rectangle and shape modes, and FreeDrawView handles free drawing. The
 * image placement lives in baseMatrix and suppMatrix; setting both and then applying
 * getImageViewMatrix() puts a saved placement back. A frame saved per shape name, plus one for
 * free drawing, lets switching shapes or modes return each to where it was left. Saved instance
 * state goes into one-shot fields that computeDefaultRatio and displayShapeCrop consume, so
 * onRestoreInstanceState must run before those.
 */
package com.welsatra.camera.open.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.crop.CropPhotoStampActivity;
import com.welsatra.camera.open.crop.model.CropDisplayInfo;
import com.welsatra.camera.open.crop.model.CropDisplayInfoSaveInstance;
import com.welsatra.camera.open.crop.model.ShapeCropDisplayInfo;
import com.welsatra.camera.open.crop.resource.PathItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crop screen's image: a rectangle crop (NORMAL), a shape crop (PHOTO_STAMP_NORMAL) through the
 * highlight view, or a free-draw crop (PHOTO_STAMP_FREE) through the free-draw view. The crop
 * rectangle is kept in bitmap coordinates; touches and drawing are in view coordinates.
 */
public class CropImageView extends ImageViewTouchBase {

    public static enum CropMode {
        NORMAL,
        PHOTO_STAMP_NORMAL,
        PHOTO_STAMP_FREE
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String PARAM_CROP_MODE = "paramCropMode";
    private static final String PARAM_CROP_RECT = "paramCropImageViewCropRect";
    private static final String PARAM_SHAPE_INFO = "paramCropImageViewShapeInfo";
    private static final String PARAM_FREE_DRAW_INFO = "paramCropImageViewFreeDrawInfo";

    private final HighlightView highlightView;
    private final FreeDrawView freeDrawView;
    private FreeDrawPreviewMinimap previewMinimap;
    /**
     * Defaults to NORMAL here, but setCropMode turns a null mode into PHOTO_STAMP_NORMAL.
     */
    private CropMode cropMode = CropMode.NORMAL;
    /**
     * When set, every touch is swallowed without reaching either helper.
     */
    private boolean ignoreTouch = false;

    /**
     * Ratio for the default crop rect; it applies only when maintainAspectRatio is set or in shape
     * mode.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean maintainAspectRatio = false;
    private float displayScale = 1f;

    /**
     * HighlightView hit code from ACTION_DOWN. GROW_NONE means the gesture touched nothing, and
     * its later moves are dropped.
     */
    private int motionEdge = HighlightView.GROW_NONE;
    /**
     * Previous pointer position, so handleMotion receives the step since the last event.
     */
    private float lastX;
    private float lastY;

    /** Crop rectangle restored from saved state, used once by the next computeDefaultRatio. */
    private RectF restoredCropRect;
    /** Shape frame restored from saved state, used once by the next displayShapeCrop. */
    private ShapeCropDisplayInfo restoredShapeInfo;
    /**
     * One saved frame per shape name, so selecting a shape again brings back its own crop. Entries
     * are added or replaced, never removed.
     */
    private final Map<String, ShapeCropDisplayInfo> shapeDisplayInfoMap = new HashMap<String, ShapeCropDisplayInfo>();
    /**
     * Saved placement for free-draw mode, put back by displayFreeDrawCrop.
     */
    private CropDisplayInfo freeDrawDisplayInfo;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both helpers are built once and live as long as the view; the mode only decides which
        // one receives touches and draws.
        highlightView = new HighlightView(this);
        freeDrawView = new FreeDrawView(this);
    }

    public HighlightView getHighlightView() {
        return highlightView;
    }

    public void setPreviewMinimap(FreeDrawPreviewMinimap minimap) {
        this.previewMinimap = minimap;
    }

    public void setIgnoreTouchStatus(boolean ignore) {
        this.ignoreTouch = ignore;
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode == null ? CropMode.PHOTO_STAMP_NORMAL : cropMode;
        invalidate();
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    public void setAspectRatio(int aspectX, int aspectY, boolean maintainAspectRatio) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setDisplayScale(float scale) {
        this.displayScale = scale;
    }

    private RectF getBitmapRect() {
        if (displayedBitmap.getBitmap() == null) {
            return new RectF();
        }
        return new RectF(0, 0, displayedBitmap.getBitmap().getWidth(), displayedBitmap.getBitmap().getHeight());
    }

    /**
     * The default crop rectangle in bitmap coordinates: the whole image, or with a kept ratio (and
     * for shapes, always 1:1 by the aspect) the largest centred rectangle of that ratio.
     */
    static RectF computeDefaultCropRect(int width, int height, int aspectX, int aspectY, boolean keepRatio) {
        // For example, a 4000x3000 bitmap with 1:1 kept: 1.333 exceeds 1, so the width becomes
        // 3000 and the rect is 500,0,3500,3000. With keepRatio false or a zero aspect, the whole
        // image is used.
        float cropWidth = width;
        float cropHeight = height;
        if (keepRatio && aspectX > 0 && aspectY > 0) {
            if ((float) width / height > (float) aspectX / aspectY) {
                cropWidth = height * (float) aspectX / aspectY;
            } else {
                cropHeight = width * (float) aspectY / aspectX;
            }
        }
        float left = (width - cropWidth) / 2f;
        float top = (height - cropHeight) / 2f;
        return new RectF(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * Sets up the crop frame for the current bitmap and mode; does nothing before a bitmap is set
     * or in free-draw mode.
     */
    public void computeDefaultRatio() {
        // Free drawing has no rectangle to set up, so it is skipped.
        if (displayedBitmap.getBitmap() == null || cropMode == CropMode.PHOTO_STAMP_FREE) {
            return;
        }
        RectF imageRect = getBitmapRect();
        boolean isShape = cropMode == CropMode.PHOTO_STAMP_NORMAL;
        // Shapes always keep the ratio, whatever maintainAspectRatio holds.
        boolean keepRatio = maintainAspectRatio || isShape;
        // A restored rect wins once and is then cleared, so later calls fall back to the centred
        // default.
        RectF cropRect = restoredCropRect != null ? restoredCropRect
                : computeDefaultCropRect((int) imageRect.width(), (int) imageRect.height(), aspectX, aspectY, keepRatio);
        restoredCropRect = null;
        Rect rect = new Rect();
        // The helper takes the image bounds as an integer Rect, so the float bounds are rounded.
        imageRect.round(rect);
        // The view matrix is read at this moment, so this must run after the image matrix is in
        // place.
        highlightView.setup(getImageViewMatrix(), rect, cropRect, aspectX, aspectY, isShape, keepRatio, displayScale);
        highlightView.invalidate();
        invalidate();
    }

    public void displayShapeCrop(String itemName) {
        if (displayedBitmap.getBitmap() == null) {
            return;
        }
        // With no saved frame for the name, info stays null and the default frame is built below.
        ShapeCropDisplayInfo info = itemName == null ? null : shapeDisplayInfoMap.get(itemName);
        // A frame from saved instance state overrides the per-name one, once. If the highlight is
        // not yet set up, computeDefaultRatio sets it up first so the frame can be applied.
        if (restoredShapeInfo != null) {
            info = restoredShapeInfo;
            restoredShapeInfo = null;
            if (!highlightView.isAvailable()) {
                computeDefaultRatio();
            }
        }
        if (info != null && highlightView.isAvailable()) {
            // Both matrices are put back before the frame, so the image sits where it did when the
            // frame was saved.
            baseMatrix.set(info.baseMatrix);
            suppMatrix.set(info.suppMatrix);
            setImageMatrix(getImageViewMatrix());
            highlightView.setDisplayInfo(info);
        } else {
            // Only suppMatrix is cleared, so the image returns to its base placement before the
            // default frame is computed against it.
            suppMatrix.reset();
            setImageMatrix(getImageViewMatrix());
            computeDefaultRatio();
            // computeDefaultRatio can return without setting up the highlight, for instance in
            // free-draw mode, hence the second check.
            if (highlightView.isAvailable()) {
                highlightView.initDrawMatrix();
                highlightView.initFlipFlag();
            }
        }
        highlightView.invalidate();
        invalidate();
    }

    public void displayFreeDrawCrop() {
        // With nothing saved, the current placement is kept and only handed to the free-draw
        // helper.
        if (freeDrawDisplayInfo != null) {
            baseMatrix.set(freeDrawDisplayInfo.baseMatrix);
            suppMatrix.set(freeDrawDisplayInfo.suppMatrix);
            setImageMatrix(getImageViewMatrix());
        }
        freeDrawView.setCurrentImageViewMatrix(getImageViewMatrix());
        freeDrawView.updateMenuBtnStatus();
        invalidate();
    }

    public void saveShapeCropDisplayInfo(String itemName) {
        // Nothing is saved without a name or before the highlight is set up, so this never puts a
        // null key into the map.
        if (itemName == null || !highlightView.isAvailable()) {
            return;
        }
        shapeDisplayInfoMap.put(itemName, highlightView.getDisplayInfo(baseMatrix, suppMatrix));
    }

    public void saveFreeDrawCropDisplayInfo() {
        // Captures the current matrices; it must be called before leaving free-draw mode for
        // displayFreeDrawCrop to bring that placement back.
        freeDrawDisplayInfo = new CropDisplayInfo(baseMatrix, suppMatrix);
    }

    // ************************* Free draw *************************

    public void setFreeDrawMode(FreeDrawView.FreeDrawMode freeDrawMode) {
        freeDrawView.setFreeDrawMode(freeDrawMode, previewMinimap);
        freeDrawView.setCurrentImageViewMatrix(getImageViewMatrix());
    }

    public FreeDrawView.FreeDrawMode getFreeDrawMode() {
        return freeDrawView.getFreeDrawMode();
    }

    public void setOnFreeDrawMenuStatusChangeListener(FreeDrawView.OnMenuStatusChangeListener listener) {
        freeDrawView.setOnMenuStatusChangeListener(listener);
    }

    public void undoForFreeDraw() {
        freeDrawView.undo();
    }

    public void clearAllForFreeDraw() {
        freeDrawView.clearAll();
    }

    public void setOnCurveEditorOpenListener(CropPhotoStampActivity.OnCurveEditorOpenListener listener) {
        freeDrawView.setOnCurveEditorOpenListener(listener);
    }

    public void setFreeDrawCurveDivideVal(float divideValue) {
        freeDrawView.setCurveDivideVal(divideValue);
    }

    private Matrix getViewToBitmapMatrix() {
        Matrix inverse = new Matrix();
        // For a matrix that cannot be inverted, invert leaves inverse untouched, so the identity
        // is returned.
        getImageViewMatrix().invert(inverse);
        return inverse;
    }

    /**
     * The free-draw selection in bitmap coordinates.
     */
    public Path getCropPath() {
        // Copied before transforming, so the helper's own view-space path is left unchanged.
        Path path = new Path(freeDrawView.getCropPath());
        path.transform(getViewToBitmapMatrix());
        return path;
    }

    /**
     * The free-draw selection in bitmap coordinates, moved by (dx, dy).
     */
    public List<PathItem> getCropPathItem(float dx, float dy) {
        Matrix matrix = getViewToBitmapMatrix();
        // The shift is applied after the mapping to bitmap space, so dx and dy are in bitmap
        // pixels.
        matrix.postTranslate(dx, dy);
        return freeDrawView.getCropPathItem(matrix);
    }

    // ************************* Touch and draw *************************

    private RectF getImageRectOnView() {
        RectF rect = getBitmapRect();
        // The bitmap bounds mapped onto the screen, which free drawing receives to know where the
        // image lies.
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning without calling super means no event reaches the base class's touch handling,
        // even when ignored.
        if (ignoreTouch || displayedBitmap.getBitmap() == null) {
            return true;
        }
        if (cropMode == CropMode.PHOTO_STAMP_FREE) {
            // The matrix is refreshed on every event because it may have changed since the last
            // one.
            freeDrawView.setCurrentImageViewMatrix(getImageViewMatrix());
            boolean consumed = freeDrawView.onTouchEvent(event, getImageRectOnView(), previewMinimap, getImageViewMatrix());
            invalidate();
            return consumed || true;
        }
        // Rectangle and shape touches need a set-up highlight; until then they are swallowed.
        if (!highlightView.isAvailable()) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // ACTION_MASK strips the pointer index, so extra fingers' POINTER_DOWN and POINTER_UP
        // match no case and are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A miss leaves motionEdge at GROW_NONE, so the rest of the gesture is ignored
                // until the next down.
                motionEdge = highlightView.getHit(x, y);
                if (motionEdge != HighlightView.GROW_NONE) {
                    HighlightView.ModifyMode mode = HighlightView.ModifyMode.Grow;
                    if (motionEdge == HighlightView.MOVE) {
                        mode = HighlightView.ModifyMode.Move;
                    } else if (motionEdge == HighlightView.GROW_AND_ROTATE) {
                        mode = HighlightView.ModifyMode.GrowAndRotate;
                    }
                    highlightView.setMode(mode, false);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionEdge != HighlightView.GROW_NONE) {
                    // lastX and lastY advance after each step, so handleMotion always gets the
                    // increment since the previous event, not since the down.
                    highlightView.handleMotion(motionEdge, x, y, lastX, lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The highlight returns to None only if a gesture had started; a cancel ends it
                // the same way as a lift.
                if (motionEdge != HighlightView.GROW_NONE) {
                    highlightView.setMode(HighlightView.ModifyMode.None, true);
                }
                motionEdge = HighlightView.GROW_NONE;
                break;
        }
        // Redraws after every event, whether or not anything changed.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws the image first, so the frame is painted on top of it.
        super.onDraw(canvas);
        if (displayedBitmap.getBitmap() == null) {
            return;
        }
        if (cropMode == CropMode.PHOTO_STAMP_FREE) {
            // Refreshed before drawing so the free-draw path follows the current image placement.
            freeDrawView.setCurrentImageViewMatrix(getImageViewMatrix());
            freeDrawView.draw(canvas);
        } else if (highlightView.isAvailable()) {
            highlightView.draw(canvas);
        }
    }

    // ************************* State *************************

    public void makeEditParam(PhotoStampEditParam param, String selectedItemName) {
        // Only the active mode's state is written; the other mode's placement is left out.
        param.cropMode = cropMode;
        param.freeDrawMode = freeDrawView.getFreeDrawMode();
        if (cropMode == CropMode.PHOTO_STAMP_FREE) {
            // Null name because free drawing keeps a single frame, not one per shape.
            param.freeDrawCropsaveInstance = new CropDisplayInfoSaveInstance(null, baseMatrix, suppMatrix);
            freeDrawView.makeEditParam(param);
        } else if (highlightView.isAvailable()) {
            ShapeCropDisplayInfo info = highlightView.getDisplayInfo(baseMatrix, suppMatrix);
            // The shape's name goes with the frame so restoreInstanceStateWithEditParam can file
            // it under the same key.
            param.cropSaveInstance = new CropDisplayInfoSaveInstance(selectedItemName, info.baseMatrix, info.suppMatrix,
                    info.mainMatrix, info.drawMatrix, info.cropRect, info.absRotateAngle, info.isHorizontalFlip,
                    info.isVerticalFlip);
        }
    }

    public void restoreInstanceStateWithEditParam(PhotoStampEditParam param) {
        if (param == null) {
            return;
        }
        // A null mode here becomes PHOTO_STAMP_NORMAL.
        setCropMode(param.cropMode);
        // Frames without a rect or a name are dropped, since the map is keyed by name.
        if (param.cropSaveInstance != null && param.cropSaveInstance.cropRect != null
                && param.cropSaveInstance.name != null) {
            // Stored under its name rather than applied, so it takes effect when displayShapeCrop
            // is called with that name.
            shapeDisplayInfoMap.put(param.cropSaveInstance.name, ShapeCropDisplayInfo.build(param.cropSaveInstance));
        }
        if (param.freeDrawCropsaveInstance != null) {
            freeDrawDisplayInfo = new CropDisplayInfo(param.freeDrawCropsaveInstance.viewBaseMatrixValues,
                    param.freeDrawCropsaveInstance.viewSuppMatrixValues);
        }
        freeDrawView.restoreInstanceStateWithEditParam(param);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(PARAM_CROP_MODE, cropMode);
        if (highlightView.isAvailable()) {
            // Saved in bitmap coordinates; computeDefaultRatio uses it once in place of the
            // centred default.
            outState.putParcelable(PARAM_CROP_RECT, new RectF(highlightView.getCropRect()));
        }
        if (cropMode == CropMode.PHOTO_STAMP_NORMAL && highlightView.isAvailable()) {
            ShapeCropDisplayInfo info = highlightView.getDisplayInfo(baseMatrix, suppMatrix);
            // Null name because this frame comes back through restoredShapeInfo, not through the
            // per-name map.
            outState.putParcelable(PARAM_SHAPE_INFO, new CropDisplayInfoSaveInstance(null, info.baseMatrix,
                    info.suppMatrix, info.mainMatrix, info.drawMatrix, info.cropRect, info.absRotateAngle,
                    info.isHorizontalFlip, info.isVerticalFlip));
        }
        // The free-draw placement is saved whatever the current mode, so returning to free drawing
        // after recreation keeps it.
        if (freeDrawDisplayInfo != null) {
            outState.putParcelable(PARAM_FREE_DRAW_INFO, new CropDisplayInfoSaveInstance(null,
                    freeDrawDisplayInfo.baseMatrix, freeDrawDisplayInfo.suppMatrix));
        }
        freeDrawView.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle inState) {
        CropMode mode = (CropMode) inState.getSerializable(PARAM_CROP_MODE);
        // A missing mode keeps the current one; it is set directly, without setCropMode's null
        // handling or invalidate.
        if (mode != null) {
            cropMode = mode;
        }
        // The rect is taken only for rectangle and shape modes, and it waits in restoredCropRect
        // for the next computeDefaultRatio.
        if (cropMode != CropMode.PHOTO_STAMP_FREE) {
            restoredCropRect = inState.getParcelable(PARAM_CROP_RECT);
        }
        // The shape frame is restored only in shape mode, and only when it has a crop rect.
        if (cropMode == CropMode.PHOTO_STAMP_NORMAL) {
            CropDisplayInfoSaveInstance shape = inState.getParcelable(PARAM_SHAPE_INFO);
            if (shape != null && shape.cropRect != null) {
                restoredShapeInfo = ShapeCropDisplayInfo.build(shape);
            }
        }
        CropDisplayInfoSaveInstance free = inState.getParcelable(PARAM_FREE_DRAW_INFO);
        if (free != null) {
            freeDrawDisplayInfo = new CropDisplayInfo(free.viewBaseMatrixValues, free.viewSuppMatrixValues);
        }
        freeDrawView.onRestoreInstanceState(inState, true);
    }
}
