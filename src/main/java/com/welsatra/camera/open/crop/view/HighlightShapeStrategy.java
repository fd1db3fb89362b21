/*
 * Drives the interactive overlay for a shape crop. It keeps the crop rectangle in source-image
 * coordinates, maps it through mainMatrix into the screen rectangle drawRect, and keeps the
 * rotation about drawRect's centre in drawMatrix. draw dims everything outside the shape path, or
 * outside the rotated rectangle, and paints the outline and the handle icons. getHit turns a touch
 * into a handle code, stores radius and defaultRightTopAngle for the following steps, and
 * handleMotion routes each drag step to moving, one-axis growing or combined rotate-and-zoom,
 * which snap to the setup size and to 90-degree angles until clearCompensation resets their state.
 * setup must run before the other calls, since it creates mainMatrix, imageRect and the handle
 * drawables.
 */
package com.welsatra.camera.open.crop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.DottedRectDrawer;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.crop.model.ShapeCropDisplayInfo;
import com.welsatra.camera.open.crop.model.ShapeCropPathItem;
import com.welsatra.camera.open.edit.helper.SnapHelper;
import com.welsatra.camera.open.edit.helper.TickHelper;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.stamp.ButtonPosition;
import com.welsatra.camera.open.edit.stamp.FocusRectCalculator;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.TouchHelper;
import com.welsatra.common.android.utils.util.BitmapEx;

public class HighlightShapeStrategy implements HighlightStrategy {

    /**
     * Colour constants are instance fields because two of them come from skin theme attributes
     * resolved through SkinHelper in the constructor.
     */
    private final int COLOR_PREVIEW;
    private final int COLOR_BACKGROUND;
    private final int COLOR_TICK_LINE;
    private final int COLOR_LINE;
    /**
     * Edge length in pixels of the offscreen bitmap used to punch out the shape when clipPath is
     * unavailable; the result is stretched into drawRect.
     */
    private static final int SHAPE_BITMAP_SIZE = 320;

    private Context context;
    /**
     * Maps cropRect from image coordinates to screen coordinates in computeLayout; it is a private
     * copy made in setup and later overwritten in place.
     */
    private Matrix mainMatrix;
    /**
     * Screen bounds of the unrotated crop, rounded to whole pixels; recomputed after each change
     * to cropRect or mainMatrix.
     */
    private Rect drawRect;
    /**
     * Crop in source-image coordinates; setup keeps the caller's object, so every offset, scale or
     * set below also changes the caller's rectangle.
     */
    private RectF cropRect;
    /**
     * Holds the rotation by absRotateAngle around drawRect's centre; used to map handle positions
     * and the outline onto the screen.
     */
    private Matrix drawMatrix;
    private HighlightView.ModifyMode modifyMode = HighlightView.ModifyMode.None;
    private DottedRectDrawer dottedRectDrawer;
    private Drawable drawableForWidthResize;
    private Drawable pressedDrawableForWidthResize;
    private Drawable drawableForHeightResize;
    private Drawable pressedDrawableForHeightResize;
    private Drawable rotateDrawable;
    private Drawable rotateDrawableTab;

    /**
     * Copy of the image bounds, used as the snapping target when the crop is moved.
     */
    private RectF imageRect;
    /**
     * Written as a side effect of computeLayout, so it describes the most recent layout;
     * getBiggerRect weighs the drawn rectangle against it when placing handles.
     */
    private RectF limitedRect;

    /**
     * True while a size or angle snap is active; it switches the outline to the tick colour.
     */
    private boolean tickMode = false;
    private float prevRotateAngle = 0;
    /**
     * Accumulated rotation in degrees; getRotateDegrees reduces it modulo 360.
     */
    private float absRotateAngle = 0;
    /**
     * Angle of the rotate handle around the centre at touch-down, computed in getHit;
     * processRotation measures the finger's angle relative to it.
     */
    private float defaultRightTopAngle = 0;
    /**
     * Snapshot of the crop taken in setup; size and aspect-ratio snapping pull the crop back to
     * its width, height and ratio.
     */
    private RectF tickCropRect;

    private ShapeCropPathItem shapePathItem = new ShapeCropPathItem();
    private Paint shapePaint;

    private boolean isHorizontalFlip = false;
    private boolean isVerticalFlip = false;
    /**
     * Distance from the layout centre to the finger at the last unsnapped rotate-and-zoom step;
     * its first value is the corner distance set when the rotate handle is hit.
     */
    private float radius = 0f;

    private boolean previewMode = false;
    private final Paint focusPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint longClickPaint = new Paint();
    private SnapHelper snapHelper = new SnapHelper();

    /**
     * Previous per-event deltas, kept so TickHelper.isNoise can compare each step with the one
     * before.
     */
    private float prevDeltaDistance = 0f;
    private float prevDeltaAngle = 0f;
    /**
     * Growth held back while a one-side ratio snap holds the crop; it is re-applied once the drag
     * leaves the snap.
     */
    private float stopZoomDistX = 0f;
    private float stopZoomDistY = 0f;

    public HighlightShapeStrategy(Context context) {
        this.drawMatrix = new Matrix();
        this.context = context;

        // The preview and background colours are fixed, while the tick and line colours follow the
        // current skin.
        COLOR_PREVIEW = Color.parseColor("#333333");
        COLOR_BACKGROUND = Color.parseColor("#CC333333");
        COLOR_TICK_LINE = SkinHelper.getColorFromAttr(R.attr.color_p1_01);
        COLOR_LINE = SkinHelper.getColorFromAttr(R.attr.color_fg01_01);
    }

