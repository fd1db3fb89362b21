/*
 * Holds the beauty editor's state: the source bitmap, a mutable copy showing the result, an undo
 * history of filter operations and a separate history of touch strokes. Every change ends in
 * applyOperation, which merges the current touch steps into the current operation, renders it onto
 * the result copy through the filter helper and hands the result to the holder, after which the
 * color effect controller draws over it. init must run before tabs are activated, as it creates
 * the face area manager and seeds both histories. applyFilter repeats the same render at the
 * origin image's size, while saveState and isEditChanged compare against the last saved operation.
 */
package com.welsatra.camera.open.edit.beauty;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nhn.android.common.image.filter.CosmeticFilter;
import com.nhn.android.common.image.filter.CosmeticFilter.FaceRegion;
import com.nhn.android.common.image.filter.CosmeticFilter.Operation;
import com.nhn.android.common.image.filter.TouchParams;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.param.BeautyModel;
import com.welsatra.camera.open.common.attribute.BeautyCtrlHolder;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.widget.AdapterLinearLayout;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.BeautyStampController;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

/**
 * Beauty editing: the automatic operations (skin whitening and smoothing, face slimming, big eyes)
 * are set by their level and balance seek bars and applied through the cosmetic filter to a copy
 * of the source image. Each finished change is one step of an undo history of operations.
 * The touch tabs rub tool strokes on the photo into their own undo history of touch parameters,
 * the color tab adjusts the result through the color effect controller, and the face and eyes
 * tabs show the face areas (found or default) as stamps that place the face region.
 */
public class BeautyCtrlImpl implements BeautyCtrl {
    public static final LogObject LOG = new LogObject("beauty");

