/*
 * Switches the edit screen's bottom panels when a GNB tab is pressed, and keeps stamp mode, the
 * curtain, new marks and back handling in line with the active panel. It holds one EditUIStrategy
 * per EditType in an array indexed by ordinal. changeUIByGnb closes the current popup, deactivates
 * the panel for the type stored in EditModel, stores the new type, then inflates the new panel's
 * ViewStub on first use and activates it. The edit type in EditModel is the shared state that
 * every lookup here reads. The class also implements the stamp controller's UI listener, so stamp
 * events can close popups, enable the text UI or block scrolling.
 */
package com.welsatra.camera.open.edit.bottom;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.TouchInterceptableLayout;
import com.welsatra.camera.open.common.widget.crop.CurtainView;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrl;
import com.welsatra.camera.open.edit.collage.model.CollageGnbType;
import com.welsatra.camera.open.edit.controller.FilterCtrl;
import com.welsatra.camera.open.edit.controller.TransformCtrl;
import com.welsatra.camera.open.edit.frame.FrameCtrl;
import com.welsatra.camera.open.edit.fx.Fx2Ctrl;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.stamp.ControlDefaultStrategy;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.watermark.Watermark;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;

import jp.naver.android.commons.lang.LogObject;

public class EditUIChanger implements StampCtrl.OnUIChangeListener {

    protected static final LogObject LOG = new LogObject("njapp");

    private StampCtrl stampCtl;
    private FilterCtrl filterCtl;
    private FrameCtrl frameCtl;
    private TextColorCtrl textColorCtl;
    private CollageCtrl collageCtl;
    private EditModel editModel;
    private final TransformCtrl transformCtrl;
    private final Fx2Ctrl fx2Ctrl;
    private Watermark.Ctrl watermarkCtrl;

    private final StampUICtrl stampUICtrl;
    private final BrushUICtrl brushUICtrl;
    private final TextUICtrl textUICtrl;
    private final FrameUICtrl frameUICtrl;

    private View gnbLayout;
    private View previewOverlay;

    private TouchInterceptableLayout gestureListenerView;
    private final CurtainView stampCurtain;

    /**
     * Indexed by EditType ordinal and built once by initUIStrategy. Types without an assigned
     * strategy, such as NONE, stay null.
     */
    private EditUIStrategy[] uiStrategyArray;
    /**
     * Remembers which next-button image is shown so setNextBtnImgToSave reapplies the resource
     * only on a change. It starts false, so a first call with false does nothing.
     */
    private boolean isSaveBtnImg;

    private final EditCtrl editCtrl;

    public interface EditUIStrategy {
        void onActivateUI();

        void onDeactivateUI();

        void setNewmark(boolean on);

        boolean onBackPressed();

        void refresh();
    }

    /**
     * 전 탭 타입
     */
    public TextTabType lastSelectedTextTab = TextTabType.FONT;

    /**
     * gnb가 클릭으로 인해 ui가 열리는 동안만 true
     */
    private boolean isChangingUIByGnb = false;

    /**
     * Caches the controllers from editCtrl, creates the per-panel UI controllers and registers
     * this object as the stamp controller's UI listener. frameUICtrl is created only outside
     * collage mode, so every frame call has to allow for null. The views and strategies are set up
     * last because they read the cached controllers.
     */
    public EditUIChanger(Fragment fragment, final EditCtrl editCtrl) {
        this.editCtrl = editCtrl;
        filterCtl = editCtrl.getFilterCtrl();
        stampCtl = editCtrl.getStampCtrl();
        frameCtl = editCtrl.getFrameCtrl();
        textColorCtl = editCtrl.getTextColorController();
        collageCtl = editCtrl.getCollageController();
        editModel = editCtrl.getEditModel();
        transformCtrl = editCtrl.getTransformCtrl();
        fx2Ctrl = editCtrl.getFx2Ctrl();
        watermarkCtrl = editCtrl.getWatermarkCtrl();

        EditFragment editFragment = (EditFragment) fragment;
        stampUICtrl = new StampUICtrl(editFragment);
        stampCtl.setOnUIChangeListener(this);
        brushUICtrl = new BrushUICtrl(editFragment);
        textUICtrl = new TextUICtrl(editFragment);
        if (editCtrl.getEditModel().getEditMode() != EditMode.COLLAGE) {
            frameUICtrl = new FrameUICtrl(editFragment);
        } else {
            frameUICtrl = null;
        }

        previewOverlay = editCtrl.findViewById(R.id.edit_preview_overlay);
        stampCurtain = (CurtainView) editCtrl.findViewById(R.id.stamp_curtain);
        initViews();
        initLastSelectedTab();
        initUIStrategy();
    }

