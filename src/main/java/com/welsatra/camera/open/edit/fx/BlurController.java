/*
 * Drives the out-focus (blur) overlay of the FX2 edit screen. It inflates the FX2 bottom UI, finds
 * the OutFocusView and listens to it. Whenever the blur type or blur shape changes, it refilters
 * the image through FilterHandler.adjustBCS with its Fx2Model. setFx2Model stores the caller's
 * model itself, so the blur edits from onBlurChanged are written into that shared object. When a
 * drag starts, the preview is refiltered with blur off, and a later onBlurChanged filters with
 * blur again.
 */
package com.welsatra.camera.open.edit.fx;

import android.os.Bundle;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.widget.OutFocusView;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.fx.model.BlurModel;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.nhn.android.common.image.filter.BlurType;

public class BlurController implements OutFocusView.OnBlurChangeListener {
    /**
     * Area code passed to editCtrl.sendEvent with the tap and drag actions.
     */
    private static final String AREA_CODE = "cmr_vof";

    private final FilterHandler filterHandler;

    private OutFocusView outFocusView;

    private Fx2Model fx2Model = new Fx2Model();
    private EditModel editModel;

    /**
     * Starts as OFF, so setActive has no effect until handleFxOutFocusMode turns blur on.
     */
    private BlurType blurType = BlurType.OFF;
    private EditCtrl editCtrl;

    public BlurController(EditCtrl editCtrl) {
        this.filterHandler = editCtrl.getFilterHandler();
        this.editModel = editCtrl.getEditModel();
        this.editCtrl = editCtrl;
        EditUIChanger.inflateBottomUI(editCtrl, EditType.FILTER_FX2);
        initView();
    }

    public void setFx2Model(Fx2Model fx2Model) {
        this.fx2Model = fx2Model;
        outFocusView.updateView(fx2Model.getBlurModel());
    }

    private void sendEvent(String action) {
        editCtrl.sendEvent(AREA_CODE, action);
    }

    private void initView() {
        outFocusView = (OutFocusView) findViewById(R.id.out_focus_view);
        // Stays hidden until a blur type is turned on in handleFxOutFocusMode.
        outFocusView.setVisibility(View.INVISIBLE);
        outFocusView.setOnBlurChangeListener(this);
        outFocusView.setOnCustomGestureListener(new OutFocusView.OnCustomGestureListener() {

            @Override
            public void onViewInited() {

            }

            @Override
            public void onTapUp() {
                sendEvent("outfocustap");
            }

            @Override
            public void onFirstTouchDown() {

            }

            @Override
            public void onFocusCenterChanged(boolean isFocusCenterChanged) {

            }

            @Override
            public void onOutFocusCenterChangedByUser() {

            }

            @Override
            public void onBeginTransaction() {
                // The preview is filtered from a copy with blur forced off while the drag begins;
                // fx2Model keeps its blur settings.
                doFilterWithoutBlur();
                sendEvent("outfocusdrag");
            }

            @Override
            public void onEndTransaction() {

            }

            @Override
            public void onAdjusted() {

            }
        });
    }

    public BlurType getBlurType() {
        return blurType;
    }
    private void setActive(boolean isActivated) {
        // With blur off the view keeps the visibility handleFxOutFocusMode gave it, so activation
        // never shows it.
        if (blurType.isOff()) {
            return;
        }
        outFocusView.setVisibility(isActivated);
    }

    public void onActivated() {
        setActive(true);
        // Aligns the overlay with the image by applying the edit model's current left and top
        // margins.
        outFocusView.setLayoutMarginValue(editModel.getLeftMargin(), editModel.getTopMargin());
    }

    public void onDeactivated() {
        setActive(false);
    }

    public void handleFxOutFocusMode(BlurType blurType) {
        this.blurType = blurType;
        // Visibility follows the type: the view is shown only when the type is on, and hidden
        // otherwise.
        outFocusView.setVisibility(this.blurType.isOn());
        outFocusView.setBlurType(this.blurType);
        if (this.blurType.isOn()) {
            // Raises the overlay above its siblings so it receives touches and draws over them.
            outFocusView.bringToFront();
        }
        // Refilters right away so the preview matches the new blur type.
        doFilter();
    }

    public void doFilter() {
        filterHandler.adjustBCS(editModel.getFilterModel(), fx2Model);
    }

    public void doFilterWithoutBlur() {
        // A copy is used so that turning blur off for this pass leaves the stored model's blur
        // type alone.
        Fx2Model tempModel = new Fx2Model(fx2Model);
        tempModel.setBlurType(BlurType.OFF);
        filterHandler.adjustBCS(editModel.getFilterModel(), tempModel);
    }

    public View findViewById(int id) {
        return editCtrl.findViewById(id);
    }

    public void onSaveState(Bundle bundle) {
        outFocusView.onSaveState(bundle);
    }

    public void onRestoreState(Bundle bundle) {
        outFocusView.onRestoreState(bundle);

        // After a restore, the overlay is hidden unless FX2 is the current edit type.
        if ( ! editModel.getEditType().equals(EditType.FILTER_FX2)) {
            onDeactivated();
        }
    }

    /// OnBlurChangeListener
    @Override
    public void onBlurChanged(BlurModel blur) {
        // Stores the new blur shape in the shared model, then refilters with it.
        fx2Model.setBlurModel(blur);
        doFilter();
    }
}
