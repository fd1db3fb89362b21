/*
 * Switches the bottom editing panel when a top menu button is pressed, and keeps EditModel's
 * current edit type in step. Reselecting the current type only reactivates it. Choosing another
 * type deactivates the old panel, records the new type and activates the new panel with an
 * animation. Each edit type reached from a BeautyType gets a BeautyUIStrategy, which shows the
 * detail menu and tells BeautyCtrl about activation. Panels are inflated from ViewStubs on first
 * use. onDestory clears the holder that every view lookup goes through, so no UI calls may follow
 * it.
 */
package com.welsatra.camera.open.edit.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.BeautyCtrlHolder;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.widget.TouchInterceptableLayout;
import com.welsatra.camera.open.edit.beauty.BeautyCtrl;
import com.welsatra.camera.open.edit.beauty.BeautyType;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

public class BeautyUIChanger {
    public static final String PARAM_CURRENT_DECO_TYPE = "paramCurrentDecoType";

    protected static final LogObject LOG = new LogObject("njapp");

    private BeanContainer container;

    private BeautyCtrlHolder beautyCtrlHolder;

    private View gnbLayout;

    private View decoDetailMenuLayout;

    private boolean initDelBtnPosition;

    private TouchInterceptableLayout gestureListenerView;

    private BeautyCtrl beautyCtl;
    private EditModel editModel;

    private EditUIStrategy[] uiStrategyArray;

    public BeautyUIChanger(Context context, BeautyCtrlHolder beautyCtrlHolder) {
        super();
        this.container = BeanContainerImpl.instance();
        this.beautyCtrlHolder = beautyCtrlHolder;

        // The controller and model are fetched once and kept for the object's lifetime.
        this.beautyCtl = beautyCtrlHolder.getBeautyController();
        this.editModel = beautyCtrlHolder.getEditModel();
        initViews();
        initUIStrategy();
    }

    private void initViews() {
        gestureListenerView = (TouchInterceptableLayout) beautyCtrlHolder
                .findViewById(R.id.deco_main_layout);
        gnbLayout = beautyCtrlHolder.findViewById(
                R.id.gnb_menubar_layout);
        decoDetailMenuLayout = beautyCtrlHolder.findViewById(R.id.deco_detail_menu_layout);
    }

    /**
     * Reselecting the active type re-shows its panel without animation; a new type goes through
     * the full deactivate and activate sequence.
     */
    public void changeUIByGnb(EditType gnbType) {
        // initUIStrategy returns at once after its first run, so this call only builds the array
        // if it is missing.
        initUIStrategy();
        gnbLayout.setVisibility(View.VISIBLE);
        EditType currentType = editModel.getEditType();
        if (currentType == gnbType) {
            activateBottomUI(gnbType, false);
        } else {
            saveFrameManualVisibility(false, currentType);
            changeDetailUIByGnb(gnbType);
        }
    }

    private void initUIStrategy() {
        if (uiStrategyArray != null) {
            return;
        }
        // The array has a slot for every EditType but is filled only for types reached from a
        // BeautyType. Other slots stay null, so only those types may be activated or deactivated.
        uiStrategyArray = new EditUIStrategy[EditType.values().length];
        BeautyType[] beautyTypeArray = BeautyType.values();
        for (BeautyType editType : beautyTypeArray) {
            uiStrategyArray[editType.editType.ordinal()] = new BeautyUIStrategy(editType.editType);
        }
    }

    private EditUIStrategy getUIStrategy(EditType editType) {
        return uiStrategyArray[editType.ordinal()];
    }

    /**
     * Returns false when the type has no stub (id 0) or its panel already exists; otherwise it
     * inflates the stub and returns true. Once inflated, the panel's viewId is found, so a second
     * call does not inflate again.
     */
    public static boolean inflateBottomUI(ViewFindableById viewFindable, EditType editType) {
        if (editType.viewStubId == 0) {
            return false;
        }
        if (viewFindable.findViewById(editType.viewId) != null) {
            return false;
        }
        final ViewStub stub = (ViewStub) viewFindable.findViewById(editType.viewStubId);
        stub.inflate();
        return true;
    }

