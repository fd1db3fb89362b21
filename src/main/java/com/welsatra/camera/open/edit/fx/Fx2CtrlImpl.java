/*
 * Runs the FX2 edit screen: a horizontal list of Fx2EditType items, a detail panel for the types
 * that have one, and a BlurController for out-focus. fx2Model holds the applied settings.
 * tempModel is a working copy that the detail panel and the blur controller change, and onSave
 * copies it into fx2Model. prevModel is the baseline that isEditChanged compares against.
 * saveModel and saveMatrix hold the save() snapshot. rotateFlipMatrix collects rotations and flips
 * in the unit square, and each step is also applied to the blur shape's points so the shape
 * follows the image. All filtering goes through FilterHandler.
 */
package com.welsatra.camera.open.edit.fx;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.controller.OriginalImageCtrl;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.filter.FilterHandlerImpl;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.fx.model.BlurModel;
import com.welsatra.camera.open.edit.fx.model.Fx2EditType;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.nhn.android.common.image.filter.BlurType;

public class Fx2CtrlImpl implements Fx2Ctrl, RecyclerItemClickListener.OnItemClickListener,
        Fx2Detail.OnFx2ChangeDetailListener {
    /// Fields
    private RecyclerView recyclerView;
    private final Fx2EditAdapter adapter;
    private LinearLayoutManager layoutManager;

    private Fx2Detail.Ctrl fx2DetailCtrl;
    private final BlurController blurController;
    private EditModel editModel;

    /**
     * 편집중인 Fx2 정보를 유지
     */
    private Fx2Model fx2Model = new Fx2Model();
    /**
     * Refreshed from fx2Model on every list click, then shared with the detail panel and the blur
     * controller.
     */
    private Fx2Model tempModel = new Fx2Model();
    /**
     * Baseline written by saveState. It is compared with equals, not by reference.
     */
    private Fx2Model prevModel = new Fx2Model();

    private Matrix rotateFlipMatrix = new Matrix();

    /**
     * Bundle keys used by onSaveState and onRestoreState; both sides must use the same strings.
     */
    private final String KEY_FX2_MODEL = "Fx2ControllerImpl.KEY_FX2_MODEL";
    private final String KEY_PREV_MODEL = "Fx2ControllerImpl.KEY_PREV_MODEL";
    private final String KEY_CROP_MATRIX = "Fx2ControllerImpl.KEY_CROP_MATRIX";
    private final String KEY_ANIMATION = "Fx2ControllerImpl.KEY_ANIMATION";


    /**
     * Cleared only when the intro scroll actually runs. It is saved in the bundle so a restore
     * does not replay the intro.
     */
    private boolean hasFirstAnimation = true;
    private final Fx2Model saveModel = new Fx2Model();
    private final Matrix saveMatrix = new Matrix();

    static final String NCLICK_AREA = "cmr_vof";

    /// Collaborators
    private EditCtrl editCtrl;
    private FilterHandler filterHandler;
    private final OnStateChangedListener nextBtnChanger;
    private OriginalImageCtrl originalImageCtrl;
    
    public Fx2CtrlImpl(Context context, EditCtrl editCtrl) {
        this.editCtrl = editCtrl;
        EditUIChanger.inflateBottomUI(editCtrl, EditType.FILTER_FX2);

        this.blurController = new BlurController(editCtrl);

        nextBtnChanger = editCtrl.getOnStateChangedListener();
        originalImageCtrl = editCtrl.getOriginalImageCtrl();

        recyclerView = (RecyclerView) findViewById(R.id.fx2_list);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Fx2EditAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, this));

        fx2DetailCtrl = new Fx2Detail.Ctrl(editCtrl);
        fx2DetailCtrl.setListener(this);

        filterHandler = editCtrl.getFilterHandler();
        this.editModel = editCtrl.getEditModel();
        
        // Sets the starting model as the baseline, so isEditChanged is false right after
        // construction.
        saveState();
    }


    private View findViewById(int viewId) {
        return editCtrl.findViewById(viewId);
    }

    @Override
    public void save() {
    	saveModel.set(fx2Model);
    	saveMatrix.set(rotateFlipMatrix);
    }

    @Override
    public void restore() {
    	fx2Model.set(saveModel);
    	rotateFlipMatrix.set(saveMatrix);
    	// The filter handler is given the restored model so the preview matches it again.
    	filterHandler.setFx2Model(fx2Model);
    }

    @Override
    public void onActivated() {
    	originalImageCtrl.setButtonVisibility(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	NStatHelper.sendEvent(editModel.getEditMode(), NCLICK_AREA, "original");
            }
        });
    	
        // The intro plays only on the first activation: jump to the last item, then smooth-scroll
        // back to item 0 after 300 ms.
        if ( ! hasFirstAnimation) {
            return;
        }
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        recyclerView.postDelayed(animationTask, 300);
    }

    // scrolls the list back to the first item once, on first activation
    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // The value is the time in ms to scroll dx pixels, so 1000 px takes 500 ms.
                    return dx / 2;
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return layoutManager.computeScrollVectorForPosition(targetPosition);
                }
            };

            smoothScroller.setTargetPosition(0);
            layoutManager.startSmoothScroll(smoothScroller);
            // If onDeactivated removes this task before it runs, the flag stays true and the intro
            // plays on the next activation.
            hasFirstAnimation = false;
        }
    };

    @Override
    public void onDeactivated() {
        recyclerView.removeCallbacks(animationTask);
        originalImageCtrl.setButtonVisibility(View.GONE);
    }

    @Override
    public void rotate(float angle, boolean isCCW) {
        // Only the direction is used: CCW adds +90°, anything else adds -90°, about the centre
        // (0.5, 0.5) of the unit square.
        rotateFlipMatrix.postRotate(isCCW ? 90 : -90, 0.5f, 0.5f);

        // With blur off only the image matrix changes; the blur points are left as they are.
        if (fx2Model.getBlurType() == BlurType.OFF) {
            return;
        }
        // A separate matrix holds just this step. The blur points already include earlier steps,
        // so mapping them by the full accumulated matrix would apply those steps twice.
        Matrix rotateForCircle = new Matrix();
        rotateForCircle.postRotate(isCCW ? 90 : -90, 0.5f, 0.5f);
        applyBlurMatrix(rotateForCircle);
    }

    @Override
    public void flip(boolean isHorizontal) {
        if (isHorizontal) {
            rotateFlipMatrix.postScale(-1f, 1f, 0.5f, 0.5f);
        } else {
            rotateFlipMatrix.postScale(1f, -1f, 0.5f, 0.5f);
        }

        if (fx2Model.getBlurType() == BlurType.OFF) {
            return;
        }
        Matrix flipForCircle = new Matrix();
        if (isHorizontal) {
            flipForCircle.postScale(-1f, 1f, 0.5f, 0.5f);
        } else {
            flipForCircle.postScale(1f, -1f, 0.5f, 0.5f);
        }
        applyBlurMatrix(flipForCircle);
    }

    @Override
    public void resetTransform() {
        if (fx2Model.getBlurType() == BlurType.OFF) {
            rotateFlipMatrix.reset();
            return;
        }
        Matrix rotateFlipForCircle = new Matrix();
        // The inverse must be taken before reset. It moves the blur points back to the
        // untransformed orientation; for example, after one CCW rotation the inverse is a -90°
        // turn.
        rotateFlipMatrix.invert(rotateFlipForCircle);
        rotateFlipMatrix.reset();
        applyBlurMatrix(rotateFlipForCircle);
    }

    private void applyBlurMatrix(Matrix matrix) {
        // This check lets the method be called without the caller checking blur first.
        if (fx2Model.getBlurType() == BlurType.OFF) {
            return;
        }
        BlurModel blurModel = fx2Model.getBlurModel();
        blurModel.centerForCircle = applyMatrix(blurModel.centerForCircle, matrix);
        // Each rectangle point is mapped by the same matrix as the circle centre, so both shapes
        // move together.
        for (int index = 0; index < blurModel.pointsForRect.length; ++index) {
            blurModel.pointsForRect[index] = applyMatrix(blurModel.pointsForRect[index], matrix);
        }
        filterHandler.setFx2Model(fx2Model);
    }

    private PointF applyMatrix(PointF pointF, Matrix matrix) {
        // mapPoints changes the array in place, and a new PointF is built from it.
        float[] values = {pointF.x, pointF.y};
        matrix.mapPoints(values);
        return new PointF(values[0], values[1]);
    }

    @Override
    public boolean isEdited() {
        return fx2Model.isEdited();
    }
    
    @Override
    public boolean isEditChanged() {
        // True whenever the current settings differ from the last saveState baseline, including
        // after onSave or a toggle.
        return ! prevModel.equals(fx2Model);
    }

    @Override
    public void saveState() {
        prevModel.set(fx2Model);
    }

    @Override
    public boolean isDetailMode() {
        // Detail mode is exactly when the detail panel's model is visible; touch blocking below
        // uses the same test.
        return fx2DetailCtrl.model.isVisible();
    }

    @Override
    public boolean isBlockingTouchIntercept() {
        return fx2DetailCtrl.model.isVisible();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the detail panel handles it; otherwise it is left to the
        // caller.
        if (fx2DetailCtrl.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Replaces the model references with the bundle's objects. tempModel is not restored; it
        // is refilled on the next click.
        fx2Model = savedInstanceState.getParcelable(KEY_FX2_MODEL);
        filterHandler.setFx2Model(fx2Model);
        prevModel = savedInstanceState.getParcelable(KEY_PREV_MODEL);
        // A missing flag reads as false, so the intro does not play.
        hasFirstAnimation = savedInstanceState.getBoolean(KEY_ANIMATION, false);
        float[] floatArray = savedInstanceState.getFloatArray(KEY_CROP_MATRIX);
        // setValues needs the 9-float array that onSaveState wrote under this key.
        rotateFlipMatrix.setValues(floatArray);
        adapter.update(fx2Model);
        nextBtnChanger.onStateChanged();
    }

    @Override
    public void onSaveState(Bundle outState) {
        outState.putParcelable(KEY_FX2_MODEL, fx2Model);
        outState.putParcelable(KEY_PREV_MODEL, prevModel);
        outState.putBoolean(KEY_ANIMATION, hasFirstAnimation);
        float[] floatArray = new float[9];
        rotateFlipMatrix.getValues(floatArray);
        outState.putFloatArray(KEY_CROP_MATRIX, floatArray);
    }

    /// OnItemClickListener
    @Override
    public void onItemClick(View view, int position) {
        // Each click starts the working copy from the applied settings, dropping anything left
        // from an earlier cancelled detail.
        tempModel.set(fx2Model);
        // Position is taken as the enum ordinal, so list rows must follow Fx2EditType's
        // declaration order.
        Fx2EditType type = Fx2EditType.values()[position];
        if (type.hasDetail()) {
            NStatHelper.sendEvent(editModel.getEditMode(), NCLICK_AREA, type.getNStat());
            fx2DetailCtrl.show(type, tempModel);
            // Opening a detail panel also animates the scale view back to its reset state.
            resetScale();
            return;
        }

        // Types without detail other than the two toggles leave isOn false, so they are logged as
        // "off" and change nothing.
        boolean isOn = false;
        switch (type) {
            case AUTO_LEVEL: {
                isOn = ! fx2Model.isAutoLevel();
                fx2Model.setAutoLevel(isOn);
                break;
            }
            case AUTO_WB: {
                isOn = ! fx2Model.isAutoWB();
                fx2Model.setAutoWB(isOn);
                break;
            }
        }
        // The event name is the type's stat code with "on" or "off" added, matching the new toggle
        // state.
        NStatHelper.sendEvent(editModel.getEditMode(), NCLICK_AREA, type.getNStat() + (isOn ? "on" : "off"));
        adapter.update(fx2Model);
        // A toggle changes fx2Model directly, so the adapter and the filter both update without
        // going through tempModel.
        reserveFilter(fx2Model);
    }

    /// Detail::Listener
    private void reserveFilter(Fx2Model model) {
        // Drops any scale refresh still queued from an earlier filter, so only the latest result
        // triggers one.
        recyclerView.removeCallbacks(updateScaleTask);
        // The scale image is refreshed after filtering only when the scale view is visible;
        // otherwise no callback is passed.
        filterHandler.adjustBCS(editModel.getFilterModel(), model, 
                editCtrl.getScaleUtil().isVisible() ? updateScaleImage : null);
    }

    private Runnable updateScaleTask = new Runnable() {
        @Override
        public void run() {
            editCtrl.getScaleUtil().forcePrepareImage();
        }
    };

    private FilterHandlerImpl.FilterCallback updateScaleImage = new FilterHandlerImpl.FilterCallback() {
        @Override
        public void filterDone(FilterModel filterModel) {
            // Posting queues the scale refresh on the view's message queue, and reserveFilter can
            // remove it from there.
            recyclerView.post(updateScaleTask);
        }
    };

    @Override
    public void onPreviewChanged() {

        // A blur-type change goes to the blur controller, which refilters with its own model
        // (tempModel after onBlurStart) instead of calling reserveFilter.
        if (tempModel.getBlurType() != blurController.getBlurType()) {
            blurController.handleFxOutFocusMode(tempModel.getBlurType());
            return;
        }

        reserveFilter(tempModel);
    }

    private void resetScale() {
        editCtrl.getScaleUtil().resetWithAnimation();
    }

    @Override
    public void onSave() {
        resetScale();
        editModel.setIsNeedToUpdateThumbnail(true);
        // The only place where the working copy becomes the applied settings; the adapter and the
        // next button then show it.
        fx2Model.set(tempModel);
        adapter.update(fx2Model);
        nextBtnChanger.onStateChanged();
    }

    @Override
    public void onCancel() {
        resetScale();
        nextBtnChanger.onStateChanged();
        // Refilters from the applied model, dropping the preview made from tempModel.
        filterHandler.adjustBCS(editModel.getFilterModel(), fx2Model);
    }

    @Override
    public void onBlurStart() {
        // Hands over tempModel by reference, so blur-shape edits land in the working copy and
        // reach fx2Model only on onSave.
        blurController.setFx2Model(tempModel);
        blurController.onActivated();
        blurController.handleFxOutFocusMode(tempModel.getBlurType());
    }

    @Override
    public void onBlurEnd() {
        blurController.onDeactivated();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