    private void initViews() {
        gestureListenerView = (TouchInterceptableLayout) editCtrl.findViewById(R.id.deco_main_layout);
        gnbLayout = editCtrl.findViewById(R.id.gnb_menubar_layout);
    }

    public void onDestory() {
        stampUICtrl.onDestory();
        // frameUICtrl is not created in collage mode
        if (frameUICtrl != null) {
            frameUICtrl.onDestory();
        }
    }

    public void setNextBtnImgToSave(boolean isSaveBtnImg) {
        if (this.isSaveBtnImg == isSaveBtnImg) {
            return;
        }

        this.isSaveBtnImg = isSaveBtnImg;

        int resId = isSaveBtnImg ?
                R.drawable.gnb_btn_06ok_skin_flat :
                R.drawable.gnb_btn_06done_skin_flat;

        ResType.IMAGE.apply(editCtrl.findViewById(R.id.next_btn), resId, Option.RIPPLE_DEEPCOPY, StyleGuide.P2_01);
    }

    /**
     * Runs a background database task that switches the default text tab to HISTORY when the font
     * history list is not empty. Until the task finishes, FONT stays in effect, and neither
     * completion callback does anything.
     */
    private void initLastSelectedTab() {
        new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                if (!DBContainer.instance().fontHistoryDao.getList().isEmpty()) {
                    lastSelectedTextTab = TextTabType.HISTORY;
                }

                return true;
            }

            @Override
            protected void onSucceeded() {
            }