    /**
     * Inflation must come first, because setBottomUIVisibility looks the panel up by viewId and
     * would get null before inflation. The menu button is then marked selected and the gesture
     * layout is deactivated.
     */
    private void activateBottomUI(EditType editType, boolean withAni) {
        inflateBottomUI(this.beautyCtrlHolder, editType);
        getUIStrategy(editType).onActivateUI();
        setBottomUIVisibility(editType, withAni);
        beautyCtrlHolder.findViewById(editType.btnId).setSelected(true);
        gestureListenerView.deactivate();
    }

    /**
     * A disabled panel is left as it is, without animation or a visibility change.
     */
    private void setBottomUIVisibility(EditType editType, boolean withAni) {
        final View view = beautyCtrlHolder.findViewById(editType.viewId);
        if (view.isEnabled()) {
            if (withAni) {
                AnimationHelper.switchVerticalityAnimation(view, true, null);
            }
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            view.invalidate();
        }
    }

    /**
     * NONE has no panel or button, so there is nothing to hide.
     */
    private void deactivateBottomUI(EditType editType) {
        if (editType == EditType.NONE) {
            return;
        }

        beautyCtrlHolder.findViewById(editType.viewId).setVisibility(View.GONE);
        beautyCtrlHolder.findViewById(editType.btnId).setSelected(false);
        getUIStrategy(editType).onDeactivateUI();
    }

    private void saveFrameManualVisibility(boolean isVisible, EditType editType) {
        if (editType != EditType.FRAME) {
            return;
        }
    }

    /**
     * The old type is deactivated before the model is updated, because the model's stored type is
     * what names the panel to hide.
     */
    private void changeDetailUIByGnb(EditType editType) {
        deactivateBottomUI(editModel.getEditType());
        editModel.setEditType(editType);
        activateBottomUI(editType, true);
    }

    /**
     * The new mark is searched among the button parent's children, so the button and its mark must
     * share a parent view.
     */
    private static View getGnbNewMarkView(ViewFindableById viewFindable, EditType editType) {
        return ((ViewGroup) viewFindable.findViewById(editType.btnId).getParent())
                .findViewById(R.id.newmark);
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * Stores the current edit type as an ordinal under PARAM_CURRENT_DECO_TYPE.
     */
    public void onSaveState(Bundle outState) {
        outState.putInt(PARAM_CURRENT_DECO_TYPE, editModel
                .getEditType().ordinal());
    }

    public void onDestory() {
        beautyCtrlHolder = null;
    }

    public interface EditUIStrategy {
        void onActivateUI();

        void onDeactivateUI();

        void setNewmark(boolean visibilityFlag);
    }

    /**
     * An inner class, so it uses the outer instance's detail menu, controller and holder.
     */
    private class BeautyUIStrategy implements EditUIStrategy {
        private final EditType editType;
        private final BeautyType beautyType;

        public BeautyUIStrategy(EditType editType) {
            this.editType = editType;
            // Resolves the BeautyType once so each activation can pass it to the controller.
            this.beautyType = BeautyType.getBeautyType(editType);
        }

        @Override
        public void onActivateUI() {
            decoDetailMenuLayout.setVisibility(View.VISIBLE);
            decoDetailMenuLayout.bringToFront();
            // Brings the original-image layout in front of the detail menu that was just raised,
            // and shows its toggle button.
            beautyCtl.bringToFrontOriginalImageLayout();
            beautyCtl.setOriginalImageToggleBtnVisibility(true);
            beautyCtl.onActivated(beautyType);
        }

        @Override
        public void onDeactivateUI() {
            beautyCtl.onDeactivated(beautyType);
        }

        @Override
        public void setNewmark(boolean visibilityFlag) {
            View newMark = getGnbNewMarkView(beautyCtrlHolder, editType);
            newMark.setVisibility(visibilityFlag ? View.VISIBLE : View.GONE);
        }
    }
}