    @Override
    public void setup(Matrix m, Rect imageRect, RectF cropRect, int width, int height, boolean circle, float maxZoom) {
        // Copying the matrix means later changes to the caller's m do not move the overlay;
        // cropRect, by contrast, is shared.
        mainMatrix = new Matrix(m);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        // The size captured here is the reference that later snapping returns to.
        this.tickCropRect = new RectF(cropRect);
        // computeLayout reads mainMatrix and cropRect, so it must come after both assignments; it
        // also fills limitedRect.
        drawRect = computeLayout();
        focusPaint.setColor(COLOR_BACKGROUND);
        outlinePaint.setStrokeWidth(5f);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        longClickPaint.setColor(COLOR_PREVIEW);
        dottedRectDrawer = new DottedRectDrawer();
        modifyMode = HighlightView.ModifyMode.None;
        // Builds normal and pressed variants of the width, height and rotate handles.
        init();
    }

    private void init() {
        Resources resources = context.getResources();
        drawableForWidthResize = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.crop_handle_h_layer00_skin_flat, R.drawable.crop_handle_h_layer01_skin_flat, false);
        pressedDrawableForWidthResize = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.crop_handle_h_layer00_skin_flat, R.drawable.crop_handle_h_layer01_skin_flat, true);
        drawableForHeightResize = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.crop_handle_v_layer00_skin_flat, R.drawable.crop_handle_v_layer01_skin_flat, false);
        pressedDrawableForHeightResize = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.crop_handle_v_layer00_skin_flat, R.drawable.crop_handle_v_layer01_skin_flat, true);

        rotateDrawable = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.stamp_icon_handle_skin_flat, R.drawable.stamp_icon_03scale_skin_flat, false);
        rotateDrawableTab = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.stamp_icon_handle_skin_flat, R.drawable.stamp_icon_03scale_skin_flat, true);
    }

    @Override
    public void setMode(HighlightView.ModifyMode mode, boolean isResizingMode) {
        if (mode != modifyMode) {
            modifyMode = mode;
        }
    }

    @Override
    public HighlightView.ModifyMode getMode() {
        return modifyMode;
    }

    @Override
    public RectF getCropRect() {
        return cropRect;
    }

    @Override
    public RectF getImageRect() {
        return imageRect;
    }

    @Override
    public void setPathItem(ShapeCropPathItem pathItem) {
        shapePathItem = pathItem;
    }

    @Override
    public void setDisplayInfo(ShapeCropDisplayInfo info) {
        // Writes into the objects created by setup, so setup must run first or these calls fail on
        // a null mainMatrix or cropRect.
        mainMatrix.set(info.mainMatrix);
        drawMatrix.set(info.drawMatrix);
        cropRect.set(info.cropRect);
        absRotateAngle = info.absRotateAngle;
        isHorizontalFlip = info.isHorizontalFlip;
        isVerticalFlip = info.isVerticalFlip;
        // The restored crop and matrix give a new screen layout, while drawMatrix is taken as
        // saved rather than rebuilt.
        drawRect = computeLayout();
    }

    @Override
    public ShapeCropDisplayInfo getDisplayInfo(Matrix originMatrix, Matrix screenMatrix) {
        return new ShapeCropDisplayInfo(originMatrix, screenMatrix, mainMatrix, drawMatrix, cropRect, absRotateAngle, isHorizontalFlip, isVerticalFlip);
    }

    @Override
    public void setMainMatrix(Matrix matrix) {
        mainMatrix.set(matrix);
    }

    @Override
    public void initDrawMatrix() {
        // Clears the rotation both in the matrix and in the stored angle, so drawing and hit
        // testing agree at zero degrees.
        drawMatrix.reset();
        this.absRotateAngle = 0;
        initPrevRotateAngle();
    }

    @Override
    public void initFlipFlag() {
        this.isHorizontalFlip = false;
        this.isVerticalFlip = false;
    }

    @Override
    public boolean isHorizontalFlip() {
        return isHorizontalFlip;
    }

    @Override
    public boolean isVerticalFlip() {
        return isVerticalFlip;
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public void startPreviewMode() {
        previewMode = true;
    }

    @Override
    public void endPreviewMode() {
        if (previewMode) {
            previewMode = false;
        } else {
            return;
        }
    }

    @Override
    public boolean isAvailable() {
        // All three are assigned by setup; until then drawing or hit testing would dereference
        // null.
        return mainMatrix != null && cropRect != null && imageRect != null;
    }

    @Override
    public boolean contains(float x, float y) {
        // Undoes the rotation around the layout centre so the touch can be tested against the
        // axis-aligned rectangle; at 90 degrees, a touch to the right of centre maps to one above
        // it.
        Rect computedDrawRect = computeLayout();
        float[] points = new float[]{x, y};
        Matrix testRotateMatrix = new Matrix();
        testRotateMatrix.postRotate(-getRotateDegrees(), computedDrawRect.centerX(), computedDrawRect.centerY());
        testRotateMatrix.mapPoints(points);

        return computedDrawRect.contains((int) points[0], (int) points[1]);
    }

    @Override
    public void invalidate() {
        // Rebuilds drawMatrix as a pure rotation about the new layout centre; mapping the centre
        // through the just-reset identity matrix leaves it unchanged.
        drawRect = computeLayout();
        drawMatrix.reset();

        float[] center = new float[]{drawRect.centerX(), drawRect.centerY()};
        drawMatrix.mapPoints(center);
        drawMatrix.postRotate(getRotateDegrees(), center[0], center[1]);
    }

    @Override
    public float getRotateDegrees() {
        // Java's float remainder keeps the sign: 370 gives 10, and -30 stays -30.
        return absRotateAngle % 360;
    }

    @Override
    public void draw(Canvas canvas, Rect outsideRect) {
        // This save pairs with the restore in whichever branch runs, so the clip does not carry
        // over into later drawing.
        canvas.save();

        Path fixedPath = new Path();
        // Rectangle outline in screen space; it is transformed by drawMatrix below so it is drawn
        // rotated.
        fixedPath.addRect(new RectF(drawRect), Path.Direction.CW);
        // Outline colour priority: snap feedback first, then preview, then the skin line colour.
        if (tickMode) {
            outlinePaint.setColor(COLOR_TICK_LINE);
        } else {
            outlinePaint.setColor(previewMode ? COLOR_PREVIEW : COLOR_LINE);
        }
        fixedPath.transform(drawMatrix);

        try {
            // Clipping out the shape, or the rotated rectangle when no valid shape is set, lets
            // one rectangle fill dim everything else.
            canvas.clipPath(shapePathItem.isValidItem() ? getClipPath() : fixedPath, Region.Op.DIFFERENCE);
        } catch (UnsupportedOperationException e) {
            // clipPath 를 지원하지 않는 경우 회전된 사각형 clip 과 도형 비트맵으로 대신 그린다.
            canvas.save();
            // The fallback dims outside the rotated rectangle, then draws the shape bitmap inside
            // it so the corners around the shape are dimmed as well.
            canvas.rotate(getRotateDegrees(), drawRect.centerX(), drawRect.centerY());
            canvas.clipRect(drawRect, Region.Op.DIFFERENCE);
            RectF backgrounfRectF = new RectF(outsideRect);
            drawMatrix.mapRect(backgrounfRectF);
            canvas.drawRect(backgrounfRectF, previewMode ? longClickPaint : focusPaint);
            canvas.restore();

            // Unlike the normal path, here the outline goes beneath the shape bitmap and the
            // dotted rectangle.
            canvas.drawPath(fixedPath, outlinePaint);

            drawShapeBitmap(canvas);

            drawBiggerRect(canvas);
            drawButtons(canvas);
            canvas.restore();
            return;
        }

        canvas.drawRect(outsideRect, previewMode ? longClickPaint : focusPaint);
        // Restoring before the dotted rectangle, outline and buttons keeps them from being clipped
        // by the DIFFERENCE clip.
        canvas.restore();

        drawBiggerRect(canvas);

        canvas.drawPath(fixedPath, outlinePaint);

        drawButtons(canvas);
    }

    // 반환값: 1 = 없음, 2 = 가로 크기 조절, 16 = 세로 크기 조절, 32 = 이동, 64 = 회전 및 확대
    @Override
    public int getHit(float x, float y) {
        // Handle codes are tested in a fixed order and later matches overwrite earlier ones:
        // rotate corner, then the width handle, then the height handle, with move chosen only if
        // none matched. A touch within reach of both the rotate corner and a side handle therefore
        // resolves to the side handle.
        int hit;

        final Rect screenRect = computeLayout();
        // Handles sit on the rectangle chosen by getBiggerRect from the layout and limitedRect;
        // the computeLayout call just above refreshed limitedRect.
        final RectF calculatedRect = FocusRectCalculator.getBiggerRect(new RectF(screenRect), limitedRect);

        if (isGrowAndRotateType(x, y, calculatedRect)) {
            hit = HighlightView.GROW_AND_ROTATE;
        } else {
            hit = HighlightView.GROW_NONE;
        }

        // The width handle sits at the midpoint of the right edge, or of the left edge once the
        // crop is horizontally flipped; the height handle follows the same rule for bottom and
        // top.
        float horizontalHandleX = isHorizontalFlip ? calculatedRect.left : calculatedRect.right;
        float horizontalHandleY = calculatedRect.top + (calculatedRect.bottom - calculatedRect.top) / 2;
        if (isContain(x, y, horizontalHandleX, horizontalHandleY)) {
            hit = 2;
        }

        float verticalHandleX = calculatedRect.left + (calculatedRect.right - calculatedRect.left) / 2;
        float verticalHandleY = isVerticalFlip ? calculatedRect.top : calculatedRect.bottom;
        if (isContain(x, y, verticalHandleX, verticalHandleY)) {
            hit = 16;
        }

        float[] points = new float[]{x, y};

        Matrix testRotateMatrix = new Matrix();
        testRotateMatrix.postRotate(-getRotateDegrees(), calculatedRect.centerX(), calculatedRect.centerY());
        testRotateMatrix.mapPoints(points);

        // The move test unrotates the touch around the handle rectangle's centre and truncates it
        // to ints.
        if (hit == HighlightView.GROW_NONE && calculatedRect.contains((int) points[0], (int) points[1])) {
            hit = HighlightView.MOVE;
        }

        // Only a final rotate hit fixes the reference angle that processRotation measures against.
        if (hit == HighlightView.GROW_AND_ROTATE) {
            defaultRightTopAngle = TouchHelper.calcDefaultRightTopAngle(drawRect.centerX(), drawRect.centerY(), new RectF(drawRect), isHorizontalFlip, isVerticalFlip, ButtonPosition.RIGHT_BOTTOM);
        }

        return hit;
    }

    /**
     * The rotate handle is the right-bottom corner. On a hit, radius becomes the corner's distance
     * from the centre, which is the baseline for the first zoom step; a 200 by 100 rectangle gives
     * about 111.8.
     */
    private boolean isGrowAndRotateType(float x, float y, RectF calculatedRect) {

        float[] points = { calculatedRect.right, calculatedRect.bottom };

        if (isContain(x, y, points[0], points[1])) {
            radius = getDistance(new PointF(calculatedRect.centerX(), calculatedRect.centerY()), new PointF(points[0], points[1]));
            return true;
        }
        return false;
    }

    private float getDistance(PointF p1, PointF p2) {
        float x = p1.xPos - p2.xPos;
        float y = p1.yPos - p2.yPos;
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean handleMotion(int hit, float x2, float y2, float x1, float y1) {
        // With no handle hit, the caller receives false and nothing changes.
        if (hit == HighlightView.GROW_NONE) {
            return false;
        }
        final float moveX = x2 - x1;
        final float moveY = y2 - y1;

        final Rect computedLayout = computeLayout();

        if (hit == HighlightView.MOVE) {
            // Screen pixels become image units through the crop-to-layout scale: a crop 1000 units
            // wide shown 250 px wide turns a 10 px drag into 40.
            moveBy(moveX * (cropRect.width() / computedLayout.width()),
                    moveY * (cropRect.height() / computedLayout.height()));
        } else if (hit == HighlightView.GROW_AND_ROTATE) {
            rotateAndZoom(x2, y2, computedLayout);
        } else {
            // Any other code is treated as a side handle; grow reads the 2 and 16 bits from it.
            grow(x2, y2, x1, y1, computedLayout, hit);
        }

        return true;
    }

    void moveBy(float dx, float dy) {
        // moveShapeCropRect itself refreshes drawRect and drawMatrix; the returned area is widened
        // by 50 px per side.
        Rect invalidRect = moveShapeCropRect(dx, dy);
        invalidRect.inset(-50, -50);
        initPrevRotateAngle();
    }

    private void initPrevRotateAngle() {
        prevRotateAngle = 0;
    }

    private Rect moveShapeCropRect(float dx, float dy) {

        // Snapping to the image edges is tried only at exact multiples of 90 degrees, where the
        // rotated crop still has axis-aligned bounds.
        if ((absRotateAngle % 90) == 0) {
            RectF checkingImageRect = new RectF(imageRect);
            RectF checkingCropRect = new RectF(cropRect);

            // The copy is rotated so that at 90 or 270 degrees its width and height are swapped to
            // match what is shown, and it is rotated back after a successful snap.
            Matrix m = new Matrix();
            m.postRotate(getRotateDegrees(), cropRect.centerX(),
                    cropRect.centerY());
            m.mapRect(checkingCropRect);
            if (snapHelper.trySnap(dx, dy, checkingImageRect, checkingCropRect)) {
                m.reset();
                m.postRotate(-getRotateDegrees(), checkingCropRect.centerX(),
                        checkingCropRect.centerY());
                m.mapRect(checkingCropRect);

                cropRect.set(checkingCropRect);
            } else {
                // crop rect 는 화면좌표가 아닌, 원본이미지 좌표로만 변경할것.
                cropRect.offset(dx, dy);
            }
        } else {
            cropRect.offset(dx, dy);
        }

        // The return value is the union of the old and new rotated screen bounds, so both places
        // are covered.
        RectF canvasInvalidRectF = new RectF(drawRect);
        drawMatrix.mapRect(canvasInvalidRectF);
        Rect canvasInvalidRect = new Rect(
                Math.round(canvasInvalidRectF.left),
                Math.round(canvasInvalidRectF.top), Math.round(canvasInvalidRectF.right),
                Math.round(canvasInvalidRectF.bottom));

        // The layout is recomputed from the moved crop, and drawMatrix is rebuilt around its new
        // centre.
        drawRect = computeLayout();
        drawMatrix.reset();

        drawMatrix.postRotate(getRotateDegrees(), drawRect.centerX(), drawRect.centerY());
        canvasInvalidRectF = new RectF(drawRect);
        drawMatrix.mapRect(canvasInvalidRectF);

        canvasInvalidRect.union(new Rect(
                Math.round(canvasInvalidRectF.left),
                Math.round(canvasInvalidRectF.top), Math.round(canvasInvalidRectF.right),
                Math.round(canvasInvalidRectF.bottom)));

        return canvasInvalidRect;

    }

    private void grow(float x2, float y2, float x1, float y1, Rect computedLayout, int hit) {
        float[] points = new float[]{x2, y2};
        float[] prevPoints = new float[]{x1, y1};

        // 회전을 되돌린 좌표계에서 이동량을 계산한다.
        Matrix rotateMatrix = new Matrix();
        // Unrotating both points measures the drag along the crop's own axes; at 90 degrees, a
        // vertical finger move reads as horizontal.
        rotateMatrix.postRotate(-getRotateDegrees(), drawRect.centerX(), drawRect.centerY());
        rotateMatrix.mapPoints(points);
        rotateMatrix.mapPoints(prevPoints);

        float changedX = points[0] - prevPoints[0];
        float changedY = points[1] - prevPoints[1];

        // Bit 2 keeps only the horizontal change and bit 16 only the vertical change.
        if ((hit & 2) == 0) {
            changedX = 0;
        }
        if ((hit & 16) == 0) {
            changedY = 0;
        }

        // The horizontal change is negated because getOneSideGrowRectF adds dx to left and
        // subtracts it from right, so a 10-unit drag to the right grows the width by 20 about the
        // centre. Zero layout sizes skip the scale to avoid dividing by zero.
        processOneSideGrowing(((hit & 2) != 0 ? -1 : 1)
                        * (computedLayout.width() > 0 ? changedX * (cropRect.width() / computedLayout.width()) : changedX),
                computedLayout.height() > 0 ? changedY * (cropRect.height() / computedLayout.height()) : changedY);

        drawRect = computeLayout();
    }

    private boolean isEnabledTick() {
        // Tick feedback also holds while the crop's width and height exactly equal the setup size,
        // at any angle.
        return ((absRotateAngle % 90) == 0) ||
                (Math.abs(tickCropRect.width()) == Math.abs(cropRect.width())) &&
                        (Math.abs(tickCropRect.height()) == Math.abs(cropRect.height()));
    }

    private void rotateAndZoom(float x2, float y2, Rect computedLayout) {
        // The pivot is the current layout centre, so rotation and zoom both turn about it.
        PointF centerPoint = new PointF(computedLayout.centerX(), computedLayout.centerY());
        PointF currentPoint = new PointF(x2, y2);

        float currentDistance = getDistance(centerPoint, currentPoint);
        // Scaling runs first; its snap result both gates rotation snapping and decides whether
        // radius moves.
        boolean checkZoomTick = processScaling(radius, currentDistance, centerPoint);
        boolean checkRotateTick = processRotation(checkZoomTick, currentPoint, centerPoint);

        // While a size snap holds, radius keeps the last unsnapped distance, so the finger must
        // travel far enough from it to break the snap.
        if (!checkZoomTick) {
            radius = currentDistance;
        }

        tickMode = checkZoomTick || checkRotateTick || isEnabledTick();
    }

    private void processOneSideGrowing(float dx, float dy) {
        // A step whose dy is 0 is taken as horizontal; the ratio tested is the setup rectangle's
        // side along that axis over its other side.
        RectF checkingRectF = getOneSideGrowRectF(dx, dy);

        boolean isHorizontalDirection = (dy == 0);
        float currentSideSize = isHorizontalDirection ?
                tickCropRect.width() : tickCropRect.height();
        float currentOtherSideSize = isHorizontalDirection ?
                tickCropRect.height() : tickCropRect.width();
        float currentRatio = currentSideSize / currentOtherSideSize;

        // The candidate ratio includes the growth held back during an ongoing snap, so the snap
        // releases only when the total drag leaves the 0.02 tolerance.
        boolean checkZoomTick = TickHelper.checkZoomTick(
                currentRatio,
                Math.abs(isHorizontalDirection ?
                        (checkingRectF.width() + stopZoomDistX) / (checkingRectF.height() + stopZoomDistY) :
                        (checkingRectF.height() + stopZoomDistY) / (checkingRectF.width() + stopZoomDistX)),
                0.02f);

        if (checkZoomTick) {
            // Snapping scales only the moving axis so the ratio equals the setup ratio: with a 200
            // by 100 setup and a 196 by 100 crop, zoomRatio is about 1.0204 and the width becomes
            // 200.
            float currentRatioForZoom = isHorizontalDirection ?
                    cropRect.width() / cropRect.height() : cropRect.height() / cropRect.width();
            float zoomRatio = Math.abs(currentRatio / currentRatioForZoom);
            zoom(isHorizontalDirection ? zoomRatio : 1,
                    isHorizontalDirection ? 1 : zoomRatio,
                    cropRect.centerX(), cropRect.centerY());

            // The suppressed step is stored rather than applied.
            stopZoomDistX += dx;
            stopZoomDistY += dy;
        } else {
            // Outside a snap the step is applied, then the stored drag on top of it, and the store
            // is emptied.
            cropRect.set(checkingRectF);
            checkingRectF = getOneSideGrowRectF(stopZoomDistX, stopZoomDistY);
            cropRect.set(checkingRectF);

            stopZoomDistX = 0;
            stopZoomDistY = 0;
        }

        tickMode = checkZoomTick;
    }

    /**
     * Grows or shrinks symmetrically about the centre: left moves by +dx and right by -dx, top by
     * -dy and bottom by +dy. If the edges cross, they are swapped back into order and the matching
     * flip flag is set, so the handles move to the other side; 0..100 with dx 60 gives 40..60,
     * flipped. The flags change even when the caller uses the result only for a test.
     */
    private RectF getOneSideGrowRectF(float dx, float dy) {
        RectF checkingRectF = new RectF(cropRect);

        // When already flipped, the edges are read the other way round, and the flag is recomputed
        // from the new order on each call.
        float left = isHorizontalFlip ? checkingRectF.right : checkingRectF.left;
        float right = isHorizontalFlip ? checkingRectF.left : checkingRectF.right;
        left += dx;
        right -= dx;
        if (left > right) {
            isHorizontalFlip = true;
            float temp = right;
            right = left;
            left = temp;
        } else {
            isHorizontalFlip = false;
        }

        float top = isVerticalFlip ? checkingRectF.bottom : checkingRectF.top;
        float bottom = isVerticalFlip ? checkingRectF.top : checkingRectF.bottom;
        top -= dy;
        bottom += dy;
        if (top > bottom) {
            isVerticalFlip = true;
            float temp = bottom;
            bottom = top;
            top = temp;
        } else {
            isVerticalFlip = false;
        }

        checkingRectF.set(left, top, right, bottom);
        return checkingRectF;
    }

    private void zoom(float sx, float sy, float px, float py) {
        Matrix zoomMatrix = new Matrix();
        // Scales cropRect in place about its own centre and refreshes the layout.
        zoomMatrix.postScale(sx, sy, cropRect.centerX(), cropRect.centerY());
        zoomMatrix.mapRect(cropRect);
        drawRect = computeLayout();
    }

    public void rotateAbs(float changedRotateAngle) {
        // Undoes the stored rotation and applies the new absolute angle about drawRect's centre,
        // leaving the matrix at the new angle; the stored angle is normalised by TickHelper.
        drawMatrix.postRotate(-absRotateAngle, drawRect.centerX(), drawRect.centerY());
        drawMatrix.postRotate(changedRotateAngle, drawRect.centerX(), drawRect.centerY());

        absRotateAngle = TickHelper.getNormalizedAngle(changedRotateAngle);
        prevRotateAngle = 0;
    }

    @Override
    public void clearCompensation() {
        // Resets all per-gesture snapping state, so the next gesture starts with no held-back
        // growth and no previous deltas.
        tickMode = false;
        prevDeltaDistance = 0f;
        prevDeltaAngle = 0f;
        stopZoomDistX = 0f;
        stopZoomDistY = 0f;

        initPrevRotateAngle();
    }

    private boolean checkScalableAndUpdateDelta(float currentDistance, float prevDistance) {
        float currentDeltaDistance = currentDistance - prevDistance;
        // The finally block stores this step's delta after the noise test has used the previous
        // one, on every return.
        try {
            return !TickHelper.isNoise(currentDeltaDistance, prevDeltaDistance, 0.5f, 2.0f);
        } finally {
            prevDeltaDistance = currentDeltaDistance;
        }
    }

    private boolean checkRotatalbeAndUpdateDelta(float currentAngle, float prevAngle) {
        float currentDeltaAngle = currentAngle - prevAngle;
        try {
            // Angle noise uses tighter thresholds than distance: 0.05 and 0.5 instead of 0.5 and
            // 2.0.
            return !TickHelper.isNoise(currentDeltaAngle, prevDeltaAngle, 0.05f, 0.5f);
        } finally {
            prevDeltaAngle = currentDeltaAngle;
        }
    }

    private boolean processScaling(float prevDistance, float currentDistance, PointF centerPoint) {
        boolean scalable = checkScalableAndUpdateDelta(currentDistance, prevDistance);

        // scaleFactor is the finger's distance from the centre divided by radius, so 120 after 100
        // scales by 1.2.
        float scaleFactor = currentDistance / prevDistance;
        boolean checkZoomTick = false;
        if (scalable) {
            // Size snapping is considered only for steps that grow by at most 30 px, shrinking
            // included; larger jumps scale freely.
            if (currentDistance - prevDistance <= 30) {
                // Each axis is compared with the setup size after the pending scale: a crop 198
                // wide against a setup width of 200, with factor 1.005, gives about 0.995, which
                // is within 0.02 of 1.
                float scaleTemp = Math.abs(cropRect.width() / tickCropRect.width() * scaleFactor);
                boolean checkXTick = TickHelper.checkZoomTick(1, scaleTemp, 0.02f);

                scaleTemp = Math.abs(cropRect.height() / tickCropRect.height() * scaleFactor);
                boolean checkYTick = TickHelper.checkZoomTick(1, scaleTemp, 0.02f);

                checkZoomTick = checkXTick && checkYTick;
                if (checkZoomTick) {
                    // With both axes near the setup size, the crop is set exactly back to it.
                    zoom(
                            Math.abs(tickCropRect.width() / cropRect.width()),
                            Math.abs(tickCropRect.height() / cropRect.height()),
                            centerPoint.xPos, centerPoint.yPos);
                } else {
                    zoom(scaleFactor, scaleFactor, centerPoint.xPos, centerPoint.yPos);
                }
            } else {
                zoom(scaleFactor, scaleFactor, centerPoint.xPos, centerPoint.yPos);
            }
        }

        return checkZoomTick;
    }

    private boolean processRotation(boolean checkZoomTick, PointF currentPoint, PointF centerPoint) {
        float changedX = currentPoint.xPos - centerPoint.xPos;
        float changedY = currentPoint.yPos - centerPoint.yPos;
        // atan2 gives the finger's angle about the centre in degrees, from -180 to 180;
        // subtracting the handle's starting angle gives the target absolute rotation.
        float currentAngle = (float) Math.toDegrees(Math.atan2(changedY, changedX));
        float changedRotateAngle = -(defaultRightTopAngle - currentAngle);
        boolean checkRotateTick = false;

        // prevRotateAngle is set to the current rotation on each step, so the noise test sees the
        // finger's angle relative to it.
        prevRotateAngle = absRotateAngle;
        if (checkRotatalbeAndUpdateDelta(currentAngle, prevRotateAngle)) {
            float tickCheckMaxValue = 3;
            float changedAngle = changedRotateAngle - prevRotateAngle;
            float absRotateAngleTemp = TickHelper.getNormalizedAngle(changedRotateAngle);
            // TickHelper checks the normalised target angle with a window of 3.
            checkRotateTick = TickHelper.checkRotationTick(absRotateAngleTemp, tickCheckMaxValue);
            if (!checkZoomTick && checkRotateTick) {
                // The snap applies only when the angle is not already a multiple of 90; the
                // rotation is advanced by the remaining step plus TickHelper's correction.
                if ((absRotateAngle % 90) != 0) {
                    float tickAngle = TickHelper.getDeltaAngle(absRotateAngleTemp, tickCheckMaxValue);
                    drawMatrix.postRotate(changedAngle + tickAngle, centerPoint.xPos, centerPoint.yPos);
                    absRotateAngle += (changedAngle + tickAngle);
                    absRotateAngle = TickHelper.getNormalizedAngle(absRotateAngle);
                }
            } else {
                // Otherwise the crop turns to the target angle only when the estimated angle is at
                // least 1.3 degrees from a 90-degree tick, so a snapped angle holds until the
                // finger clearly leaves it. A zoom snap also lands here, so it takes precedence
                // over rotation snapping.
                float borderDistance = TickHelper.measureDistanceFrom90Tick(
                        TickHelper.getEstimatedAbsRotatedAngle(absRotateAngle, currentAngle, prevRotateAngle));
                if (borderDistance >= 1.3f) {
                    rotateAbs(changedRotateAngle);
                }

                prevRotateAngle = currentAngle;
            }
        }

        return checkRotateTick;
    }

    private Path getClipPath() {
        // The shape is flipped, scaled to drawRect and rotated, each about its own bounds centre,
        // and then moved so that centre lands on drawRect's; an item 100 wide in a drawRect 300 px
        // wide is scaled by 3.
        Path path = new Path(shapePathItem.path);

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        Matrix matrix = new Matrix();
        matrix.preScale(isHorizontalFlip ? -1 : 1, (!isVerticalFlip ? 1 : -1), bounds.centerX(), bounds.centerY());
        matrix.postScale((float) drawRect.width() / shapePathItem.width, (float) drawRect.height() / shapePathItem.height, bounds.centerX(), bounds.centerY());
        matrix.postRotate(getRotateDegrees(), bounds.centerX(), bounds.centerY());
        matrix.postTranslate(drawRect.centerX() - bounds.centerX(), drawRect.centerY() - bounds.centerY());

        path.transform(matrix);

        return path;
    }

    private void drawShapeBitmap(Canvas canvas) {
        if (!shapePathItem.isValidItem()) {
            return;
        }

        if (shapePaint == null) {
            shapePaint = new Paint();
        }

        // A fresh bitmap is made and then recycled on every call.
        Bitmap shapeBitmap = BitmapEx.createBitmap(SHAPE_BITMAP_SIZE, SHAPE_BITMAP_SIZE, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(shapeBitmap);
        Path path = new Path(shapePathItem.path);

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        Matrix matrix = new Matrix();
        // The path is scaled from the item's size to the bitmap size and centred in it.
        matrix.postScale((float) shapeBitmap.getWidth() / shapePathItem.width,
                (float) shapeBitmap.getHeight() / shapePathItem.height,
                bounds.centerX(), bounds.centerY());
        matrix.postTranslate(shapeBitmap.getWidth() / 2f - bounds.centerX(),
                shapeBitmap.getHeight() / 2f - bounds.centerY());
        path.transform(matrix);

        bitmapCanvas.drawColor(previewMode ? COLOR_PREVIEW : COLOR_BACKGROUND);
        shapePaint.reset();
        // DST_OUT erases the bitmap where the path is drawn, leaving a transparent hole in the dim
        // fill.
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        shapePaint.setAntiAlias(true);
        bitmapCanvas.drawPath(path, shapePaint);

        canvas.save();
        canvas.rotate(getRotateDegrees(), drawRect.centerX(), drawRect.centerY());
        // The bitmap is rotated and mirrored about drawRect's centre to match getClipPath, then
        // stretched into drawRect.
        canvas.scale(isHorizontalFlip ? -1 : 1, (!isVerticalFlip ? 1 : -1), drawRect.centerX(), drawRect.centerY());
        shapePaint.reset();
        shapePaint.setFilterBitmap(true);
        shapePaint.setAntiAlias(true);
        canvas.drawBitmap(shapeBitmap,
                new Rect(0, 0, shapeBitmap.getWidth(), shapeBitmap.getHeight()),
                drawRect, shapePaint);
        shapeBitmap.recycle();
        canvas.restore();
    }

    private void drawBiggerRect(Canvas canvas) {
        RectF calculatedRect = FocusRectCalculator.getBiggerRect(new RectF(drawRect), limitedRect);
        // The dotted frame is drawn only when getBiggerRect returns the limitedRect object itself;
        // the first argument is a fresh copy, so identity tells which one was chosen.
        if (calculatedRect != limitedRect) {
            return;
        }

        canvas.save();

        canvas.rotate(getRotateDegrees(), calculatedRect.centerX(), calculatedRect.centerY());
        dottedRectDrawer.draw(canvas, calculatedRect);

        canvas.restore();
    }

    private void drawButtons(Canvas canvas) {
        // No handles are shown in preview mode.
        if (previewMode == true) {
            return;
        }

        // Right and bottom are extended by one pixel before the handle rectangle is chosen, and
        // its edges are then truncated to ints.
        RectF calculatedWithDimensionAdded = new RectF(
                drawRect.left, drawRect.top, drawRect.right + 1, drawRect.bottom + 1);
        RectF calculatedRect = FocusRectCalculator.getBiggerRect(calculatedWithDimensionAdded, limitedRect);

        Rect calculatedTargetRect = new Rect(
                (int) calculatedRect.left, (int) calculatedRect.top, (int) calculatedRect.right,
                (int) calculatedRect.bottom);

        // This uses integer division on the int edges: left 10 and right 21 give 15.
        int crossX = Math.round(drawRect.left + (drawRect.right - drawRect.left) / 2);
        int crossY = Math.round(drawRect.top + (drawRect.bottom - drawRect.top) / 2);
        Point cross = new Point(crossX, crossY);

        // Only one handle is drawn pressed: the width handle for GrowLeft, the height handle for
        // GrowBottom, and the rotate handle for GrowAndRotate.
        if (modifyMode == HighlightView.ModifyMode.GrowLeft) {
            drawShapeCropPressedLeftButton(canvas, calculatedTargetRect, cross);
        } else if (modifyMode == HighlightView.ModifyMode.GrowBottom) {
            drawShapeCropPressedBottomButton(canvas, calculatedTargetRect, cross);
        } else if(modifyMode == HighlightView.ModifyMode.GrowAndRotate) {
            drawShapeCropPressedRotateButton(canvas, calculatedTargetRect, cross);
        } else {
            drawShapeCropNormalButton(canvas, calculatedTargetRect, cross);
        }
    }

    private void drawShapeCropPressedLeftButton(Canvas canvas, Rect calculatedTargetRect, Point cross) {
        // A null drawable gives zero half-sizes, and drawButton then draws its fallback square.
        int horizontalHalfWidthOfPressedTab = pressedDrawableForWidthResize != null ? pressedDrawableForWidthResize.getIntrinsicWidth() / 2 : 0;
        int horizontalHalfHeightOfPressedTab = pressedDrawableForWidthResize != null ? pressedDrawableForWidthResize.getIntrinsicHeight() / 2 : 0;
        int verticalHalfWidth = drawableForHeightResize != null ? drawableForHeightResize.getIntrinsicWidth() / 2 : 0;
        int verticalHalfHeight = drawableForHeightResize != null ? drawableForHeightResize.getIntrinsicHeight() / 2 : 0;

        drawButton(pressedDrawableForWidthResize, canvas,
                isHorizontalFlip ? calculatedTargetRect.left : calculatedTargetRect.right, cross.y,
                horizontalHalfWidthOfPressedTab, horizontalHalfHeightOfPressedTab);

        drawButton(drawableForHeightResize, canvas,
                cross.x, isVerticalFlip ? calculatedTargetRect.top : calculatedTargetRect.bottom,
                verticalHalfWidth, verticalHalfHeight);

        drawRotateAndZoomButton(rotateDrawable, canvas, calculatedTargetRect);
    }

    private void drawShapeCropPressedBottomButton(Canvas canvas, Rect calculatedTargetRect, Point cross) {
        int horizontalHalfWidth = drawableForWidthResize != null ? drawableForWidthResize.getIntrinsicWidth() / 2 : 0;
        int horizontalHalfHeight = drawableForWidthResize != null ? drawableForWidthResize.getIntrinsicHeight() / 2 : 0;
        int verticalHalfWidthOfPressedTab = pressedDrawableForHeightResize != null ? pressedDrawableForHeightResize.getIntrinsicWidth() / 2 : 0;
        int verticalHalfHeightOfPressedTab = pressedDrawableForHeightResize != null ? pressedDrawableForHeightResize.getIntrinsicHeight() / 2 : 0;

        drawButton(drawableForWidthResize, canvas,
                isHorizontalFlip ? calculatedTargetRect.left : calculatedTargetRect.right, cross.y,
                horizontalHalfWidth, horizontalHalfHeight);

        drawButton(pressedDrawableForHeightResize, canvas,
                cross.x, isVerticalFlip ? calculatedTargetRect.top : calculatedTargetRect.bottom,
                verticalHalfWidthOfPressedTab, verticalHalfHeightOfPressedTab);

        drawRotateAndZoomButton(rotateDrawable, canvas, calculatedTargetRect);
    }

    private void drawShapeCropNormalLeftBottomButton(Canvas canvas, Rect calculatedTargetRect, Point cross) {
        int horizontalHalfWidth = drawableForWidthResize != null ? drawableForWidthResize.getIntrinsicWidth() / 2 : 0;
        int horizontalHalfHeight = drawableForWidthResize != null ? drawableForWidthResize.getIntrinsicHeight() / 2 : 0;

        int verticalHalfWidth = drawableForHeightResize != null ? drawableForHeightResize.getIntrinsicWidth() / 2 : 0;
        int verticalHalfHeight = drawableForHeightResize != null ? drawableForHeightResize.getIntrinsicHeight() / 2 : 0;

        drawButton(drawableForWidthResize, canvas,
                isHorizontalFlip ? calculatedTargetRect.left : calculatedTargetRect.right, cross.y,
                horizontalHalfWidth, horizontalHalfHeight);

        drawButton(drawableForHeightResize, canvas,
                cross.x, isVerticalFlip ? calculatedTargetRect.top : calculatedTargetRect.bottom,
                verticalHalfWidth, verticalHalfHeight);
    }

    private void drawShapeCropPressedRotateButton(Canvas canvas, Rect calculatedRect, Point cross) {
        drawShapeCropNormalLeftBottomButton(canvas, calculatedRect, cross);
        drawRotateAndZoomButton(rotateDrawableTab, canvas, calculatedRect);
    }

    private void drawShapeCropNormalButton(Canvas canvas, Rect calculatedTargetRect, Point cross) {
        drawShapeCropNormalLeftBottomButton(canvas, calculatedTargetRect, cross);
        drawRotateAndZoomButton(rotateDrawable, canvas, calculatedTargetRect);
    }

    /**
     * The rotate handle always sits at the right-bottom corner regardless of the flip flags,
     * matching isGrowAndRotateType.
     */
    private void drawRotateAndZoomButton(Drawable buttonDrawable, Canvas canvas, Rect calculatedRect) {
        int halfWidth =  buttonDrawable == null ? 0 : buttonDrawable.getIntrinsicWidth() / 2;
        int halfHeight = buttonDrawable == null ? 0 : buttonDrawable.getIntrinsicHeight() / 2;

        drawButton(buttonDrawable, canvas,
                calculatedRect.right, calculatedRect.bottom, halfWidth, halfHeight);
    }

    private void drawButton(Drawable buttonDrawable, Canvas canvas, int cx, int cy, int halfWidth, int halfHeight) {
        drawButton(buttonDrawable, canvas, cx, cy, halfWidth, halfHeight, 0);
    }

    private void drawButton(Drawable buttonDrawable, Canvas canvas, int cx, int cy, int halfWidth, int halfHeight, float startAngle) {
        float[] calculatedCrossPointOfRotatableButton = new float[]{cx, cy};

        // The handle centre goes through drawMatrix to its rotated screen position, and the canvas
        // then turns about it so the icon follows the crop's angle.
        drawMatrix.mapPoints(calculatedCrossPointOfRotatableButton);
        cx = (int) calculatedCrossPointOfRotatableButton[0];
        cy = (int) calculatedCrossPointOfRotatableButton[1];

        canvas.save();

        canvas.rotate(absRotateAngle + startAngle, cx, cy);

        if (buttonDrawable != null) {
            buttonDrawable.setBounds(cx - (halfWidth), cy - (halfHeight),
                    cx + (halfWidth), cy + (halfHeight));

            buttonDrawable.draw(canvas);
        } else {
            // Without a drawable, a 40 px outlined square marks the handle.
            int pointOffset = 20;
            canvas.drawRect(new Rect(cx - pointOffset, cy - pointOffset,
                            cx += pointOffset, cy += pointOffset),
                    outlinePaint);
        }
        canvas.restore();
    }

    /**
     * The hit area is a 100 px square centred on the handle's rotated screen position: a handle at
     * 300,200 accepts a touch at 340,160.
     */
    private boolean isContain(float x, float y, float crossX, float crossY) {
        float[] crossPoints = new float[]{crossX, crossY};
        drawMatrix.mapPoints(crossPoints);

        final int offset = 50;
        return crossPoints[0] - offset <= x && crossPoints[0] + offset >= x &&
                crossPoints[1] - offset <= y && crossPoints[1] + offset >= y;
    }

    private Rect computeLayout() {
        // mapRect yields the axis-aligned screen bounds of the crop under mainMatrix.
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        mainMatrix.mapRect(r);

        android.graphics.PointF nimbus = new android.graphics.PointF(r.centerX(), r.centerY());
        // As a side effect, limitedRect is recomputed around the mapped centre and size, so every
        // caller of computeLayout also refreshes it.
        limitedRect = FocusRectCalculator.getLimitedRect(context, nimbus,
                new Size(r.width(), r.height()), new android.graphics.PointF(1.0f, 1.0f), null);

        // Edges are rounded to the nearest pixel.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }
}
