/*
 * Keeps a crop rectangle in image coordinates, maps it to the screen through mainMatrix, and
 * handles drawing, handle hit tests and drag gestures for it. setup must run first: it copies the
 * matrix and image bounds, keeps the caller's crop RectF, records the starting width/height ratio
 * and builds the handle drawables. A gesture goes from getHit, which picks a handle code or MOVE,
 * to handleMotion, which scales the screen delta into image units and then moves the rectangle or
 * grows it through getGrowRect, getComputedGrowDelta and one of two transform helpers before
 * setCropRect stores the result. In free mode a result whose short/long side ratio falls below
 * 9:16 is pulled back along the dragged edge, and a warning dialog appears at most once per setup.
 * computeLayout refreshes both drawRect and limitedRect, and draw and the hit tests read both.
 */
package com.welsatra.camera.open.crop.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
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
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.stamp.FocusRectCalculator;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.TouchHelper;

import java.util.ArrayList;

public class HighlightNormalStrategy implements HighlightStrategy {

    //최소 crop 사이즈
    private static final int CROP_MIN_SIZE = 150;

    /**
     * The ratio test divides the shorter side by the longer, so results run from 0 to 1; 9/16 =
     * 0.5625 is the lowest accepted and MAX_RATIO of 1 is always met.
     */
    private static final float MIN_RATIO = 9f / 16f;
    private static final float MAX_RATIO = 1f;

    // Display scale.
    private float dispScale = 1f;

    /**
     * Read only by getWidthCap, which divides the image width and height by these to fit the
     * aspect ratio.
     */
    private int aspectX;
    private int aspectY;
    /**
     * Chooses which handle gets its highlighted drawable in drawButtons; setMode changes it and
     * setup resets it to None.
     */
    private HighlightView.ModifyMode modifyMode = HighlightView.ModifyMode.None;
    private DottedRectDrawer dottedRectDrawer;
    // View context
    private Context context;
    /**
     * Fills the area outside the crop rectangle; its colour is resolved once in the constructor.
     */
    private final Paint focusPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    /** Matrix mapping the crop rect from image coordinates to screen coordinates.*/
    public Matrix mainMatrix;


    /** Crop rectangle */
    RectF cropRect;

    /** Image rectangle */
    private RectF imageRect;

    /**
     * True selects corner handles and symmetric growth locked to initialAspectRatio; false selects
     * edge handles, free growth and the ratio check in setCropRect.
     */
    boolean maintainAspectRatio = false;
    /**
     * Width divided by height of the crop at setup, e.g. 300 by 200 gives 1.5; the locked-ratio
     * grow paths and getWidthCap read it.
     */
    private float initialAspectRatio;

    /** Screen coordinate rectangle to draw */
    Rect drawRect;

    /** Limited crop rectangle */
    private RectF limitedRect;

    /**
     * The Ratio drawables mark the corner handles, the plain ones the edge midpoints; each Tab
     * variant is built with the last argument true and is drawn for the active handle.
     */
    private Drawable resizeDrawableRatioWidth;
    private Drawable resizeDrawableRatioWidthTab;
    private Drawable resizeDrawableRatioHeight;
    private Drawable resizeDrawableRatioHeightTab;
    private Drawable resizeDrawableWidth;
    private Drawable resizeDrawableWidthTab;
    private Drawable resizeDrawableHeight;
    private Drawable resizeDrawableHeightTab;

    /**
     * Held so handleMotion can skip growing while the dialog is on screen.
     */
    private Dialog ratioOverDialog;

    /**
     * Counts ratio-over events consumed by setMode. Trace from setup: the first failing grow only
     * sets isRatioOver; the next setMode raises this to 1; the next failing grow sees 1, calls
     * setMode, which raises it to 2, and shows the dialog. From then on the count stays at 2, so
     * the dialog cannot reappear until setup resets it.
     */
    private int ratioOverCount = 0;

    /**
     * Set by setCropRect when an unrevised ratio failure happens, and cleared by the next setMode.
     */
    private boolean isRatioOver = false;

    /**
     * Factors for the 16:9 and 9:16 sizes computed in getEffectiveCropWidth and
     * getEffectiveCropHeight.
     */
    private static final float RATIO_9 = 9f;
    private static final float RATIO_16 = 16f;

    /**
     * Resolved from the skin attribute once per instance, with 80 as the alpha argument.
     */
    private final int FOCUS_PAINT_COLOR;

    /**
     * The context supplies resources for the drawables and dialog text, the dialog's host and the
     * input to getLimitedRect.
     */
    public HighlightNormalStrategy(Context context){
        this.context = context;
        FOCUS_PAINT_COLOR = SkinHelper.getColorFromAttrWithAlpha100(R.attr.color_bg01_01, 80);
    }

