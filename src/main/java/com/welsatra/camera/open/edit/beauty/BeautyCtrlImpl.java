package com.welsatra.camera.open.edit.beauty;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nhn.android.common.image.filter.CosmeticFilter;
import com.nhn.android.common.image.filter.CosmeticFilter.Operation;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.BeautyCtrlHolder;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;

import jp.naver.android.commons.lang.LogObject;

/**
 * Beauty editing: the automatic operations (skin whitening and smoothing, face slimming, big eyes)
 * are set by their level and balance seek bars and applied through the cosmetic filter to a copy
 * of the source image. Each finished change is one step of an undo history of operations.
 */
public class BeautyCtrlImpl implements BeautyCtrl {
    public static final LogObject LOG = new LogObject("beauty");

    private static final String KEY_HISTORY_POSITION = "BeautyCtrlImpl.historyPosition";
    private static final String KEY_OPERATIONS = "BeautyCtrlImpl.operations";
    private static final String KEY_SAVED_OPERATION = "BeautyCtrlImpl.savedOperation";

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
    private final CosmeticFilterHelper filterHelper = new CosmeticFilterHelper();
    /** Operations after each change; the current item is what the result shows. */
    private final HistoryList<Operation> history = new HistoryList<Operation>();
    private Operation savedOperation = new Operation();
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private BeautyType currentType;
    private boolean autoModified = false;
    private boolean modifiedByUser = false;
    private Dialog progressDialog;
    private ScreenScaleUtil scaleUtil;
    private EditGestureListener gestureListener;
    private OnBeautyStatusChangeListener statusChangeListener;
    private boolean released = false;

    public BeautyCtrlImpl(Activity owner, BeautyCtrlHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void init(Bitmap bitmap) {
        sourceBitmap = bitmap;
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        filterHelper.setBaseImage(bitmap);
        // With no face found the automatic levels still work, and the user is told so.
        if (filterHelper.startFaceDetection(owner) != CosmeticFilter.COFILTER_ERR_OK) {
            new BeautyTooltipCtrl(owner, this).showWarningPopup(BeautyTooltipType.BEAUTY_POPUP_FACE_DECTECT_FAILED);
        }
        history.reset();
        history.add(new Operation());
        holder.setBeautySourceImage(resultBitmap);
    }

    private void bindSeekBar(final AutoOperationUIType uiType, int viewId, final boolean balance) {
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
        return op == null ? new Operation() : op;
    }

    /**
     * Shows the operation on the result image; a new step is added to the history when asked.
     */
    void applyOperation(Operation op, boolean addHistory) {
        if (sourceBitmap == null || released) {
            return;
        }
        notifyStatus(OnBeautyStatusChangeListener.Status.RUNNING);
        try {
            if (op.isEmpty()) {
                new Canvas(resultBitmap).drawBitmap(sourceBitmap, 0, 0, null);
            } else {
                filterHelper.process(op, resultBitmap, false);
            }
            if (addHistory) {
                history.add(new Operation(op));
            }
            holder.setBeautySourceImage(resultBitmap);
            ((ImageView) holder.findViewById(R.id.picture_image)).setImageBitmap(resultBitmap);
        } finally {
            notifyStatus(OnBeautyStatusChangeListener.Status.FINISH);
        }
    }

    /** Moves through the history by offset (-1 undo, 1 redo) and shows that step. */
    public void moveHistory(int offset) {
        history.move(offset);
        applyOperation(getCurrentOperation(), false);
    }

    private void notifyStatus(OnBeautyStatusChangeListener.Status status) {
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChanged(status);
        }
    }

    @Override
    public void onActivated(BeautyType emphasisedBeautyType) {
        currentType = emphasisedBeautyType;
        // The seek bars are in the bottom panel, which is inflated when a tab is first activated.
        for (final AutoOperationUIType uiType : AutoOperationUIType.values()) {
            bindSeekBar(uiType, uiType.levelSeekBarViewId, false);
            bindSeekBar(uiType, uiType.balanceSeekBarViewId, true);
        }
        resetSeekBar();
    }

    @Override
    public void onDeactivated(BeautyType nextBeautyType) {
        currentType = null;
    }

    @Override
    public void onSaveState(Bundle outState) {
        outState.putParcelableArray(KEY_OPERATIONS, history.getCurrentList().toArray(new Operation[0]));
        outState.putInt(KEY_HISTORY_POSITION, history.getCurrentPosition());
        outState.putParcelable(KEY_SAVED_OPERATION, savedOperation);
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
            history.setCurrentPosition(inState.getInt(KEY_HISTORY_POSITION, operations.length - 1));
        }
        Operation saved = inState.getParcelable(KEY_SAVED_OPERATION);
        if (saved != null) {
            savedOperation = saved;
        }
        filterHelper.onRestoreInstanceState(inState);
        applyOperation(getCurrentOperation(), false);
    }

    @Override
    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    @Override
    public void release() {
        filterHelper.release();
    }

    @Override
    public void onDestroy() {
        released = true;
        release();
        dismissSaveProgress();
    }

    /**
     * Draws the origin image with the current operation applied at the origin's size onto the
     * canvas.
     */
    @Override
    public void applyFilter(Canvas canvas, Bitmap originImageBitmap, int extraInfo) {
        Operation op = getCurrentOperation();
        if (op.isEmpty() || sourceBitmap == null) {
            canvas.drawBitmap(originImageBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            return;
        }
        Bitmap target = originImageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        filterHelper.startBatchProcess(originImageBitmap, (float) originImageBitmap.getWidth() / sourceBitmap.getWidth(),
                (float) originImageBitmap.getHeight() / sourceBitmap.getHeight());
        try {
            filterHelper.process(op, target, true);
        } finally {
            filterHelper.endBatchProcess();
        }
        canvas.drawBitmap(target, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        target.recycle();
    }

    @Override
    public boolean isEdited() {
        return !getCurrentOperation().isEmpty();
    }

    @Override
    public int getHistoryPosition() {
        return history.getCurrentPosition();
    }

    @Override
    public boolean isEditChanged() {
        return !getCurrentOperation().toString().equals(savedOperation.toString());
    }

    /** Closes the beauty screen's open detail first; nothing to close here. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void showSaveProgress() {
        if (progressDialog == null) {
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
            filterHelper.releaseTouchCache();
        }
    }

    @Override
    public void saveState() {
        savedOperation = new Operation(getCurrentOperation());
    }

    @Override
    public void setIsAutoModified(boolean bAutoModify) {
        autoModified = bAutoModify;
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
    }

    @Override
    public void setOriginalImageToggleBtnVisibility(boolean visibility) {
    }

    @Override
    public void setUndoRedoProgressLayoutVisibility(boolean visibility) {
    }

    @Override
    public void setGestureListener(EditGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public void zoomAnimation(float scale) {
    }

    @Override
    public void faceZoom(float scale) {
    }

    @Override
    public void faceScaleZoom() {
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