    /**
     * Bundle keys for onSaveState and onRestoreState; the color controller and filter helper add
     * their own entries to the same Bundle.
     */
    private static final String KEY_HISTORY_POSITION = "BeautyCtrlImpl.historyPosition";
    private static final String KEY_OPERATIONS = "BeautyCtrlImpl.operations";
    private static final String KEY_SAVED_OPERATION = "BeautyCtrlImpl.savedOperation";
    private static final String KEY_TOUCH_HISTORY = "BeautyCtrlImpl.touchHistory";

    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        BeautyCtrlImpl.debug = debug;
    }

    public interface OnBeautyStatusChangeListener {
        enum Status {
            RUNNING, FINISH
        }

        void onStatusChanged(Status status);
    }

    private final Activity owner;
    private final BeautyCtrlHolder holder;
    /**
     * Shared by preview rendering and batch rendering; its base image is the source bitmap given
     * in init.
     */
    private final CosmeticFilterHelper filterHelper = new CosmeticFilterHelper();
    /** Operations after each change; the current item is what the result shows. */
    private final HistoryList<Operation> history = new HistoryList<Operation>();
    /** Touch strokes, one step each; step 0 is the empty start. */
    private TouchParamsList touchHistory = new TouchParamsList(DeviceStrategy.strategy.getBeautyUndoSize());
    /**
     * Points of the stroke in progress, in result image coordinates; copied into the touch history
     * on lift.
     */
    private final List<TouchParams> stroke = new ArrayList<TouchParams>();
    /**
     * Selected touch tool; null outside touch tabs, which also sends undo and redo to the
     * operation history.
     */
    private TouchOperationUIType touchType;
    /**
     * True from a handled down until its first up.
     */
    private boolean stroking;
    private final ColorEffectController colorEffect;
    private FaceAreaStampManager faceArea;
    private final BeautyTooltipCtrl tooltipCtrl;
    /**
     * Operation, touches merged in, at the last saveState; isEditChanged compares against it.
     */
    private Operation savedOperation = new Operation();
    private Bitmap sourceBitmap;
    /**
     * Mutable copy of the source, rendered in place on every apply and shown on the stage.
     */
    private Bitmap resultBitmap;
    private BeautyType currentType;
    private boolean autoModified = false;
    private boolean modifiedByUser = false;
    private Dialog progressDialog;
    private ScreenScaleUtil scaleUtil;
    private EditGestureListener gestureListener;
    private OnBeautyStatusChangeListener statusChangeListener;
    /**
     * Set on destroy; applyOperation then does nothing.
     */
    private boolean released = false;

    public BeautyCtrlImpl(Activity owner, BeautyCtrlHolder holder) {
        this.owner = owner;
        this.holder = holder;
        this.colorEffect = new ColorEffectController(holder, holder.getFilterHandler(), holder.getEditModel());
        this.tooltipCtrl = new BeautyTooltipCtrl(owner, this);
        // Holding the original button shows the source image on the stage.
        holder.findViewById(R.id.beauty_original_toggle_btn).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    showStage(sourceBitmap);
                    tooltipCtrl.showTooltipForOriginalPhotoView();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    showResult();
                }
                // Returning false leaves the touch to the button's own handling as well.
                return false;
            }
        });
    }

    private BeautyModel getBeautyModel() {
        // The cast needs the owner to be an EditActivity.
        return ((EditActivity) owner).getBeautyModel();
    }

    @Override
    public void init(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The copy must be mutable because the filter helper and a Canvas draw into it.
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        filterHelper.setBaseImage(bitmap);
        // Face area stamps are placed through the holder's stamp controller.
        faceArea = new FaceAreaStampManager(owner, new BeautyStampController(holder.getStampController(), holder.getEditListener(), holder.getEditLayoutHolder()));
        // A region found before is handed on instead of detecting again.
        filterHelper.setCurrentFaceRegion(getBeautyModel().faceRegion);
        // With no face found the automatic levels still work, and the user is told so.
        if (filterHelper.startFaceDetection(owner) != CosmeticFilter.COFILTER_ERR_OK) {
            tooltipCtrl.showWarningPopup(BeautyTooltipType.BEAUTY_POPUP_FACE_DECTECT_FAILED);
        } else {
            // The found region is shown as face stamps and kept in the beauty model, where
            // faceZoom and later inits read it.
            FaceRegion region = new FaceRegion();
            filterHelper.getFaceRegion(region);
            faceArea.setFaceArea(region);
            getBeautyModel().faceRegion = region;
        }
        // A restored state (onRestoreState runs first) is kept.
        if (history.getCurrentPosition() < 0) {
            history.add(new Operation());
        }
        if (touchHistory.getCurrentPosition() < 0) {
            touchHistory.add((List<TouchParams>) null);
        }
        // One render so the result matches the current step, restored or empty.
        applyOperation(getCurrentOperation(), false);
    }

    private void bindSeekBar(final AutoOperationUIType uiType, int viewId, final boolean balance) {
        // An id of 0 means the tool has no such bar, so no listener is set.
        if (viewId == 0) {
            return;
        }
        View view = holder.findViewById(viewId);
        if (!(view instanceof SeekBar)) {
            return;
        }
        ((SeekBar) view).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only a finished drag counts, so each drag is one history step; the other side keeps
            // its level from the current operation, e.g. level 30 and balance 50 with the balance
            // bar moved to 70 gives set(type, 30, 70).
            public void onStopTrackingTouch(SeekBar seekBar) {
                Operation op = new Operation(getCurrentOperation());
                int l = op.getLLevels(uiType.filterType);
                int r = op.getRLevels(uiType.filterType);
                if (balance) {
                    r = seekBar.getProgress();
                } else {
                    l = seekBar.getProgress();
                }
                modifiedByUser = true;
                applyOperation(op.set(uiType.filterType, l, r), true);
            }
        });
    }

    Operation getCurrentOperation() {
        Operation op = history.getCurrentItem();
        // Never null: an empty operation is returned while the history has no current item.
        return op == null ? new Operation() : op;
    }

    /**
     * Shows the operation on the result image; a new step is added to the history when asked.
     */
    void applyOperation(Operation op, boolean addHistory) {
        // Before init or after destroy nothing is rendered and no status is sent.
        if (sourceBitmap == null || released) {
            return;
        }
        // RUNNING and FINISH always pair up, as FINISH is sent in finally even when rendering
        // throws.
        notifyStatus(OnBeautyStatusChangeListener.Status.RUNNING);
        try {
            // A face area moved by the user is written into the filter helper before rendering.
            if (faceArea.isShowing()) {
                faceArea.getFaceArea(filterHelper);
            }
            Operation shown = withTouch(op);
            // An empty operation copies the source back over the result, wiping earlier renders.
            if (shown.isEmpty()) {
                new Canvas(resultBitmap).drawBitmap(sourceBitmap, 0, 0, null);
            } else {
                filterHelper.process(shown, resultBitmap, false);
            }
            if (addHistory) {
                // The operation without touch steps is stored; touches live in their own history
                // and are merged in again by withTouch.
                history.add(new Operation(op));
            }
            holder.setBeautySourceImage(resultBitmap);
            showResult();
        } finally {
            notifyStatus(OnBeautyStatusChangeListener.Status.FINISH);
        }
    }

    private void showStage(Bitmap bitmap) {
        ((ImageView) holder.findViewById(R.id.picture_image)).setImageBitmap(bitmap);
        // A visible zoom view is told to prepare the new bitmap.
        if (scaleUtil != null && scaleUtil.isVisible()) {
            scaleUtil.forcePrepareImage();
        }
    }

    /** Shows the result; the color tab's values go on over it. */
    private void showResult() {
        showStage(resultBitmap);
        colorEffect.setSourceBitmap(resultBitmap);
        // The color values are drawn over the result only when they differ from the original.
        if (!colorEffect.isOriginal()) {
            colorEffect.changeBitmapSync(resultBitmap);
        }
    }

    /** The operation with the current touch steps' parameters (each carries its tool's index). */
    private Operation withTouch(Operation op) {
        List<TouchParams> touches = touchHistory.getCurrentList();
        // The touch steps go onto a copy through touchSlim, so the stored operation stays free of
        // them.
        return touches.isEmpty() ? op : new Operation(op).touchSlim(touches.toArray(new TouchParams[0]));
    }

    /**
     * Moves through the history by offset (-1 undo, 1 redo) and shows that step; on a touch tab
     * through the touch history.
     */
    public void moveHistory(int offset) {
        (touchType != null ? touchHistory : history).move(offset);
        // Whichever history moved, both are merged again in one render without adding a step.
        applyOperation(getCurrentOperation(), false);
    }

    /** Maps the result image onto the stage view. */
    private Matrix getImageMatrix() {
        return new Matrix(((ImageView) holder.findViewById(R.id.picture_image)).getImageMatrix());
    }

    /** Maps the result image onto the screen, with the zoom. */
    private Matrix getScreenMatrix() {
        Matrix matrix = getImageMatrix();
        if (scaleUtil != null) {
            // The zoom is post-concatenated, so it applies after the image matrix, as on screen.
            matrix.postConcat(scaleUtil.getCurrentScaleMatrix());
        }
        return matrix;
    }

    private TouchBeautyPreviewMinimap getMinimap() {
        return (TouchBeautyPreviewMinimap) holder.findViewById(R.id.beauty_touch_preview_minimap);
    }

    private TouchOperationView getTouchView() {
        return (TouchOperationView) holder.findViewById(R.id.beauty_touch_operation_view);
    }

    private float getTouchRadius() {
        // Radius in pixels from the tool's default level in dips; e.g. 20dip at density 2 gives
        // 40px.
        return touchType.radiusDipArray[touchType.defaultRadiusLevel] * owner.getResources().getDisplayMetrics().density;
    }

    private void selectTouchType(TouchOperationUIType type) {
        touchType = type;
        getTouchView().setTouchOperationUIType(owner, type);
        // Strength goes to the view as a fraction, so a default of 60 becomes 0.6.
        getTouchView().setCircleRadiusAndStrength(getTouchRadius(), type.defaultStrengthArray[type.defaultRadiusLevel] / 100f);
        ViewGroup buttons = (ViewGroup) holder.findViewById(R.id.beauty_touch_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Buttons are tagged with their tool, so only the chosen one is marked selected.
            buttons.getChildAt(i).setSelected(buttons.getChildAt(i).getTag() == type);
        }
    }

    /** Adds a touch point given on the screen, in result image coordinates, to the stroke. */
    private void addTouchPoint(float x, float y) {
        Matrix toImage = getScreenMatrix();
        // Inverted in place, this maps screen points back into result image coordinates.
        toImage.invert(toImage);
        float[] point = {x, y};
        toImage.mapPoints(point);
        // The radius is mapped back too, e.g. 40px at a total scale of 2 becomes 20 image pixels;
        // coordinates are truncated to int.
        stroke.add(new TouchParams((int) point[0], (int) point[1], (int) toImage.mapRadius(getTouchRadius()),
                touchType.defaultStrengthArray[touchType.defaultRadiusLevel], 0, touchType.filterType.index));
    }

    private final AdapterLinearLayout.Adapter<TouchOperationUIType> touchButtonsAdapter = new AdapterLinearLayout.Adapter<TouchOperationUIType>() {
        public View getView(View convertView, TouchOperationUIType item, ViewGroup parent) {
            ImageView button = convertView == null ? new ImageView(owner) : (ImageView) convertView;
            button.setImageResource(item.buttonDrawableId);
            button.setContentDescription(item.name());
            return button;
        }

        public void onClick(TouchOperationUIType item) {
            selectTouchType(item);
            View button = ((ViewGroup) holder.findViewById(R.id.beauty_touch_buttons)).findViewWithTag(item);
            tooltipCtrl.checkSmartPopup(item.tooltipType, button);
        }
    };

    /** Rubbing on the photo with a touch tool: the finished stroke is one touch history step. */
    private final EditGestureListener.BeautyTouchListener touchListener = new EditGestureListener.BeautyTouchListener() {
        public void onDown(float x, float y) {
            // Without a touch tool, rubbing does nothing.
            if (touchType == null) {
                return;
            }
            stroke.clear();
            stroking = true;
            getTouchView().setForceVisibility(View.VISIBLE);
            getTouchView().handleDown(x, y);
            // Down-up tools put a point at the down as well as at the up.
            if (touchType.applyType == TouchOperationUIType.ApplyType.DOWN_UP) {
                addTouchPoint(x, y);
            }
            // The minimap magnifies the rubbed area after the tool's delay.
            TouchBeautyPreviewMinimap minimap = getMinimap();
            minimap.setSourceImageView((ImageView) holder.findViewById(R.id.picture_image));
            minimap.setTouchOperationView(getTouchView());
            minimap.setMatrix(getScreenMatrix());
            minimap.setFingerPosition(x, y);
            minimap.show(x, y, touchType.previewMinimapDelay);
        }

        public boolean onMove(float x, float y) {
            if (touchType == null) {
                return false;
            }
            getMinimap().setFingerPosition(x, y);
            getMinimap().show(x, y, -1);
            // The touch view decides whether the move was handled.
            return getTouchView().handleMove(x, y);
        }

        public void onMoveAfterStampUpdate(float x, float y) {
        }

        public void onMultiDown(MotionEvent motionEvent) {
        }

        public void onMultiUp() {
        }

        public void onUp(float x, float y, boolean runningScale) {
            // One stroke for one down, however often the up is delivered.
            if (touchType == null || !stroking) {
                return;
            }
            stroking = false;
            TouchOperationView view = getTouchView();
            view.handleUp(x, y);
            getMinimap().hide();
            // Path tools sample the drawn path every radius length from its start; e.g. a 100px
            // path with a 40px radius gives points at 0, 40 and 80, plus the lift point added
            // below.
            if (touchType.applyType == TouchOperationUIType.ApplyType.MOVE_PATH) {
                float[] point = new float[2];
                for (float d = 0; d < view.getPathLength(); d += getTouchRadius()) {
                    view.getPathPosition(d, point);
                    addTouchPoint(point[0], point[1]);
                }
            }
            addTouchPoint(x, y);
            // Copied, since stroke is cleared on the next down.
            touchHistory.add(new ArrayList<TouchParams>(stroke));
            modifiedByUser = true;
            // No operation step is added: the stroke is already its own touch history step.
            applyOperation(getCurrentOperation(), false);
        }
    };

    private void notifyStatus(OnBeautyStatusChangeListener.Status status) {
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChanged(status);
        }
    }

    @Override
    public void onActivated(BeautyType emphasisedBeautyType) {
        currentType = emphasisedBeautyType;
        // Each tab's panel is shown here and hidden again in onDeactivated.
        holder.findViewById(emphasisedBeautyType.viewId).setVisibility(View.VISIBLE);
        if (emphasisedBeautyType == BeautyType.COLOR) {
            colorEffect.onActivated();
        }
        if (emphasisedBeautyType.touchOperationUITypes != null) {
            TouchButtonsList buttons = (TouchButtonsList) holder.findViewById(R.id.beauty_touch_buttons);
            buttons.setAdapter(touchButtonsAdapter);
            buttons.setData(emphasisedBeautyType.touchOperationUITypes);
            // The tab's first tool is selected, so touchType is set while the tab is open.
            selectTouchType(emphasisedBeautyType.touchOperationUITypes[0]);
        }
        // The face areas (found, or default ones around the center) can be moved to place the face.
        if (emphasisedBeautyType == BeautyType.FACE || emphasisedBeautyType == BeautyType.EYES) {
            faceArea.show(getImageMatrix(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        // The seek bars are in the bottom panel, which is inflated when a tab is first activated.
        for (final AutoOperationUIType uiType : AutoOperationUIType.values()) {
            bindSeekBar(uiType, uiType.levelSeekBarViewId, false);
            bindSeekBar(uiType, uiType.balanceSeekBarViewId, true);
        }
        // The bars are set from the current operation on every activation, so they show the
        // current step's levels.
        resetSeekBar();
    }

    @Override
    public void onDeactivated(BeautyType nextBeautyType) {
        if (currentType != null) {
            holder.findViewById(currentType.viewId).setVisibility(View.GONE);
        }
        if (currentType == BeautyType.COLOR) {
            colorEffect.onDeactivated();
        }
        if (faceArea.isShowing()) {
            // The moved face area is read back before hiding, so later renders keep it.
            faceArea.getFaceArea(filterHelper);
            faceArea.hide(false);
        }
        // Clearing touchType sends undo and redo back to the operation history and makes rubbing
        // do nothing.
        touchType = null;
        currentType = null;
    }

    @Override
    public void onSaveState(Bundle outState) {
        // The operation history is saved as an array plus its position; the touch history is
        // parcelled as one object.
        outState.putParcelableArray(KEY_OPERATIONS, history.getCurrentList().toArray(new Operation[0]));
        outState.putInt(KEY_HISTORY_POSITION, history.getCurrentPosition());
        outState.putParcelable(KEY_SAVED_OPERATION, savedOperation);
        outState.putParcelable(KEY_TOUCH_HISTORY, touchHistory);
        colorEffect.onSaveInstanceState(outState);
        filterHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreState(Bundle inState) {
        android.os.Parcelable[] operations = inState.getParcelableArray(KEY_OPERATIONS);
        if (operations != null) {
            history.reset();
            for (android.os.Parcelable p : operations) {
                history.add((Operation) p);
            }
            // Without a saved position the last restored step becomes current.
            history.setCurrentPosition(inState.getInt(KEY_HISTORY_POSITION, operations.length - 1));
        }
        Operation saved = inState.getParcelable(KEY_SAVED_OPERATION);
        if (saved != null) {
            savedOperation = saved;
        }
        TouchParamsList touches = inState.getParcelable(KEY_TOUCH_HISTORY);
        if (touches != null) {
            touchHistory = touches;
        }
        colorEffect.onRestoreInstanceState(inState);
        filterHelper.onRestoreInstanceState(inState);
        // Rendered after restore so the result shows the restored steps.
        applyOperation(getCurrentOperation(), false);
    }

    @Override
    public Bitmap getResultBitmap() {
        // With original color values the result bitmap itself is returned; otherwise a new colored
        // copy.
        if (resultBitmap == null || colorEffect.isOriginal()) {
            return resultBitmap;
        }
        Bitmap colored = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
        colorEffect.applyFilter(new Canvas(colored), resultBitmap);
        return colored;
    }

    @Override
    public void release() {
        filterHelper.release();
    }

    @Override
    public void onDestroy() {
        released = true;
        colorEffect.onDestory();
        release();
        dismissSaveProgress();
    }

    /**
     * Draws the origin image with the current operation applied at the origin's size onto the
     * canvas.
     */
    @Override
    public void applyFilter(Canvas canvas, Bitmap originImageBitmap, int extraInfo) {
        Operation op = withTouch(getCurrentOperation());
        // Nothing to render: the origin is drawn as it is, still with the color values over it.
        if (op.isEmpty() || sourceBitmap == null) {
            canvas.drawBitmap(originImageBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            colorEffect.applyFilter(canvas, originImageBitmap);
            return;
        }
        Bitmap target = originImageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The helper gets the origin image and its size ratio to the source per axis, e.g. a
        // 4000px wide origin for a 1000px source gives 4.
        filterHelper.startBatchProcess(originImageBitmap, (float) originImageBitmap.getWidth() / sourceBitmap.getWidth(),
                (float) originImageBitmap.getHeight() / sourceBitmap.getHeight());
        try {
            filterHelper.process(op, target, true);
        } finally {
            // Ended in finally, so a failed render does not leave the helper in batch mode.
            filterHelper.endBatchProcess();
        }
        canvas.drawBitmap(target, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        colorEffect.applyFilter(canvas, target);
        // The temporary copy is recycled once drawn onto the canvas.
        target.recycle();
    }

    @Override
    public boolean isEdited() {
        // Edited means operation levels, touch steps or color values differ from their empty
        // state.
        return !withTouch(getCurrentOperation()).isEmpty() || !colorEffect.isOriginal();
    }

    @Override
    public int getHistoryPosition() {
        return history.getCurrentPosition();
    }

    @Override
    public boolean isEditChanged() {
        // Compared by string form, against the operation stored at the last saveState.
        return !withTouch(getCurrentOperation()).toString().equals(savedOperation.toString()) || colorEffect.isEditChanged();
    }

    /** Closes the beauty screen's open detail first; nothing to close here. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void showSaveProgress() {
        if (progressDialog == null) {
            // One dialog at a time: a second call while one shows does nothing.
            progressDialog = SimpleProgressDialog.show(owner);
        }
    }

    @Override
    public void dismissSaveProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onFlip() {
        if (resultBitmap != null) {
            // The touch cache is released only once init has made the result bitmap.
            filterHelper.releaseTouchCache();
        }
    }

    @Override
    public void saveState() {
        savedOperation = new Operation(withTouch(getCurrentOperation()));
        colorEffect.saveState();
    }

    @Override
    public void setIsAutoModified(boolean bAutoModify) {
        autoModified = bAutoModify;
        // The color tab clears it when the user moves a bar.
        modifiedByUser |= !bAutoModify;
    }

    @Override
    public boolean isModifiedByUser() {
        return modifiedByUser;
    }

    @Override
    public void resetSeekBar() {
        Operation op = getCurrentOperation();
        for (AutoOperationUIType uiType : AutoOperationUIType.values()) {
            setSeekBar(uiType.levelSeekBarViewId, op.getLLevels(uiType.filterType));
            setSeekBar(uiType.balanceSeekBarViewId, op.getRLevels(uiType.filterType));
        }
    }

    private void setSeekBar(int viewId, int progress) {
        // An id of 0 or a view that is not a seek bar is skipped.
        View view = viewId == 0 ? null : holder.findViewById(viewId);
        if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(progress);
        }
    }

    @Override
    public void showFilterProgress(boolean show) {
        notifyStatus(show ? OnBeautyStatusChangeListener.Status.RUNNING : OnBeautyStatusChangeListener.Status.FINISH);
    }

    @Override
    public void setScaleUtil(ScreenScaleUtil screenScaleUtil) {
        this.scaleUtil = screenScaleUtil;
    }

    @Override
    public void bringToFrontOriginalImageLayout() {
        holder.findViewById(R.id.beauty_original_toggle_btn).bringToFront();
    }

    @Override
    public void setOriginalImageToggleBtnVisibility(boolean visibility) {
        holder.findViewById(R.id.beauty_original_toggle_btn).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUndoRedoProgressLayoutVisibility(boolean visibility) {
    }

    @Override
    public void setGestureListener(EditGestureListener gestureListener) {
        this.gestureListener = gestureListener;
        // Registers the touch listener, through which the gesture listener passes rubbing on the
        // photo here.
        gestureListener.setBeautyTouchListener(touchListener);
    }

    @Override
    public void zoomAnimation(float scale) {
        // Needs setScaleUtil to have been called.
        scaleUtil.zoomWithAnimation(scale, null);
    }

    /** Zooms about the found face's center. */
    @Override
    public void faceZoom(float scale) {
        // Needs a face region in the beauty model, which init stores when detection succeeds.
        Rect face = getBeautyModel().faceRegion.face;
        scaleUtil.zoomWithAnimation(new Point(face.centerX(), face.centerY()), scale, null);
    }

    /** The eyes' span is measured against a third of the image's shorter side. */
    @Override
    public void faceScaleZoom() {
        // E.g. a 3000x2000 image gives 666 as the reference, by integer division.
        faceZoom(getBeautyModel().faceRegion.getFaceScale(Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 3));
    }

    @Override
    public void eyesScaleZoom() {
    }

    @Override
    public boolean isReal() {
        return true;
    }

    @Override
    public boolean isDetail() {
        // A tab is open from onActivated until onDeactivated clears currentType.
        return currentType != null;
    }

    @Override
    public void onPause() {
        dismissSaveProgress();
    }

    @Override
    public void setOnBeautyStatusChangeListener(OnBeautyStatusChangeListener onBeautyStatusChangeListener) {
        this.statusChangeListener = onBeautyStatusChangeListener;
    }

    @Override
    public void updateSaveButton() {
    }
}