    @Override
    public void setup(Matrix matrix, Rect imageRect,
                      RectF cropRect, int aspectX, int aspectY, boolean maintainAspectRatio, float dispScale) {
        // Resetting here restarts the once-per-setup dialog cycle described at ratioOverCount.
        ratioOverCount = 0;
        isRatioOver = false;
        this.mainMatrix = new Matrix(matrix);
        // The caller's RectF is kept as the same object and later changed in place with set(), so
        // the caller sees every update; the matrix and image rect are copied instead.
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        this.maintainAspectRatio = maintainAspectRatio;
        this.dispScale = dispScale;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        // Taken from the caller's rect before any grow, so the locked-ratio paths keep this
        // proportion for the whole session.
        initialAspectRatio = (cropRect.width() / cropRect.height());
        // Needs mainMatrix and cropRect already assigned; it also fills limitedRect, which draw
        // and the hit tests read.
        drawRect = computeLayout();
        focusPaint.setColor(FOCUS_PAINT_COLOR);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));
        dottedRectDrawer = new DottedRectDrawer();
        modifyMode = HighlightView.ModifyMode.None;
        // Runs last because it only builds drawables from the context's resources.
        init();
    }

    /**
     * Every handle shares one background layer; scale01 marks the corners at left-top and
     * right-bottom, scale02 the other two corners, scale04 the left and right midpoints and
     * scale03 the top and bottom midpoints.
     */
    private void init(){
        Resources resources = context.getResources();
        resizeDrawableRatioWidth = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale01_layer01_skin_flat, false);
        resizeDrawableRatioWidthTab = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale01_layer01_skin_flat, true);
        resizeDrawableRatioHeight = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale02_layer01_skin_flat, false);
        resizeDrawableRatioHeightTab = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale02_layer01_skin_flat, true);
        resizeDrawableWidth = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale04_layer01_skin_flat, false);
        resizeDrawableWidthTab = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale04_layer01_skin_flat, true);
        resizeDrawableHeight = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale03_layer01_skin_flat, false);
        resizeDrawableHeightTab = SkinStyleHelper.buildScaleButtonDrawable(resources, R.drawable.camera_album_btn_bg_layer00_skin_flat, R.drawable.camera_album_btn_scale03_layer01_skin_flat, true);
    }

    @Override
    public void setMode(HighlightView.ModifyMode mode, boolean needStore) {
        // A pending ratio-over flag is turned into a count before the mode changes; this is what
        // makes the dialog wait for the second failure.
        if(isRatioOver){
            ratioOverCount++;
            isRatioOver = false;
        }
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
    public void setDisplayInfo(ShapeCropDisplayInfo info) {
        // Copies values into the existing objects, so the caller's crop RectF passed to setup
        // changes as well.
        mainMatrix.set(info.mainMatrix);
        cropRect.set(info.cropRect);
        drawRect = computeLayout();
    }

    @Override
    public ShapeCropDisplayInfo getDisplayInfo(Matrix displayMatrix, Matrix imageDrawMatrix) {
        // Passes this strategy's own mainMatrix and cropRect objects; the remaining arguments are
        // null, 0F and false.
        return new ShapeCropDisplayInfo(
                displayMatrix,
                imageDrawMatrix,
                mainMatrix,
                null,
                cropRect,
                0F,
                false,
                false
        );
    }

    @Override
    public boolean isAvailable() {
        // False until setup has assigned all three objects.
        return mainMatrix != null && cropRect != null && imageRect != null;
    }

    @Override
    public void setMainMatrix(Matrix matrix) {
        // Only the matrix values change; drawRect keeps the old mapping until invalidate or
        // another computeLayout caller runs.
        this.mainMatrix.set(matrix);
    }


    /**
     * This strategy keeps no preview, path, compensation, flip or rotation state, so these
     * overrides do nothing and the getters below return false or zero.
     */
    @Override
    public void startPreviewMode() {

    }

    @Override
    public void endPreviewMode() {

    }

    @Override
    public boolean isPreviewMode() {
        return false;
    }

    @Override
    public void setPathItem(ShapeCropPathItem pathItem) {

    }

    @Override
    public void clearCompensation() {

    }

    @Override
    public void initFlipFlag() {

    }

    @Override
    public void initDrawMatrix() {

    }

    @Override
    public boolean isVerticalFlip() {
        return false;
    }

    @Override
    public boolean isHorizontalFlip() {
        return false;
    }

    @Override
    public float getRotateDegrees() {
        return 0f;
    }

    // Handles a drag from (lastX, lastY) to (x, y) in screen space.
    // The "edge" parameter specifies which edges the user is dragging.
    @Override
    public boolean handleMotion(int edge, float x, float y, float lastX, float lastY) {
        // 1: nothing hit
        if (edge == HighlightView.GROW_NONE) {
            return false;
        }
        // Deltas are in screen pixels; each branch below converts them to image units.
        float dx = x - lastX;
        float dy = y - lastY;
        // Screen-space crop rect used as the scale reference; for example, a 400-unit crop drawn
        // 200 px wide turns a 10 px drag into 20 image units.
        Rect r = computeLayout();
        // 32: move the whole rectangle
        if (edge == HighlightView.MOVE) {
            // Convert to image space before sending to moveBy().
            dx *= (cropRect.width() / r.width());
            dy *= (cropRect.height() / r.height());
            moveBy(dx, dy);
        } else {
            // While the ratio dialog is showing, edge drags are ignored, but the method still
            // returns true, so the event counts as handled.
            if (ratioOverDialog == null || !ratioOverDialog.isShowing()) {
                grow(dx, dy, r, edge);
            }
        }

        return true;
    }

    // Move the crop rectangle by (dx, dy) in image space.
    void moveBy(float dx, float dy) {
        // The returned rect covers the old and new screen positions.
        Rect invalRect = moveCropRect(dx, dy);

        invalRect.inset(-50, -50);
    }

    // Move the crop rectangle by (dx, dy) in image space.
    // Keep the crop rectangle visible.
    private Rect moveCropRect(float dx, float dy) {
        // Copied before the move so the union below also covers where the rect was drawn before.
        Rect invalRect = new Rect(drawRect);
        cropRect.offset(dx, dy);
        // Pushes the rect back inside after the raw offset; for example, a left edge 5 units past
        // imageRect.left gives a +5 shift, and none when it is inside.
        cropRect.offset(Math.max(0F, imageRect.left - cropRect.left),
                Math.max(0F, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0F, imageRect.right - cropRect.right),
                Math.min(0F, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        invalRect.union(drawRect);
        return invalRect;
    }

    // Grows the cropping rectange by (dx, dy) in image space.
    private void grow(float dx, float dy, Rect r, int mode) {

        // Width and height are checked separately so a degenerate screen rect leaves that delta in
        // pixels instead of dividing by zero.
        if (r.width() > 0) {
            dx *= (cropRect.width() / r.width());
        }
        if (r.height() > 0) {
            dy *= (cropRect.height() / r.height());
        }

        // With a fixed ratio, left corners (0x280) invert dx and top corners (0x180) invert dy.
        // Without it, left/bottom edges (0x12) invert dx and left/top edges (6) invert dy.
        dx = maintainAspectRatio ? (mode & 0x280) != 0 ? -dx : dx : (mode & 0x12) != 0 ? -dx : dx;
        // After these flips a positive delta always means growing; for example, dragging the left
        // edge 10 px left at scale 2 gives dx = -20, which becomes 20 and later moves left out by
        // 20.
        dy = maintainAspectRatio ? (mode & 0x180) != 0 ? -dy : dy : (mode & 6) != 0 ? -dy : dy;

        // Works on a copy; cropRect changes only in setCropRect.
        RectF rf = getGrowRect(dx, dy, mode);
        setCropRect(rf, mode);
    }

    private void setCropRect(RectF rect, int mode) {
        // Only free mode is checked; locked-ratio results keep the starting proportion, so the
        // check would add nothing there.
        if (!maintainAspectRatio && !isAvailableRatio(rect)) {
            boolean revised = reviseResultRect(rect, mode);
            // The flag is set only when the dragged edge was revised without touching the image
            // border; an edge already at the border never counts as a ratio-over event.
            if (!isRatioOver && !revised) {
                isRatioOver = true;
                if(ratioOverCount == 1){
                    setMode(HighlightView.ModifyMode.None, false);
                    showRatioOverDialog(rect.width() >= rect.height());
                }
            }
        }
        // The result is stored even when revised or out of ratio, and drawRect is refreshed to
        // match.
        cropRect.set(rect);
        drawRect = computeLayout();
    }

    // Revises the dragged edge toward the supported ratio; returns whether that edge reached the image edge.
    private boolean reviseResultRect(RectF rect, int mode) {
        // The rect is changed in place. For example, a left-edge drag leaving 1000 by 400 (ratio
        // 0.4) gets a 16:9 width of 711, so left moves in by 289; a top-edge drag on the same rect
        // gets a height of 563 (562.5 rounded), so top moves out by 163.
        float cropWidth = rect.width();
        float cropHeight = rect.height();
        boolean isEdgeOver = false;
        // Only the four single-edge codes are handled; any other mode leaves the rect as it is and
        // returns false.
        if (mode == HighlightView.GROW_LEFT_EDGE) { // left edge
            float effectRectWidth = getEffectiveCropWidth(cropWidth,
                    cropHeight);
            isEdgeOver = rect.left <= imageRect.left;

            rect.set(rect.left - (effectRectWidth - cropWidth), rect.top,
                    rect.right, rect.bottom);

        } else if (mode == HighlightView.GROW_RIGHT_EDGE) { // right edge
            float effectRectWidth = getEffectiveCropWidth(cropWidth,
                    cropHeight);
            isEdgeOver = rect.right >= imageRect.right;
            rect.set(rect.left, rect.top, rect.right
                    + (effectRectWidth - cropWidth), rect.bottom);

        } else if (mode == HighlightView.GROW_TOP_EDGE) { // top edge
            float effectRectHeight = getEffectiveCropHeight(cropWidth,
                    cropHeight);
            isEdgeOver = rect.top <= imageRect.top;
            rect.set(rect.left, rect.top - (effectRectHeight - cropHeight),
                    rect.right, rect.bottom);
        } else if (mode == HighlightView.GROW_BOTTOM_EDGE) { // bottom edge
            float effectRectHeight = getEffectiveCropHeight(cropWidth,
                    cropHeight);
            isEdgeOver = rect.bottom >= imageRect.bottom;
            rect.set(rect.left, rect.top, rect.right, rect.bottom
                    + (effectRectHeight - cropHeight));
        }
        return isEdgeOver;
    }

    /**
     * Width that makes the rect 16:9 when landscape or 9:16 otherwise, for the current height; for
     * example, 100 by 320 gives 320 * 9 / 16 = 180. The result is rounded to whole units.
     */
    private int getEffectiveCropWidth(float cropWidth, float cropHeight) {
        return Math.round(cropWidth > cropHeight ? (cropHeight * RATIO_16) / RATIO_9
                : (cropHeight * RATIO_9) / RATIO_16);
    }

    /**
     * Height counterpart: 1000 by 400 gives 1000 * 9 / 16 = 562.5, rounded to 563.
     */
    private int getEffectiveCropHeight(float cropWidth, float cropHeight) {
        return Math.round(cropWidth > cropHeight ? (cropWidth * RATIO_9) / RATIO_16
                : (cropWidth * RATIO_16) / RATIO_9);
    }

    private boolean isAvailableRatio(RectF rect) {
        // Sizes are truncated to int before the ratio is taken; if both become 0, 0/0 is NaN and
        // both comparisons fail.
        int cropWidth = (int) rect.width();
        int cropHeight = (int) rect.height();
        float ratio = (float) Math.min(cropWidth, cropHeight)
                / (float) Math.max(cropWidth, cropHeight);

        return (ratio >= MIN_RATIO && ratio <= MAX_RATIO);
    }

    private void showRatioOverDialog(boolean isWiderToHigher) {
        Resources resources = context.getResources();
        String message = resources.getString(R.string.crop_not_support_over_ratio);
        int barWidth;
        int barHeight;
        // The string resource is a format taking two integers, filled with 16 and 9 for a rect at
        // least as wide as it is tall, and 9 and 16 otherwise.
        if (isWiderToHigher) {
            barWidth = 16;
            barHeight = 9;
        } else {
            barWidth = 9;
            barHeight = 16;
        }

        message = String.format(message, barWidth, barHeight);
        // Kept in the field so handleMotion can see whether the dialog is still showing.
        ratioOverDialog = AlertDialogHelper.showAlertDialogWithConfirmBtn(context, message);
    }


    // returns the grow rectangle from the value and mode
    private RectF getGrowRect(float dx, float dy, int mode) {

        // The larger delta drives and the other is derived from the starting ratio; for example,
        // at 1.5, dx 30 and dy 5 become dx 30 and dy 20.
        if (maintainAspectRatio) {
            if (dx != 0 && Math.abs(dx) >= Math.abs(dy)) {
                dy = dx / initialAspectRatio;
            } else if (dy != 0 && Math.abs(dy) > Math.abs(dx)) {
                dx = dy * initialAspectRatio;
            }
        }

        // Copy of cropRect, so capping and transforms never touch the live rect.
        RectF r = new RectF(cropRect);

        float[] delta = getComputedGrowDelta(dx, dy, r);
        dx = delta[0];
        dy = delta[1];

        r.set(maintainAspectRatio ?
                getTransGrowRect(r, dx, dy, mode) : getTransGrowRectWithoutRatio(r, dx, dy, mode));
        return r;
    }

    private float[] getComputedGrowDelta(float dx, float dy, RectF r) {
        float[] delta = new float[2];
        delta[0] = dx;
        delta[1] = dy;
        // A fixed-ratio grow expands both sides symmetrically.
        float symmetry = maintainAspectRatio ? 2F : 1F;

        // Only positive deltas, which grow the rect, are capped. For example, with image width
        // 1000, crop width 900, dx 80 and ratio 1.5: 900 + 160 exceeds 1000, so dx becomes 50 and
        // dy becomes 33.3.
        if (delta[0] > 0 && (r.width() + (delta[0] * symmetry)) > imageRect.width()) {
            delta[0] = (imageRect.width() - r.width()) / symmetry;
            if (maintainAspectRatio) {
                delta[1] = delta[0] / initialAspectRatio;
            }
        }
        // The height cap runs second, so in locked mode it can lower the dx that the width cap
        // already set.
        if (delta[1] > 0
                && (r.height() + (delta[1] * symmetry)) > imageRect
                .height()) {
            delta[1] = (imageRect.height() - r.height()) / symmetry;
            if (maintainAspectRatio) {
                delta[0] = delta[1] * initialAspectRatio;
            }
        }
        return delta;
    }

    private RectF getRevisedTransRectWithoutRatio(RectF r, float dx, float dy, int mode){
        RectF tr = new RectF(r);
        // Only a matching single-edge code moves an edge; corner codes pass the rect through
        // unchanged.
        tr.set(mode == HighlightView.GROW_LEFT_EDGE ? tr.left - dx : tr.left,
                mode == HighlightView.GROW_TOP_EDGE ? tr.top - dy : tr.top,
                mode == HighlightView.GROW_RIGHT_EDGE ? tr.right + dx : tr.right,
                mode == HighlightView.GROW_BOTTOM_EDGE ? tr.bottom + dy : tr.bottom);
        return tr;
    }

    // Returns the minimum crop size, capped by the image width fitted to the aspect ratio.
    private float getWidthCap(){
        // Starts at the image width and falls back to the height-fitted width when the image is
        // too short; for example, a 1000 by 500 image at aspect 1:1 gives 500.
        float widthCap = imageRect.width();

        float unitWidth = imageRect.width() / aspectX;
        float unitHeight = imageRect.height() / aspectY;

        if (imageRect.height() < unitWidth * aspectY) {
            widthCap = (int) (unitHeight * aspectX);
        }
        // Minimum size in image units: with dispScale 2 and initialAspectRatio 1.5 this is 2 * 150
        // * 1 = 300, so min(300, 500) = 300; a portrait starting ratio of 0.5 halves it to 150.
        return Math.min(dispScale * CROP_MIN_SIZE * Math.min(initialAspectRatio, 1F), widthCap);
    }

    // Makes sure that the given RectF is not smaller than the minimum size.
    private RectF getLimitedTransRectWithoutRatio(RectF rect, int mode) {
        RectF ltr = new RectF(rect);
        // Make sure that the crop width is at least widthCap
        float widthCap = getWidthCap();
        // Only the dragged edge is pushed out to reach the minimum; for example, a left-edge drag
        // leaving width 250 against 300 moves left out by 50. Both axes use the same value.
        if (ltr.width() < widthCap) {
            float constraint = (widthCap - ltr.width());
            ltr.left = mode == HighlightView.GROW_LEFT_EDGE ? ltr.left - constraint : ltr.left;
            ltr.right = mode == HighlightView.GROW_RIGHT_EDGE ? ltr.right + constraint : ltr.right;
        }

        // Make sure that the crop height is at least widthCap
        if (ltr.height() < widthCap) {
            float constraint = (widthCap - ltr.height());
            ltr.top = mode == HighlightView.GROW_TOP_EDGE ? ltr.top - constraint : ltr.top;
            ltr.bottom = mode == HighlightView.GROW_BOTTOM_EDGE ? ltr.bottom + constraint : ltr.bottom;
        }
        return ltr;
    }

    // Grows the dragged edge and clamps the result to the image bounds.
    private RectF getTransGrowRectWithoutRatio(RectF rect, float dx, float dy, int mode){
        RectF revisedTransRect = getRevisedTransRectWithoutRatio(rect, dx, dy, mode);
        RectF tr = getLimitedTransRectWithoutRatio(revisedTransRect, mode);
        // Out-of-bounds sides are clipped to the image edge rather than shifted, so a clamped side
        // can leave the rect smaller than the minimum. Only one side per axis is checked because
        // of the else-if.
        if (tr.left < imageRect.left) {
            tr.left = imageRect.left;
        } else if (tr.right > imageRect.right) {
            tr.right = imageRect.right;
        }
        if (tr.top < imageRect.top) {
            tr.top = imageRect.top;
        } else if (tr.bottom > imageRect.bottom) {
            tr.bottom = imageRect.bottom;
        }
        return tr;
    }

    // Grows the rectangle symmetrically and shifts it back into the image bounds.
    private RectF getTransGrowRect(RectF rect, float dx, float dy, int mode) {
        //Make the this grow symmetric about its center.
        RectF tr = new RectF(rect);

        // Negative inset grows each side by the delta, e.g. 300 by 200 with dx 10 and dy 6.67
        // becomes 320 by 213.3, so the centre stays fixed.
        tr.inset(-dx, -dy);

        // Make sure that the crop width/height is at least the minimum size
        float widthCap = getWidthCap();
        // The minimum height keeps the minimum box in the starting ratio, e.g. 300 / 1.5 = 200.
        float heightCap = widthCap / initialAspectRatio;

        if (tr.width() < widthCap) {
            // Half the shortfall goes to each side, so the rect keeps its centre.
            tr.inset(-(widthCap - tr.width()) / 2F, 0F);
        }
        if (tr.height() < heightCap) {
            tr.inset(0F, -(heightCap - tr.height()) / 2F);
        }

        // Make sure this rectangle is in the image bounds.
        if (tr.left < imageRect.left) {
            // Unlike the free path, out-of-bounds rects are shifted here, not clipped, so the size
            // from the inset is kept.
            tr.offset(imageRect.left - tr.left, 0);
        } else if (tr.right > imageRect.right) {
            tr.offset(-(tr.right - imageRect.right), 0);
        }
        if (tr.top < imageRect.top) {
            tr.offset(0, imageRect.top - tr.top);
        } else if (tr.bottom > imageRect.bottom) {
            tr.offset(0, -(tr.bottom - imageRect.bottom));
        }
        return tr;
    }

    // Determines which edges are hit by touching at (x, y).
    @Override
    public int getHit(float x, float y) {
        // Locked-ratio crops respond only to the four corners, free crops only to the four edge
        // midpoints.
        return maintainAspectRatio ? getNormalCropHit(x, y) :
                getNormalCropHitWithoutRatio(x, y);
    }

    /**
     * Pairs a handle's screen centre with the grow code that getHitValue returns for it.
     */
    private class HitProperties {
        public PointF point;
        public int growMode;

        public HitProperties(PointF p, int modeValue) {
            this.point = p;
            this.growMode = modeValue;
        }
    }

    private int getNormalCropHitWithoutRatio(float x, float y) {
        Rect r = computeLayout();
        // computeLayout on the previous line refreshed limitedRect, so the enlarged rect from
        // getBiggerRect matches the current crop.
        RectF limitedDrawRect = new RectF(r);
        limitedDrawRect = FocusRectCalculator.getBiggerRect(limitedDrawRect, limitedRect);

        // Edge handles: left 2, top 4, right 8, bottom 16
        ArrayList<HitProperties> hitProperties = new ArrayList<HitProperties>();
        PointF p1 = new PointF(limitedDrawRect.left, (limitedDrawRect.top + limitedDrawRect.bottom) / 2);
        hitProperties.add(new HitProperties(p1, HighlightView.GROW_LEFT_EDGE));
        PointF p2 = new PointF((limitedDrawRect.left + limitedDrawRect.right) / 2, limitedDrawRect.top);
        hitProperties.add(new HitProperties(p2, HighlightView.GROW_TOP_EDGE));
        PointF p3 = new PointF(limitedDrawRect.right, (limitedDrawRect.top + limitedDrawRect.bottom) / 2);
        hitProperties.add(new HitProperties(p3, HighlightView.GROW_RIGHT_EDGE));
        PointF p4 = new PointF((limitedDrawRect.left + limitedDrawRect.right) / 2, limitedDrawRect.bottom);
        hitProperties.add(new HitProperties(p4, HighlightView.GROW_BOTTOM_EDGE));
        return getHitValue(x, y, hitProperties, limitedDrawRect);
    }

    private int getNormalCropHit(float x, float y) {
        Rect r = computeLayout();
        RectF limitedDrawRect = new RectF(r);
        limitedDrawRect = FocusRectCalculator.getBiggerRect(limitedDrawRect, limitedRect);

        // Corner handles: left-top 128, right-top 256, left-bottom 512, right-bottom 1024
        ArrayList<HitProperties> hitProperties = new ArrayList<HitProperties>();
        PointF p1 = new PointF(limitedDrawRect.left, limitedDrawRect.top);
        hitProperties.add(new HitProperties(p1, HighlightView.GROW_LEFT_TOP_EDGE));
        PointF p2 = new PointF(limitedDrawRect.right, limitedDrawRect.top);
        hitProperties.add(new HitProperties(p2, HighlightView.GROW_RIGHT_TOP_EDGE));
        PointF p3 = new PointF(limitedDrawRect.left, limitedDrawRect.bottom);
        hitProperties.add(new HitProperties(p3, HighlightView.GROW_LEFT_BOTTOM_EDGE));
        PointF p4 = new PointF(limitedDrawRect.right, limitedDrawRect.bottom);
        hitProperties.add(new HitProperties(p4, HighlightView.GROW_RIGHT_BOTTOM_EDGE));
        return getHitValue(x, y, hitProperties, limitedDrawRect);
    }

    /**
     * The parameter named limitedRect is the enlarged rect passed by the caller, not the field of
     * the same name.
     */
    private int getHitValue(float x, float y, ArrayList<HitProperties> hitProperties, RectF limitedRect) {
        // 1: nothing hit
        int hit = HighlightView.GROW_NONE;
        // Check outwards
        float minDistance = 0;
        // A touch within the 100 by 100 box around several handles goes to the nearest centre; on
        // equal distance the earlier handle in list order wins.
        for(HitProperties hp: hitProperties){
            PointF size = hp.point;
            // Check the closest edge to the point.
            if (isContain(x, y, size.x, size.y)) {
                if (hit == HighlightView.GROW_NONE) {
                    hit = hp.growMode;
                    minDistance = TouchHelper.spacing(x, y, size.x, size.y);
                } else {
                    float distance = TouchHelper.spacing(x, y, size.x, size.y);
                    if (distance < minDistance) {
                        hit = hp.growMode;
                        minDistance = distance;
                    }
                }
            }
        }
        // Check inwards; 32: move
        if (hit == HighlightView.GROW_NONE && limitedRect.contains((int) x, (int) y)) {
            hit = HighlightView.MOVE;
        }
        return hit;
    }

    @Override
    public boolean contains(float x, float y) {
        // Tests the exact mapped crop rect, not the enlarged one used by hit testing.
        Rect rect = computeLayout();
        return rect.contains((int) x, (int) y);
    }

    @Override
    public void invalidate() {
        // Besides storing drawRect, computeLayout refreshes limitedRect for the next draw.
        Rect r = computeLayout();
        drawRect = r;
    }

    // Draws the dimmed area outside the crop rectangle, its outline and the resize handles.
    @Override
    public void draw(Canvas canvas, Rect previewDestination) {
        canvas.save();

        // Clipping out drawRect between save and restore dims only the area around the crop; the
        // clip does not affect the outline drawn next.
        canvas.clipRect(drawRect, Region.Op.DIFFERENCE);
        canvas.drawRect(previewDestination, focusPaint);
        canvas.restore();

        canvas.drawRect(drawRect, outlinePaint);
        RectF drawLimitedRect = new RectF(drawRect);
        drawLimitedRect = FocusRectCalculator.getBiggerRect(drawLimitedRect, limitedRect);
        // Reference equality: the dotted rect is drawn only when getBiggerRect returns the
        // limitedRect object itself rather than the new RectF built from drawRect.
        if(drawLimitedRect == limitedRect){
            dottedRectDrawer.draw(canvas, drawLimitedRect);
        }
        drawButtons(canvas);
    }

    private void drawButtons(Canvas canvas){
        // Handles are placed on the enlarged rect, so they sit where getHitValue looks for
        // touches.
        RectF limitRect = FocusRectCalculator.getBiggerRect(new RectF(drawRect.left, drawRect.top, drawRect.right + 1, drawRect.bottom + 1), limitedRect);

        Rect buttonRect = new Rect((int)limitRect.left, (int)limitRect.top, (int)limitRect.right, (int)limitRect.bottom);
        // In Grow mode all four corner handles use their Tab drawables.
        if (modifyMode == HighlightView.ModifyMode.Grow) {
            int rubberRadiusRatioWidthW = 0, rubberRadiusRatioWidthH = 0;
            int rubberRadiusRatioHeightW = 0, rubberRadiusRatioHeightH = 0;
            if (resizeDrawableRatioWidthTab != null) {
                rubberRadiusRatioWidthW = resizeDrawableRatioWidthTab.getIntrinsicWidth() / 2;
                rubberRadiusRatioWidthH = resizeDrawableRatioWidthTab.getIntrinsicHeight() / 2;

            }
            if (resizeDrawableRatioHeightTab != null) {
                rubberRadiusRatioHeightW = resizeDrawableRatioHeightTab.getIntrinsicWidth() / 2;
                rubberRadiusRatioHeightH = resizeDrawableRatioHeightTab.getIntrinsicHeight() / 2;
            }

            drawButton(resizeDrawableRatioWidthTab, canvas, buttonRect.right, buttonRect.bottom, rubberRadiusRatioWidthW, rubberRadiusRatioWidthH);
            drawButton(resizeDrawableRatioHeightTab, canvas, buttonRect.left, buttonRect.bottom, rubberRadiusRatioHeightW, rubberRadiusRatioHeightH);
            drawButton(resizeDrawableRatioHeightTab, canvas, buttonRect.right, buttonRect.top, rubberRadiusRatioHeightW, rubberRadiusRatioHeightH);
            drawButton(resizeDrawableRatioWidthTab, canvas, buttonRect.left, buttonRect.top, rubberRadiusRatioWidthW, rubberRadiusRatioWidthH);
        } else {
            // Outside Grow mode, locked-ratio crops show plain corner handles; free crops use the
            // edge handles.
            if(maintainAspectRatio){
                int rubberRadiusRatioWidthW = 0, rubberRadiusRatioWidthH = 0;
                int rubberRadiusRatioHeightW = 0, rubberRadiusRatioHeightH = 0;
                if (resizeDrawableRatioWidth != null) {
                    rubberRadiusRatioWidthW = resizeDrawableRatioWidth.getIntrinsicWidth() / 2;
                    rubberRadiusRatioWidthH = resizeDrawableRatioWidth.getIntrinsicHeight() / 2;
                }
                if (resizeDrawableRatioHeight != null) {
                    rubberRadiusRatioHeightW = resizeDrawableRatioHeight.getIntrinsicWidth() / 2;
                    rubberRadiusRatioHeightH = resizeDrawableRatioHeight.getIntrinsicHeight() / 2;
                }
                drawButton(resizeDrawableRatioWidth, canvas, buttonRect.right, buttonRect.bottom, rubberRadiusRatioWidthW, rubberRadiusRatioWidthH);
                drawButton(resizeDrawableRatioHeight, canvas, buttonRect.left, buttonRect.bottom, rubberRadiusRatioHeightW, rubberRadiusRatioHeightH);
                drawButton(resizeDrawableRatioHeight, canvas, buttonRect.right, buttonRect.top, rubberRadiusRatioHeightW, rubberRadiusRatioHeightH);
                drawButton(resizeDrawableRatioWidth, canvas, buttonRect.left, buttonRect.top, rubberRadiusRatioWidthW, rubberRadiusRatioWidthH);
            } else {
                drawNormalFreeCropButtons(canvas, buttonRect);
            }
        }
    }

    private void drawNormalFreeCropButtons(Canvas canvas, Rect buttonRect){
        // Half-sizes come from the plain drawables; the Tab variants are drawn inside the same
        // bounds.
        int rubberRadiusWidthWOrigin = 0, rubberRadiusWidthHOrigin = 0;
        int rubberRadiusHeightWOrigin = 0, rubberRadiusHeightHOrigin = 0;
        if (resizeDrawableWidth != null) {
            rubberRadiusWidthWOrigin = resizeDrawableWidth.getIntrinsicWidth() / 2;
            rubberRadiusWidthHOrigin = resizeDrawableWidth.getIntrinsicHeight() / 2;

        }
        if (resizeDrawableHeight != null) {
            rubberRadiusHeightWOrigin = resizeDrawableHeight.getIntrinsicWidth() / 2;
            rubberRadiusHeightHOrigin = resizeDrawableHeight.getIntrinsicHeight() / 2;
        }

        // In each Grow* branch only the handle of the dragged edge uses its Tab drawable; any
        // other mode draws all four plain.
        if(modifyMode == HighlightView.ModifyMode.GrowLeft){
            drawButton(resizeDrawableWidth, canvas, buttonRect.right, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.bottom, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.top, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableWidthTab, canvas, buttonRect.left, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
        } else if(modifyMode == HighlightView.ModifyMode.GrowTop){
            drawButton(resizeDrawableWidth, canvas, buttonRect.right, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.bottom, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableHeightTab, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.top, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableWidth, canvas, buttonRect.left, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
        } else if(modifyMode == HighlightView.ModifyMode.GrowRight){
            drawButton(resizeDrawableWidthTab, canvas, buttonRect.right, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.bottom, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.top, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableWidth, canvas, buttonRect.left, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
        } else if(modifyMode == HighlightView.ModifyMode.GrowBottom){
            drawButton(resizeDrawableWidth, canvas, buttonRect.right, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
            drawButton(resizeDrawableHeightTab, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.bottom, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.top, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableWidth, canvas, buttonRect.left, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
        } else {
            drawButton(resizeDrawableWidth, canvas, buttonRect.right, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.bottom, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableHeight, canvas, (buttonRect.left + buttonRect.right) / 2, buttonRect.top, rubberRadiusHeightWOrigin, rubberRadiusHeightHOrigin);
            drawButton(resizeDrawableWidth, canvas, buttonRect.left, (buttonRect.top + buttonRect.bottom) / 2, rubberRadiusWidthWOrigin, rubberRadiusWidthHOrigin);

        }
    }

    // Draws one handle centered at the given point, or a plain square if there is no drawable.
    private void drawButton(Drawable buttonDrawable, Canvas canvas,
                            int coordinateOrigin, int coordinateMoving,
                            int rubberRadiusWidth, int rubberRadiusHeight) {
        // Bounds are centred on the given point using the half-sizes, so a drawable of intrinsic
        // size 60 covers ±30.
        if (buttonDrawable != null) {
            buttonDrawable.setBounds(coordinateOrigin - rubberRadiusWidth,
                    coordinateMoving - rubberRadiusHeight,
                    coordinateOrigin + rubberRadiusWidth,
                    coordinateMoving + rubberRadiusHeight);
            buttonDrawable.draw(canvas);
        } else {
            // Without a drawable, a 40 by 40 square is drawn with the outline paint.
            Rect r = new Rect(coordinateOrigin - 20,
                    coordinateMoving - 20, coordinateOrigin + 20,
                    coordinateMoving + 20);
            canvas.drawRect(r, outlinePaint);
        }
    }

    private boolean isContain(float x, float y, float px, float py) {
        // Inclusive box of ±50 px around a handle centre, checked per axis rather than by radius.
        return px - 50 <= x && px + 50 >= x && py - 50 <= y && py + 50 >= y;
    }

    // Returns the cropping rectangle in display coordinates, used for drawing
    // the cropping rectangle.
    private Rect computeLayout() {
        // Copied because mapRect changes its argument in place.
        RectF r = new RectF(cropRect.left, cropRect.top,
                cropRect.right, cropRect.bottom);

        mainMatrix.mapRect(r);

        // Each side is rounded separately, so the drawn width can differ by a pixel from the
        // mapped width.
        Rect rect = new Rect(Math.round(r.left), Math.round(r.top),
                Math.round(r.right), Math.round(r.bottom));
        // Side effect that every caller relies on: limitedRect is rebuilt around the new rect's
        // centre and size each time this runs.
        limitedRect =
                FocusRectCalculator.getLimitedRect(context, new PointF(rect.centerX(), rect.centerY()),
                        new Size(rect.width(), rect.height()), new PointF(1, 1), null);
        return rect;
    }
}
