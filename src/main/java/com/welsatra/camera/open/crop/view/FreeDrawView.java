/*
 * Lets the user trace a free-form crop outline in one of three modes, each handled by its own
 * strategy object, while only the selected one receives touches, drawing, undo, clear and
 * crop-path requests. All three strategies share one transparent offscreen bitmap, created on the
 * first draw call, which is painted under the active strategy's own drawing. Each touch goes to
 * the active strategy first, and its hit result then drives the preview minimap. Menu enablement
 * (undo, clear all, next) is pushed to an optional listener after changes. Instance state saves
 * all three strategies, but edit-param restore fills only the active one.
 */
package com.welsatra.camera.open.crop.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.crop.CropPhotoStampActivity;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.TouchHelper;
import com.welsatra.common.android.utils.util.BitmapEx;

import java.util.List;

public class FreeDrawView {


    public static final String PARAM_FREE_DRAW_MODE = "paramFreeDrawMode";

    private Bitmap bitmap;
    private FreeDrawStrategy freeDrawStrategy;
    private FreeDrawDrawingStrategy drawingStrategy;
    private FreeDrawDotStrategy dotStrategy;
    private FreeDrawCurveStrategy curveStrategy;
    private final Paint bitmapPaint;

    /**
     * Passed to the dot and curve strategies so they can erase the shared bitmap; the drawing
     * strategy is never given it.
     */
    private OnBitmapClearListener bitmapClearListener = new OnBitmapClearListener() {
        @Override
        public void clear() {
            clearBitmap();
        }
    };
    private OnMenuStatusChangeListener menuStatusChangeListener;

    private View parent;

    public static enum FreeDrawMode {
        DOT,
        DRAWING,
        CURVE;

        /**
         * Matches the enum's name exactly and case-sensitively, so "DOT" gives DOT but "dot" or an
         * unknown string gives null.
         */
        public static FreeDrawMode getFreeDrawModeFromValue(String stringValue) {
            FreeDrawMode[] freeDrawModes = FreeDrawMode.values();
            for (FreeDrawMode freeDrawMode : freeDrawModes) {
                if (freeDrawMode.toString().equals(stringValue)) {
                    return freeDrawMode;
                }
            }
            return null;
        }
    }

    public FreeDrawView(View parent) {
        this.parent = parent;
        this.bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);