            @Override
            protected void onFailed() {
            }

        }.execute();
    }

    /**
     * True only while the body of changeUIByGnb runs, so listener code can tell a tab switch from
     * other UI changes.
     */
    @Override
    public boolean isChangingUIByGnb() {
        return isChangingUIByGnb;
    }

    /**
     * gnb 클릭에 반응하는 ui 함수
     *
     * @param nextBottomUiType 새로 선택된 탭
     */
    public void changeUIByGnb(EditType nextBottomUiType) {
        // hidePopup reads the type that is still current, so the popup of the panel being left is
        // closed before anything switches.
        hidePopup();
        isChangingUIByGnb = true;
        // Has no effect after the constructor, because initUIStrategy returns once the array
        // exists.
        initUIStrategy();
        gnbLayout.setVisibility(View.VISIBLE);

        // While the transform menu is open or a stamp manual-mode animation runs, the press is
        // ignored after the GNB bar is made visible. The flag is cleared on every return path.
        if (transformCtrl.isMenuOpened()) {
            isChangingUIByGnb = false;
            return;
        }

        if (stampCtl.isManualModeAnimating()) {
            isChangingUIByGnb = false;
            return;
        }

        EditType currentType = editModel.getEditType();

        // Reselecting the current tab reactivates its strategy without deactivating it first, and
        // passes tabChanged false, so there is no GNB notification and no slide animation.
        if (currentType == nextBottomUiType) {
            activateBottomUI(nextBottomUiType, false);
            isChangingUIByGnb = false;
            return;
        }

        changeDetailUIByGnb(nextBottomUiType);
        isChangingUIByGnb = false;
    }

    /**
     * Both collage types use CollageUIStrategy, but each gets its own instance that carries its
     * own type. Any type not listed here keeps a null slot.
     */
    private void initUIStrategy() {
        if (uiStrategyArray != null) {
            return;
        }

        uiStrategyArray = new EditUIStrategy[EditType.values().length];
        uiStrategyArray[EditType.FILTER.ordinal()] = new FilterUIStrategy();
        uiStrategyArray[EditType.FRAME.ordinal()] = new FrameUIStrategy();
        uiStrategyArray[EditType.STAMP.ordinal()] = new StampUIStrategy();
        uiStrategyArray[EditType.BRUSH.ordinal()] = new BrushUIStrategy();
        uiStrategyArray[EditType.TEXT.ordinal()] = new TextUIStrategy();
        uiStrategyArray[EditType.COLLAGE_LIST.ordinal()] = new CollageUIStrategy(EditType.COLLAGE_LIST);
        uiStrategyArray[EditType.COLLAGE_DETAIL.ordinal()] = new CollageUIStrategy(EditType.COLLAGE_DETAIL);
        uiStrategyArray[EditType.TRANSFORM.ordinal()] = new TransformUIStrategy();
        uiStrategyArray[EditType.FILTER_FX2.ordinal()] = new FilterFx2UIStrategy();
        uiStrategyArray[EditType.WATERMARK.ordinal()] = new WatermarkUIStrategy();
        uiStrategyArray[EditType.BEAUTY.ordinal()] = new BeautyUIStrategy();
    }

    /**
     * Null check lets types without a strategy ignore new-mark changes.
     */
    public void setNewmark(EditType type, boolean isOn) {
        EditUIStrategy strategy = uiStrategyArray[type.ordinal()];
        if (strategy == null) {
            return;
        }

        strategy.setNewmark(isOn);
    }

    public boolean isExtendedFrame() {
        if (frameUICtrl == null) return false;
        return frameUICtrl.isExtended();
    }

    public void refreshCurrentBottomUI() {
        final EditType currentType = editModel.getEditType();
        getUIStrategy(currentType).refresh();

    }

    private EditUIStrategy getUIStrategy(EditType type) {
        return uiStrategyArray[type.ordinal()];
    }

    /**
     * Maps the new-mark type to its EditType through EditType.getDecoTypeFromNewMarkType. The
     * result may be null when that type has no strategy.
     */
    public EditUIStrategy getUIStrategyByNewMarkType(NewMarkType type) {
        return getUIStrategy(EditType.getDecoTypeFromNewMarkType(type));
    }

    /**
     * Returns true only when it really inflated. Types with viewStubId 0 have no stub. Once a
     * ViewStub is inflated it is replaced in the hierarchy by the view with viewId, so finding
     * that view means a later call returns false without touching the stub.
     */
    public static boolean inflateBottomUI(ViewFindableById activity, EditType nextViewType) {
        if (nextViewType.viewStubId == 0) return false;

        //이미 init이 되어 있는 경우..
        if (activity.findViewById(nextViewType.viewId) != null) return false;

        ViewStub stub = (ViewStub) activity.findViewById(nextViewType.viewStubId);
        stub.inflate();
        return true;
    }

    /**
     * Same logic as the overload above, looking up views in an Activity instead of a
     * ViewFindableById.
     */
    public static boolean inflateBottomUI(Activity activity, EditType nextViewType) {
        if (nextViewType.viewStubId == 0) return false;

        //이미 init이 되어 있는 경우..
        if (activity.findViewById(nextViewType.viewId) != null) return false;

        ViewStub stub = (ViewStub) activity.findViewById(nextViewType.viewStubId);
        stub.inflate();
        return true;
    }

    /**
     * Inflates first so the strategy and the lookups below can find the panel's views. The GNB is
     * notified, and the panel animates in, only when the tab actually changed.
     */
    private void activateBottomUI(EditType nextBottomUiType, boolean tabChanged) {
        inflateBottomUI(editCtrl, nextBottomUiType);

        getUIStrategy(nextBottomUiType).onActivateUI();

        if (tabChanged) {
            editCtrl.getGNBCtrl().onTabChanged(nextBottomUiType);
        }
        setBottomUIVisibility(nextBottomUiType, tabChanged);

        editCtrl.findViewById(nextBottomUiType.btnId).setSelected(true);

        // Only the stamp-like panels (stamp, brush, text and both collage types) get touch
        // handling on the decoration layer. All other types turn it off.
        if (nextBottomUiType == EditType.STAMP
                || nextBottomUiType == EditType.BRUSH
                || nextBottomUiType == EditType.TEXT
                || nextBottomUiType == EditType.COLLAGE_DETAIL
                || nextBottomUiType == EditType.COLLAGE_LIST) {

            gestureListenerView.activate();
        } else {
            gestureListenerView.deactivate();
        }
    }

    /**
     * A disabled panel is left untouched. An enabled one is shown, moved to the top of its parent
     * and redrawn, with the GNB slide animation first when withAnim is true.
     */
    private void setBottomUIVisibility(EditType nextViewType, boolean withAnim) {
        View nextBottomUI = editCtrl.findViewById(nextViewType.viewId);
        if (nextBottomUI.isEnabled()) {

            if (withAnim) {
                AnimationHelper.switchVerticalityForGNBAnimation(nextBottomUI, true, null);
            }

            nextBottomUI.setVisibility(View.VISIBLE);
            nextBottomUI.bringToFront();
            nextBottomUI.invalidate();
        }
    }

    /**
     * Skips NONE and panels whose view was never inflated. In those cases the strategy's
     * onDeactivateUI is not called for a panel that was never shown.
     */
    private void deactivateBottomUI(EditType entryType) {
        if (entryType == EditType.NONE) {
            return;
        }

        View beforeBottomUI = editCtrl.findViewById(entryType.viewId);
        if (beforeBottomUI == null) {
            return;
        }

        beforeBottomUI.setVisibility(View.GONE);
        editCtrl.findViewById(entryType.btnId).setSelected(false);

        getUIStrategy(entryType).onDeactivateUI();
    }

    /**
     * Clears stamp focus, then deactivates using the old type read from EditModel before the new
     * type is stored. If setEditType came first, the wrong panel would be hidden.
     */
    private void changeDetailUIByGnb(EditType nextBottomUiType) {
        stampCtl.setFocusStamp(null);

        deactivateBottomUI(editModel.getEditType());
        editModel.setEditType(nextBottomUiType);
        activateBottomUI(nextBottomUiType, true);
    }

    public void setGnbBtnEnabled(boolean isEnable) {
        setGnbBtnEnabled(gnbLayout, isEnable);
    }

    /**
     * Static so it can be applied to any root view. GNB buttons not found under root are skipped.
     */
    public static void setGnbBtnEnabled(View root, boolean isEnable) {
        EditType[] values = EditType.values();
        for (EditType type : values) {
            int viewId = type.btnId;
            if (viewId == 0) {
                return;
            }

            View gnbBtn = root.findViewById(viewId);
            if (gnbBtn != null) {
                gnbBtn.setEnabled(isEnable);
            }
        }
        root.findViewById(R.id.next_btn).setEnabled(isEnable);
    }

    /**
     * Handles only the case where FRAME is current. It returns the frame popup's hide result, and
     * false for any other type.
     */
    public boolean hideFrame() {
        final EditType curType = editModel.getEditType();
        // 데코에서 프레임임을 전제로 하고있음.
        if (curType != EditType.FRAME) {
            return false;
        }
        return getUIStrategy(EditType.FRAME).onBackPressed();
    }

    /**
     * Strategies with no popup to close return false, which leaves the back press to the caller.
     */
    public boolean onBackPressed() {
        final EditType curType = editModel.getEditType();
        final EditUIStrategy stategy = getUIStrategy(curType);

        return stategy.onBackPressed();
    }

    /**
     * Casts the activity to EditActivity. It returns silently when the changer is not yet created
     * or the mapped type has no strategy.
     */
    public static void setGnbNewMarkEnable(Activity activity, NewMarkType newMarkType, boolean isOn) {
        EditActivity editActivity = (EditActivity) activity;
        EditUIChanger editUIChanger = editActivity.getEditUIChanger();

        if (editUIChanger == null) {
            return;
        }

        EditUIStrategy strategy = editUIChanger.getUIStrategyByNewMarkType(newMarkType);
        if (strategy == null) {
            return;
        }

        strategy.setNewmark(isOn);
    }

    /**
     * The new-mark indicator is found with id newmark inside the parent of the type's GNB button.
     */
    private View getGnbNewMarkView(EditType type) {
        ViewGroup parent = (ViewGroup) editCtrl.findViewById(type.btnId).getParent();
        return parent.findViewById(R.id.newmark);
    }

    public TextTabType getLastSelectedTextTab() {
        return lastSelectedTextTab;
    }

    /**
     * In stamp mode it initializes the stamp controller lazily, brings the stamp views forward and
     * sets curtain alpha 196. Otherwise it brings the watermark and then the stamp bottom layout
     * forward and sets alpha 255. The trash, the curtain mode, the stamp controller and the
     * overlay button then all follow the flag in both cases.
     */
    public void setStampMode(boolean isStampMode) {
        if (isStampMode) {
            stampCtl.lazyInit();

            stampCtl.bringToFrontStampViews(true);
            stampCurtain.setBGAlpha(196);
        } else {
            watermarkCtrl.bringToFront();
            stampCtl.bringToFrontBottomLayout();
            stampCurtain.setBGAlpha(255);
        }

        editCtrl.getTrashCtrl().setVisible(isStampMode);
        stampCurtain.setStampMode(isStampMode);
        stampCtl.setStampMode(isStampMode);
        stampCtl.setVisibleOverlayButton(isStampMode);
    }

    /**
     * Reruns onActivateUI only when a filter type (FILTER or FILTER_FX2) is current. Every other
     * panel is left as it is.
     */
    public void activateUiIfNecessary() {
        final EditType curType = editModel.getEditType();
        if (EditType.FILTER_FX2.equals(curType) || EditType.FILTER.equals(curType)) {
            getUIStrategy(curType).onActivateUI();
        }
    }

    public void bringToFrontPreview() {
        previewOverlay.bringToFront();
    }

    @Override
    public void onHideStampList() {
        stampUICtrl.hidePopup(true);
    }

    /**
     * Cancels the color picker if it is showing, then disables the text UI in every case.
     */
    @Override
    public void onHideTextColorUI() {
        if (textColorCtl.isColorPickerShowing()) {
            textColorCtl.cancel();

        }

        textUICtrl.setEnable(false);
    }

    @Override
    public boolean isBlockDetail() {
        return stampUICtrl.isStartActivity();
    }

    /**
     * Enables the text UI only when the selected stamp is a text stamp. Other stamp types leave it
     * unchanged.
     */
    @Override
    public void onSelectedStamp(StampObject selectedStamp) {
        if (selectedStamp.type == EditType.TEXT) {
            textUICtrl.setEnable(true);
        }
    }

    /**
     * Stamp scrolling is blocked while the current stamp, brush or text panel is extended. Other
     * types never block it.
     */
    @Override
    public boolean isBlockStampScroll() {
        EditType curEditType = editModel.getEditType();
        switch (curEditType) {
            case STAMP:
                return stampUICtrl.isExtended();
            case BRUSH:
                return brushUICtrl.isExtended();
            case TEXT:
                return textUICtrl.isExtended();
            default:
                return false;
        }

    }

    @Override
    public void startBlindAnimation(boolean isUp) {
        stampCurtain.startAlphaAnimation(isUp);
    }

    /**
     * Closes only the current panel's popup. Types not listed have none here.
     */
    @Override
    public void hidePopup() {
        final EditType curEditType = editModel.getEditType();
        switch (curEditType) {
            case STAMP:
                stampUICtrl.hidePopup(true);
                break;
            case BRUSH:
                brushUICtrl.hidePopup(true);
                break;
            case TEXT:
                textUICtrl.hidePopup(true);
                break;
            case FRAME:
                frameUICtrl.hidePopup(true);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the frame UI only outside collage mode and only when the frame was edited.
     */
    public void onRestore() {
        if (frameUICtrl == null) return;
        if (!frameCtl.isEdited()) return;
        frameUICtrl.lazyInit();
    }

    /**
     * The filter list view is created lazily on first activation. Opacity is updated after both
     * activation and deactivation, so it reflects the filter state at each switch.
     */
    private class FilterUIStrategy implements EditUIStrategy {

        @Override
        public void onActivateUI() {
            filterCtl.lazyInitListView();
            filterCtl.onActivated();
            setStampMode(false);

            filterCtl.updateOpacity();
        }

        @Override
        public void onDeactivateUI() {
            filterCtl.onDeactivated();

            filterCtl.updateOpacity();
        }

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(EditType.FILTER).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Hides the stamp curtain while the frame panel is active and shows it again on deactivation.
     */
    private class FrameUIStrategy implements EditUIStrategy {
        @Override
        public void onActivateUI() {
            setStampMode(false);
            frameUICtrl.lazyInit();
            stampCurtain.setVisibility(View.GONE);
        }

        @Override
        public void onDeactivateUI() {
            frameUICtrl.onDeactivateUI();
            stampCurtain.setVisibility(View.VISIBLE);
        }

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(EditType.FRAME).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onBackPressed() {
            return frameUICtrl.hidePopup(true);
        }

        @Override
        public void refresh() {
            frameUICtrl.refreshCurrentTab();
        }
    }

    /**
     * Turns on stamp mode before initializing the stamp panel.
     */
    private class StampUIStrategy implements EditUIStrategy {
        @Override
        public void onActivateUI() {
            setStampMode(true);
            stampUICtrl.lazyInit();
            stampUICtrl.onActivateUI();
        }

        @Override
        public void onDeactivateUI() {
            stampUICtrl.onDeactivateUI();
        }

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(EditType.STAMP).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onBackPressed() {
            return stampUICtrl.hidePopup(true);
        }

        @Override
        public void refresh() {
            stampUICtrl.refreshAdapter(true);
        }
    }

    /**
     * Brush and text keep their stamp-mode state on deactivation. The next panel's onActivateUI
     * sets stamp mode again.
     */
    private class BrushUIStrategy implements EditUIStrategy {
        @Override
        public void onActivateUI() {
            brushUICtrl.lazyInit();
            setStampMode(true);
        }

        @Override
        public void onDeactivateUI() {

        }

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(EditType.BRUSH).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onBackPressed() {
            return brushUICtrl.hidePopup(true);
        }

        @Override
        public void refresh() {
            brushUICtrl.refreshHistory();
        }
    }

    private class TextUIStrategy implements EditUIStrategy {

        @Override
        public void onActivateUI() {
            textUICtrl.lazyInit();
            setStampMode(true);
        }

        @Override
        public void onDeactivateUI() {

        }

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(EditType.TEXT).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onBackPressed() {
            return textUICtrl.hidePopup(true);
        }

        @Override
        public void refresh() {
            textUICtrl.refreshHistory();
        }
    }

    /**
     * Stores the collage GNB type derived from its EditType, and passes it to the collage
     * controller on activation and deactivation.
     */
    private class CollageUIStrategy implements EditUIStrategy {

        private final EditType editType;
        private final CollageGnbType collageGnbType;

        public CollageUIStrategy(EditType editType) {
            this.editType = editType;
            this.collageGnbType = CollageGnbType.getCollageGnbType(editType);
        }

        /**
         * Swaps the stamp controller to its COLLAGE control strategy while active. onDeactivateUI
         * puts back DEFAULT.
         */
        @Override
        public void onActivateUI() {
            setStampMode(true);
            stampCtl.setControlStrategy(ControlDefaultStrategy.ControlStrategyType.COLLAGE);
            collageCtl.onActivated(collageGnbType);
            stampCurtain.setVisibility(View.GONE);
        }

        @Override
        public void onDeactivateUI() {
            stampCtl.setControlStrategy(ControlDefaultStrategy.ControlStrategyType.DEFAULT);
            collageCtl.onDeactivated(collageGnbType);
            stampCurtain.setVisibility(View.VISIBLE);
        }

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(editType).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Initializes the frame controller before the transform view, and keeps crop mode on only
     * while this panel is active. It has no new-mark view.
     */
    private class TransformUIStrategy implements EditUIStrategy {

        @Override
        public void onActivateUI() {
            frameCtl.lazyInit();
            transformCtrl.lazyInitTransformView();
            setStampMode(false);
            transformCtrl.setCropMode(true);
            stampCurtain.setVisibility(View.GONE);
        }

        @Override
        public void onDeactivateUI() {
            transformCtrl.setCropMode(false);
            stampCurtain.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void refresh() {

        }

        @Override
        public void setNewmark(boolean isOn) {

        }
    }

    /**
     * Has no new-mark view and no back handling. Only activation and deactivation reach the fx
     * controller.
     */
    private class FilterFx2UIStrategy implements EditUIStrategy {
        @Override
        public void onActivateUI() {
            setStampMode(false);
            fx2Ctrl.onActivated();
        }

        @Override
        public void onDeactivateUI() {
            fx2Ctrl.onDeactivated();
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void refresh() {

        }

        @Override
        public void setNewmark(boolean isOn) {

        }
    }

    /**
     * Leaves stamp mode before activating the watermark controller.
     */
    private class WatermarkUIStrategy implements EditUIStrategy {
        @Override
        public void onActivateUI() {
            setStampMode(false);
            watermarkCtrl.onActivated();
        }

        @Override
        public void onDeactivateUI() {
            watermarkCtrl.onDeactivated();
        }

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(EditType.WATERMARK).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void refresh() {
        }
    }

    /**
     * Only the new-mark indicator is handled here. Activation and deactivation do nothing.
     */
    private class BeautyUIStrategy implements EditUIStrategy {

        @Override
        public void setNewmark(boolean isOn) {
            getGnbNewMarkView(EditType.BEAUTY).setVisibility(isOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onActivateUI() {
        }

        @Override
        public void onDeactivateUI() {

        }

        @Override
        public boolean onBackPressed() {
            return false;
        }
    }
}