        dotStrategy = new FreeDrawDotStrategy(parent.getContext());
        drawingStrategy = new FreeDrawDrawingStrategy(parent.getContext());
        curveStrategy = new FreeDrawCurveStrategy(parent.getContext());
        dotStrategy.setOnBitmapClearListener(bitmapClearListener);
        curveStrategy.setOnBitmapClearListener(bitmapClearListener);
        // Dot mode is the default until setFreeDrawMode is called.
        this.freeDrawStrategy = dotStrategy;
    }

    public void setCurrentImageViewMatrix(Matrix matrix) {
        freeDrawStrategy.setCurrentImageViewMatrix(matrix);
    }

    /**
     * Any value other than DRAWING or DOT, including null, selects the curve strategy. The shared
     * bitmap is erased because it still holds what the previous strategy drew, and the menus are
     * refreshed for the new strategy's state.
     */
    public void setFreeDrawMode(FreeDrawMode freeDrawMode, FreeDrawPreviewMinimap minimap) {
        if (freeDrawMode == FreeDrawMode.DRAWING) {
            this.freeDrawStrategy = drawingStrategy;
        } else if (freeDrawMode == FreeDrawMode.DOT){
            this.freeDrawStrategy = dotStrategy;
        } else {
            this.freeDrawStrategy = curveStrategy;
        }

        if (minimap != null) {
            minimap.setFreeDrawStrategy(this.freeDrawStrategy);
        }

        updateMenuBtnStatus();
        clearBitmap();
        parent.invalidate();
    }

    public FreeDrawMode getFreeDrawMode() {
        // Anything that is neither the drawing nor the dot strategy reports as CURVE, mirroring
        // the fallback in setFreeDrawMode.
        FreeDrawMode result = FreeDrawMode.CURVE;
        if (freeDrawStrategy == drawingStrategy) {
            result = FreeDrawMode.DRAWING;
        } else if (freeDrawStrategy == dotStrategy){
            result = FreeDrawMode.DOT;
        }
        return result;
    }

    public void setCurveDivideVal(float dividVal) {
        // Ignored unless curve mode is active, so a divide value set in another mode is not
        // applied to the curve strategy.
        if (!(this.freeDrawStrategy instanceof FreeDrawCurveStrategy)) {
            return;
        }
        curveStrategy.setDivideValue(dividVal);
        this.parent.invalidate();
    }

    public void setOnCurveEditorOpenListener(CropPhotoStampActivity.OnCurveEditorOpenListener listener) {
        curveStrategy.setOnCurveEditorOpenListener(listener);
    }

    public Path getCropPath() {
        return freeDrawStrategy.getCropPath();
    }

    public List<PathItem> getCropPathItem(Matrix totalMatrix) {
        return freeDrawStrategy.getCropPathItem(totalMatrix);
    }

    public void setPreviewMode(boolean isPreviewMode) {
        freeDrawStrategy.setPreviewMode(isPreviewMode);
        parent.invalidate();
    }

    public boolean isPreviewMode() {
        return freeDrawStrategy.isPreviewMode();
    }

    public void resetTouchStatus() {
        freeDrawStrategy.resetTouchStatus();
    }

    /**
     * The bitmap is sized from the first canvas it sees and is not recreated if later canvases
     * differ in size. All three strategies get the same bitmap canvas, so their strokes persist
     * across frames until clearBitmap runs.
     */
    public void draw(Canvas canvas){
        if (bitmap == null) {
            bitmap = BitmapEx.createBitmap(canvas.getWidth(),canvas.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(Color.TRANSPARENT);
            dotStrategy.setCanvas(bitmapCanvas);
            drawingStrategy.setCanvas(bitmapCanvas);
            curveStrategy.setCanvas(bitmapCanvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        // The active strategy draws after the bitmap, so its live content sits on top of the
        // cached strokes.
        freeDrawStrategy.onDraw(parent, canvas, false);
    }

    /**
     * Returns whether the strategy consumed the event; the minimap work that follows does not
     * affect that result.
     */
    public boolean onTouchEvent(MotionEvent event, RectF cropRect, FreeDrawPreviewMinimap minimap,
                                final Matrix matrix) {
        FreeDrawStrategy.TouchResult tr = freeDrawStrategy.onTouchEvent(parent, event, cropRect);

        float x = event.getX();
        float y = event.getY();
        // With a non-empty crop rectangle the minimap position is clamped into it, while the
        // strategy above has already received the raw event.
        if (cropRect != null && !cropRect.isEmpty()) {
            PointF touchPoint = TouchHelper.getLimitedCoord(event.getX(), event.getY(), cropRect);
            x = touchPoint.xPos;
            y = touchPoint.yPos;
        }
        handleMinimapByTouchEvent(tr.isHit, event.getAction(), x, y, minimap, matrix);
        return tr.isConsumed;
    }

    private void handleMinimapByTouchEvent(boolean isHit, int action, float x, float y
            , FreeDrawPreviewMinimap minimap, final Matrix matrix) {
        if (minimap == null) {
            return;
        }
        // Masking strips the pointer-index bits, so multi-touch variants of down, move and up fall
        // into the same cases. Down sets the matrix and shows the minimap with 100L; move only
        // updates the finger and uses -1L.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (isHit) {
                    minimap.setMatrix(matrix);
                    minimap.setFingerPosition(x, y);
                    minimap.show(x, y, 100L);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isHit) {
                    minimap.setFingerPosition(x, y);
                    minimap.show(x, y, -1L);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Menus are refreshed on every up, hit or not, since a finished stroke can change
                // what undo, clear and next allow.
                updateMenuBtnStatus();

                if (isHit) {
                    minimap.hide();
                }
                break;
            }
        }
    }

    public void setOnMenuStatusChangeListener(OnMenuStatusChangeListener menuStatusChangeListener) {
        this.menuStatusChangeListener = menuStatusChangeListener;
    }

    /**
     * Asks for confirmation first; only the positive button clears the strategy and bitmap, while
     * any button dismisses the dialog.
     */
    public void clearAll() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    freeDrawStrategy.clear();
                    clearBitmap();
                    parent.invalidate();

                    // Undo is not refreshed here, unlike updateMenuBtnStatus.
                    updateClearAllAndNextBtnStatus();
                }
                AlertDialogHelper.dismissDialogSafely(dialog);
            }
        };

        String title = this.parent.getResources().getString(R.string.clear_all);
        AlertDialogHelper.showAlertDialog(parent.getContext(),
                                          title,
                                          R.string.alert_common_cancel,
                                          R.string.alert_clear_all_positive,
                                          listener, null);
    }

    public void clearBitmap() {
        // Nothing to erase before the first draw has created the bitmap.
        if (bitmap == null) {
            return;
        }
        bitmap.eraseColor(Color.TRANSPARENT);
    }

    public void undo() {
        freeDrawStrategy.undo();
        parent.invalidate();
        updateMenuBtnStatus();
    }

    public void updateMenuBtnStatus() {
        if (menuStatusChangeListener == null) {
            return;
        }
        menuStatusChangeListener.onChangeClearAllMenu(freeDrawStrategy.isClearable());
        menuStatusChangeListener.onChangeUndoMenu(freeDrawStrategy.isAbleToUndo());
        menuStatusChangeListener.onChangeNextMenu(freeDrawStrategy.isAbleToCrop());
    }

    private void updateClearAllAndNextBtnStatus() {
        if (menuStatusChangeListener == null) {
            return;
        }
        menuStatusChangeListener.onChangeClearAllMenu(freeDrawStrategy.isClearable());
        menuStatusChangeListener.onChangeNextMenu(freeDrawStrategy.isAbleToCrop());
    }

    public void makeEditParam(PhotoStampEditParam editParam) {
        freeDrawStrategy.makeEditParam(editParam);
    }

    /**
     * Only the active strategy is refilled: drawing mode reads the path list, while dot and curve
     * modes both read the point and mid-point lists.
     */
    public void restoreInstanceStateWithEditParam(PhotoStampEditParam editParam) {
        if (freeDrawStrategy == drawingStrategy) {
            drawingStrategy.restorePathContainer(editParam.freeDrawPathInfoList);
        } else if (freeDrawStrategy == dotStrategy) {
            dotStrategy.resotorePointContainer(editParam.freeDrawPointInfoList,
                                               editParam.freeDrawMidPointInfoList);
        } else {
            curveStrategy.resotorePointContainer(editParam.freeDrawPointInfoList,
                                                 editParam.freeDrawMidPointInfoList);
        }
    }

    /**
     * Every strategy saves its own state whatever the mode, and the current mode is stored as a
     * serializable enum under PARAM_FREE_DRAW_MODE.
     */
    public void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(PARAM_FREE_DRAW_MODE, getFreeDrawMode());
        this.drawingStrategy.onSaveInstanceState(outState);
        this.dotStrategy.onSaveInstanceState(outState);
        this.curveStrategy.onSaveInstanceState(outState);
    }

    /**
     * The saved mode is not read here, so the active strategy stays as it was; menus are refreshed
     * only when isUpdateMenu is true.
     */
    public void onRestoreInstanceState(final Bundle inState, boolean isUpdateMenu) {
        this.drawingStrategy.onRestoreInstanceState(inState);
        this.dotStrategy.onRestoreInstanceState(inState);
        this.curveStrategy.onRestoreInstanceState(inState);
        if (isUpdateMenu) {
            updateMenuBtnStatus();
        }
    }

    public static interface OnMenuStatusChangeListener {

        public void onChangeUndoMenu(final boolean enable);

        public void onChangeClearAllMenu(final boolean enable);

        public void onChangeNextMenu(final boolean enable);
    }

    /**
     * Invoked by the dot and curve strategies to erase the shared bitmap through clearBitmap.
     */
    public static interface OnBitmapClearListener {

        public void clear();
    }
}
