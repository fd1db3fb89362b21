/*
 * Drives the camera's bottom menu. ViewEx binds the bottom_menu views (photo shutter, video record
 * button, clip delete/save, mode switch, sticker and filter buttons) and refreshes their
 * visibility, icons and tint when Otto events about mode, popups, recording or skin arrive. Ctrl
 * is bound by ButterKnife to the same layout and forwards the click callbacks to the video, camera
 * and popup controllers reached through the shared TakeCtrl. Most refreshes are merged by posting
 * one updateTask to the main handler, while forceUpdate runs it at once. ViewEx also builds the
 * animators that shrink the shutter and lift the menu and the sticker face warning while a bottom
 * popup is open.
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.ActivityStatus;
import com.welsatra.camera.open.common.helper.AlphaAnimatorHelper;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.common.util.RepeatedTapPreventor;
import com.welsatra.camera.open.edit.filter.FilterListModel;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.camera.open.shooting.model.TakeViewModelType;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.welsatra.camera.open.shooting.record.model.VideoClip;
import com.welsatra.camera.open.shooting.record.model.VideoError;
import com.welsatra.camera.open.shooting.record.video.VideoCtrl;
import com.welsatra.camera.open.shooting.widget.RecordProgressButton;
import com.welsatra.camera.open.shooting.widget.ShutterButton;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.common.android.utils.widget.RotatableFrameLayout;
import com.welsatra.common.android.utils.widget.RotatableImageButton;
import com.welsatra.common.android.utils.widget.RotatableImageView;
import com.elbenix.kale.android.camera.shooting.sticker.StickerContainer;
import com.elbenix.kale.android.camera.shooting.sticker.StickerOverviewBo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class BottomMainMenu {


    /**
     * Scale animations for the shutter container. A touch down shrinks it to 90%, a release or
     * cancel grows it back, and run() plays a bounce from 90% through 105% to 100%. All three
     * animators drive the same scaleX/scaleY properties of one view, so each start first cancels
     * the others.
     */
    static class ShutterAni {

        Animator downAni;
        Animator cancelAni;
        Animator shutterAni;

        public ShutterAni(View view) {
            initAni(view);
        }

        private void initAni(View view) {
            downAni = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f));
            downAni.setDuration(500);
            cancelAni = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1f));
            cancelAni.setDuration(500);
            shutterAni = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.05f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.05f, 1f));
            shutterAni.setDuration(500);

            // Returns false so the touch is not consumed and the view's normal click handling
            // still runs; the scaling is only a visual side effect.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            clearAni();
                            downAni.start();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            clearAni();
                            cancelAni.start();
                            break;
                    }
                    return false;
                }
            });
        }

        /**
         * Cancelling leaves the scale wherever it stopped, but each animator declares its own
         * first value. So a release halfway through the shrink jumps to 0.9 and then grows to 1.
         */
        private void clearAni() {
            cancelAni.cancel();
            shutterAni.cancel();
            downAni.cancel();
        }

        /**
         * Reached through runShutterAni; the bounce starts at 0.9, the pressed size, so it
         * continues from the shrink that the touch down began.
         */
        public void run() {
            clearAni();
            shutterAni.start();
        }
    }

    public static class ViewEx extends BaseViewEx {

        /**
         * Base upward lift, 50dp in pixels, for the sticker face warning in
         * buildVerticalAnimForStickerTooltip.
         */
        private final int MARGIN_SURTTER_LAYOUT = GraphicUtils.dipsToPixels(50F);

        private ShutterAni shutterAni;

        /**
         * Full shutter size; calcTransYOnPopup multiplies it by the same 0.5925926 scale that
         * buildAnimForBtnOverMainMenu applies while a popup is open.
         */
        public static final int SHUTTER_DIAMETER = GraphicUtils.dipsToPixels(67f);

        public View bottomMenu;

        public Ctrl ctrl;

        @Bind(R.id.shutter_option_view)
        public RotatableImageView shutterOption;

        @Bind(R.id.take_buttons_layout) // 촬영부분
        public View takeButtonsLayout;
        @Bind(R.id.shutter_btn)
        public ShutterButton shutterBtn;
        @Bind(R.id.video_record_button)
        public RecordProgressButton recordBtn;
        @Bind(R.id.video_delete_btn)
        public RotatableImageButton videoDeleteBtn;
        @Bind(R.id.video_save_btn)
        public RotatableImageButton videoSaveBtn;
        @Bind(R.id.video_save_btn_layout)
        public View videoSaveBtnLayout;
        @Bind(R.id.video_delete_btn_layout)
        public View videoDeleteBtnLayout;
        /**
         * Not bound by ButterKnife; onCreate sets it to the shutter button's parent. ShutterAni
         * animates it, and setEnabled toggles it.
         */
        public View shutterParent;
        @Bind(R.id.picture_take_layout)
        public View takeBtnLayout;

        // bottom
        @Bind(R.id.bottom_switch_btn)
        public RotatableImageButton bottomSwitchBtn;

        @Bind(R.id.sticker_btn_layout)
        public View stickerBtnLayout;
        @Bind(R.id.sticker_btn)
        public RotatableImageButton stickerBtn;
        @Bind(R.id.filter_btn_layout)
        public View filterBtnLayout;
        @Bind(R.id.filter_btn)
        public RotatableImageButton filterBtn;

        @Bind(R.id.filter_new_holder)
        public RotatableFrameLayout filterNewHolder;
        @Bind(R.id.sticker_new_holder)
        public RotatableFrameLayout stickerNewHolder;

        /**
         * Built in onCreate from the sticker, save and delete buttons and applied in updateSkin
         * for the BOTTOM_MENU position.
         */
        private SkinSelectorForGlow skinSelector;

        public ViewEx(TakeCtrl ctrl) {
            super(ctrl);
        }

        @Override
        protected void onCreate() {
            // Stores this instance on the shared TakeCtrl so other components reach the bottom
            // menu through tc.
            tc.bottomMainMenu = this;
            ctrl = new Ctrl(tc);

            bottomMenu = vf.findViewById(R.id.bottom_menu);
            // Both bindings must run before the next lines, which read shutterBtn. ViewEx receives
            // the @Bind fields and Ctrl receives the @OnClick handlers.
            ButterKnife.bind(this, bottomMenu);
            ButterKnife.bind(ctrl, bottomMenu);

            shutterParent = (View) shutterBtn.getParent();
            shutterAni = new ShutterAni(shutterParent);

            // Progress is set from videoModel.getVideoTime() cast to int, so the 3000 minimum and
            // 30000 maximum are in that value's units.
            recordBtn.setMinimumProgress(3000);
            recordBtn.setMax(30000);
            recordBtn.setUpdateListener(new RecordProgressButton.UpdateListener() {
                @Override
                public void onUpdateUI() {
                    recordBtn.setProgress((int) tc.videoModel.getVideoTime());
                }
            });
            skinSelector = new SkinSelectorForGlow(stickerBtn, videoSaveBtn, videoDeleteBtn);
            // Sets the initial shutter option visibility for the current TakeViewModelType.
            updateShutterOptionBtn();
        }

        @Override
        public void onReady() {
            // updateSkin applies the bottom-menu skin and then schedules a full refresh.
            super.onReady();
            this.updateSkin();
        }

        @Subscribe
        public void onChangeMode(ViewModel.CameraMode mode) {
            update();
        }

        @Subscribe
        public void onStatus(CaptureRectStatus.Ratio ratio) {
            updateSkin();
        }

        /**
         * Stops or pauses recording when the activity pauses. START, PREPARE and READY are
         * cancelled outright. RECODING is cancelled if under 500 of record time, otherwise paused:
         * 300 cancels, 800 pauses. A pause sets VIDEO_PAUSE_RECORDING and runs forceUpdate, so the
         * views match before this handler returns. Then the top menu is told PAUSED directly.
         * Other statuses are ignored.
         */
        @Subscribe
        public void onStatus(ActivityStatus status) {
            if (status == ActivityStatus.PAUSE) {
                switch (tc.videoModel.getRecordStatus()) {
                    case START:
                    case PREPARE:
                    case READY:
                        cancelRecord();
                        break;
                    case RECODING:
                        if (tc.videoModel.getRecordTime() < 500L) {
                            cancelRecord();
                        } else {
                            tc.videoCtrl.pauseRecord();
                            tc.vm.takeViewModelType = TakeViewModelType.VIDEO_PAUSE_RECORDING;
                            forceUpdate();
                            tc.topMainMenu.onStatus(RecordStatus.PAUSED);
                        }
                        break;
                }
            } else if (status == ActivityStatus.RESTORE) {
                // On restore, add() is the same call the PAUSED case makes, so the record button
                // regains its segment mark when the model has something to restore.
                if (tc.videoModel.needToRestore()) {
                    recordBtn.add();
                }
            }
        }

        @Subscribe
        public void onStatus(EditStatus.StickerEdited event) {
            updateStickerLayout();
        }

        @Subscribe
        public void onStatus(StickerContainer.NewmarkUpdated event) {
            updateStickerLayout();
        }

        @Subscribe
        public void onStatus(EditStatus.FilterEdited event) {
            updateFilterLayout();
        }

        /**
         * Only REMOVED drops the last segment from the record button, but every clip status
         * refreshes the shutter layout, for example the selected-last-clip look.
         */
        @Subscribe
        public void onStatus(VideoClip status) {
            switch (status) {
                case REMOVED:
                    recordBtn.removeLast();
                    break;
            }
            updateShutterLayout();
        }

        /**
         * Every status except PAUSE_REQUEST schedules a full refresh. PAUSE_REQUEST only hides the
         * paused mark, and PAUSED later stops auto invalidation and adds a segment mark. SAVE
         * disables every control through setEnabled(false), and FINISH or CANCEL clear the
         * progress.
         */
        @Subscribe
        public void onStatus(RecordStatus status) {
            if (status != RecordStatus.PAUSE_REQUEST) {
                update();
            }
            switch (status) {
                case READY:
                case RECODING:
                    recordBtn.setAutoInvalidate(true);
                    recordBtn.setVisiblePaused(true);
                    break;
                case PAUSE_REQUEST:
                    recordBtn.setVisiblePaused(false);
                    break;
                case PAUSED:
                    recordBtn.setAutoInvalidate(false);
                    recordBtn.add();
                    break;
                case SAVE:
                    setEnabled(false);
                    break;
                case FINISH:
                case CANCEL:
                    recordBtn.clear();
                    break;
            }
            // Runs for every status, PAUSE_REQUEST included, so the delete icon follows the clip
            // selection.
            updateDeleteButton();
        }

        @Subscribe
        public void onStatus(PopupType status) {
            updateShutterLayout();
        }

        @Subscribe
        public void onStatus(CaptureRectStatus.Rect status) {
            updateShutterLayout();
        }

        /**
         * While any popup is open, the mode switch, filter and sticker buttons cannot be clicked;
         * buildAnimForBtnOverMainMenu also fades them to alpha 0.
         */
        @Subscribe
        public void onStatus(PopupType.PopupOpenStatus status) {
            boolean opened = vm.getPopupType().opened();
            bottomSwitchBtn.setClickable(!opened);
            filterBtnLayout.setClickable(!opened);
            stickerBtnLayout.setClickable(!opened);
        }

        /**
         * The recording is cancelled first. The dialog is posted to the main handler so it appears
         * after this event dispatch ends. It cannot be dismissed, and its OK button calls the
         * owner's onBackPressed.
         */
        @Subscribe
        public void onStatus(VideoError status) {
            cancelRecord();
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    showVideoError();
                }
            });
        }

        private void showVideoError() {
            new CustomAlertDialog.Builder(tc.owner)
                    .contentText(R.string.video_record_fail_common)
                    .positiveText(R.string.ok)
                    .positiveStyle(StyleGuide.RED)
                    .cancelable(false)
                    .positiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tc.owner.onBackPressed();
                        }
                    }).show();
        }

        /**
         * Shrinks the shutter and fades the side buttons while a popup is open over the main menu.
         */
        public Animator buildAnimForBtnOverMainMenu() {
            // Scale animators give only an end value, so they start from the current scale. Alpha
            // animators state both ends: 1 to 0 on open and 0 to 1 on close. The save and delete
            // visibility changes at once and is not animated.
            boolean opened = vm.getPopupType().opened();

            List<Animator> animators = new ArrayList<>();

            animators.add(ObjectAnimator.ofFloat(takeButtonsLayout, "scaleX", opened ? 0.5925926f : 1f));
            animators.add(ObjectAnimator.ofFloat(takeButtonsLayout, "scaleY", opened ? 0.5925926f : 1f));

            for (View view : new View[]{
                    bottomSwitchBtn,
                    stickerBtnLayout,
                    filterBtnLayout
            }) {
                animators.add(ObjectAnimator.ofFloat(view, "alpha", opened ? 1f : 0f, opened ? 0f : 1f));
            }

            videoSaveBtnLayout.setVisibility(vm.takeViewModelType.bottomConfirm(opened) ? View.VISIBLE : View.GONE);
            videoDeleteBtnLayout.setVisibility(vm.takeViewModelType.bottomCancel(opened) ? View.VISIBLE : View.GONE);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            return animatorSet;
        }

        /**
         * When a popup is open, the covered height is the sticker popup height or the filter popup
         * height. The filter height gains FILTER_OPACITY_HEIGHT when a non-original filter is in
         * opacity mode. calcTransYOnPopup converts that height, and the result is negated so the
         * menu moves up. When closed, the translation returns to 0.
         */
        public Animator buildVerticalAnimForMainMenu() {
            boolean opened = vm.getPopupType().opened();
            float value = 0f;
            if (opened) {
                boolean showOpacityMode = tc.tm.fm.getCurrentFilter().isNotOriginal() && tc.tm.fm.getOpacityMode();
                if (vm.getPopupType().isSticker()) {
                    value = tc.composer.stickerBottomPopupHeight;
                } else {
                    value = tc.composer.filterBottomPopupHeight + (showOpacityMode ? FilterListModel.FILTER_OPACITY_HEIGHT : 0);
                }

                value = calcTransYOnPopup(tc.composer.bottomMenuHeight, value);
            } else {
                value = 0F;
            }

            return ObjectAnimator.ofFloat(bottomMenu, "translationY", -value);
        }

        /**
         * Moves the sticker face warning up so it is not covered by the open popup.
         */
        public Animator buildVerticalAnimForStickerTooltip() {

            // With the popup closed, the lift is 0. Otherwise the base lift is the margin plus the
            // opacity height when blend mode shows.
            int moveValue = 0;
            if (vm.getPopupType().opened()) {
                boolean isBlendModeForTooltip = false;
                boolean showOpacityMode = tc.tm.fm.getCurrentFilter().isNotOriginal() && tc.tm.fm.getOpacityMode();
                if (showOpacityMode) {
                    isBlendModeForTooltip = true;
                }
                moveValue = MARGIN_SURTTER_LAYOUT + (isBlendModeForTooltip ? FilterListModel.FILTER_OPACITY_HEIGHT : 0);

                Rect stickerWarnRect = new Rect();
                tc.stickerPopup.faceWarn.getGlobalVisibleRect(stickerWarnRect);
                // Distance from the screen bottom to the warning's bottom edge. Adding the current
                // translationY removes any lift already applied, so the warning is measured at its
                // resting place.
                int bottom = (int) (DeviceUtils.getDisplayHeight() - stickerWarnRect.bottom + tc.stickerPopup.faceWarn.getTranslationY());

                // Example with popup 200, margin 150 and opacity 100 in blend mode, so the lift is
                // 250. At distance 500, which is above 450, there is no lift. At 300 the warning
                // already clears the popup, so the lift is 150, or 250 in 3:4. At 150 the full 250
                // is kept.
                if (bottom > (moveValue + tc.composer.stickerBottomPopupHeight)) {
                    moveValue = 0;
                } else if (moveValue + tc.composer.stickerBottomPopupHeight - bottom < moveValue) {
                    moveValue = MARGIN_SURTTER_LAYOUT;
                    if (tc.cm.getAspectRatioType() == AspectRatioType.THREE_TO_FOUR && isBlendModeForTooltip) {
                        moveValue += FilterListModel.FILTER_OPACITY_HEIGHT;
                    }
                }
            }
            return ObjectAnimator.ofFloat(tc.stickerPopup.faceWarn, "translationY", -moveValue);
        }


        /**
         * Upward translation of the bottom menu so the shrunk shutter sits above a popup of the given height.
         */
        public float calcTransYOnPopup(int bottomMenuHeight, float popupHeight) {
            // Height of the shrunk shutter. residur is half of the menu height left around it. The
            // result is the popup height minus that half-gap less 10dp, which leaves the shrunk
            // shutter sitting 10dp closer to the popup. If dipsToPixels(67) is 201 and the menu is
            // 300, the shutter is about 119.1 and residur about 90.4. At 10dp = 30, a 600 popup
            // yields about 539.6.
            float shutterHeld = SHUTTER_DIAMETER * 0.5925926f;
            float mediaHeight = popupHeight;
            float residur = (bottomMenuHeight - shutterHeld) / 2;

            return mediaHeight - (residur - GraphicUtils.dipsToPixels(10F));
        }

        /**
         * Used by the SAVE status to disable every control in the menu, the layouts and the
         * buttons inside them alike.
         */
        public void setEnabled(boolean enabled) {
            stickerBtnLayout.setEnabled(enabled);
            shutterBtn.setEnabled(enabled);
            shutterOption.setEnabled(enabled);
            bottomSwitchBtn.setEnabled(enabled);
            shutterParent.setEnabled(enabled);
            filterBtnLayout.setEnabled(enabled);
            recordBtn.setEnabled(enabled);
            videoDeleteBtnLayout.setEnabled(enabled);
            videoSaveBtnLayout.setEnabled(enabled);
        }

        public void updateDeleteButton() {
            // The confirm icon shows while the last clip is selected, so a second tap on delete
            // confirms the removal. The tint is SIMPLE_ALPHA over a transparent bottom background
            // and FG02_01 otherwise.
            int deleteRes = tc.videoModel.isSelected() ?
                    R.drawable.selector_video_delete_clip_confirm : R.drawable.selector_video_delete_clip;
            videoDeleteBtn.setImageResource(deleteRes);

            boolean isTransparent = tc.tm.isBottomBgTransparent();
            ResType.IMAGE.apply(isTransparent ? StyleGuide.SIMPLE_ALPHA : StyleGuide.FG02_01,
                    Option.DEEPCOPY, videoDeleteBtn);
        }

        public void updateStickerLayout() {
            // The sticker field is used directly as a View visibility constant, so the model type
            // chooses the visibility. The icon, tint and new mark are refreshed only when the
            // layout ends up VISIBLE.
            int ord = vm.takeViewModelType.sticker;
            stickerBtnLayout.setVisibility(ord);
            if (stickerBtnLayout.getVisibility() == View.VISIBLE) {
                stickerBtn.setImageResource(R.drawable.selector_take_bottom_stickershop);

                boolean isTransparent = tc.tm.isBottomBgTransparent();
                ResType.IMAGE.apply(isTransparent ? StyleGuide.SIMPLE_ALPHA : StyleGuide.FG02_01,
                        Option.DEEPCOPY, stickerBtn);

                boolean isVisible = StickerOverviewBo.INSTANCE.container.isNew();
                stickerNewHolder.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        public void updateFilterLayout() {
            if (vm.takeViewModelType.filter) {
                filterBtnLayout.setVisibility(View.VISIBLE);
                filterBtn.setImageResource(R.drawable.selector_take_bottom_filter);
                // The state index marks the button while a non-original live filter is active. The
                // tint is SIMPLE_ALPHA when the background is transparent or such a filter is
                // applied.
                boolean isNotOriginalFilterType = tc.statePref.getLiveFilterType().isNotOriginal();
                filterBtn.setStateIdx(isNotOriginalFilterType ? R.attr.state_idx1 : 0);

                boolean isTransparent = tc.tm.isBottomBgTransparent();
                filterBtn.setGlowFlag(isTransparent);
                boolean isExternalTrans = isTransparent || isNotOriginalFilterType;
                ResType.IMAGE.apply(isExternalTrans ? StyleGuide.SIMPLE_ALPHA : StyleGuide.FG02_01,
                        Option.DEEPCOPY, filterBtn);

                // The new badge follows NewMarkHelper for the FILTER type; it is shown only while
                // the filter button is visible.
                boolean newMarkVisible = NewMarkHelper.instance().isNewMarkVisible(NewMarkType.FILTER);
                filterNewHolder.setVisibility(newMarkVisible ? View.VISIBLE : View.GONE);
            } else {
                filterBtnLayout.setVisibility(View.GONE);
            }
        }

        public void updateShutterOptionBtn() {
            // The shutter option shows only when the current TakeViewModelType allows direct edit.
            AlphaAnimatorHelper.show(shutterOption,
                    vm.takeViewModelType.directEdit(tc),
                    true);
        }

        public void runShutterAni() {
            shutterAni.run();
        }


        /**
         * Shared refresh used both by update, which posts it, and by forceUpdate, which runs it.
         * The save and delete layouts follow the view model for the current popup open state.
         */
        private Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                updateStickerLayout();
                updateFilterLayout();
                updateShutterLayout();
                setVisibility(videoDeleteBtnLayout, vm.takeViewModelType.bottomCancel(vm.getPopupType().opened()));
                setVisibility(videoSaveBtnLayout, vm.takeViewModelType.bottomConfirm(vm.getPopupType().opened()));
            }
        };

        private void updateSkin() {
            skinSelector.update(tc, SkinSelectorForGlow.ViewPosition.BOTTOM_MENU);
            update();
        }

        private void update() {
            // Removing the pending copy before posting merges a burst of events into a single run
            // on the main thread.
            MainHandler.handler.removeCallbacks(updateTask);
            MainHandler.handler.post(updateTask);
        }

        private void forceUpdate() {
            // Drops any posted copy and refreshes on the calling thread, so the views change
            // before the caller continues.
            MainHandler.handler.removeCallbacks(updateTask);
            updateTask.run();
        }

        private void updateShutterLayout() {
            // Exactly one of the photo or video shutter is shown, according to the model. The full
            // mode of both shutters follows isShutterBgTransparent so their look matches the
            // background behind them.
            setVisibility(takeBtnLayout, vm.takeViewModelType.pictureShutter);
            setVisibility(recordBtn, vm.takeViewModelType.videoShutter);
            if (vm.takeViewModelType.videoShutter) {
                recordBtn.setSelectLast(tc.videoModel.isSelected());
            }
            boolean isShutterTransparent = isShutterBgTransparent();
            shutterBtn.setFullMode(isShutterTransparent);
            recordBtn.setFullMode(isShutterTransparent);
            shutterBtn.invalidate();
            recordBtn.invalidate();

            videoDeleteBtn.setImageResource(R.drawable.selector_video_cancel);
            videoSaveBtn.setImageResource(R.drawable.selector_video_save);
            updateDeleteButton();
            ResType.IMAGE.apply(isShutterTransparent ? StyleGuide.SIMPLE_ALPHA : StyleGuide.FG02_01,
                    Option.DEEPCOPY, videoSaveBtn);

            // State 0 shows the switch-to-video icon; any other value shows the switch-to-camera
            // icon.
            boolean switchToVideo = vm.takeViewModelType.takeModeSwitchState == 0;
            bottomSwitchBtn.setImageResource(switchToVideo ? R.drawable.selector_take_bottom_switch_video :
                    R.drawable.selector_take_bottom_switch_camera);
            shutterOption.setImageResource(R.drawable.take_direct_edit_skin_flat);
            ResType.IMAGE.apply(shutterOption, Option.DEEPCOPY,
                    new StyleGuide[]{
                            isShutterTransparent ? StyleGuide.P2_01 : StyleGuide.BG01_01}
            );

            if(isShutterTransparent) {
                ResType.IMAGE.apply(bottomSwitchBtn, Option.DEEPCOPY,
                        new StyleGuide[]{StyleGuide.CM02_01, StyleGuide.SIMPLE_ALPHA});
            } else {
                ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEEPCOPY, bottomSwitchBtn);
            }

            // The mode switch shows only when the model allows it, the launch type does not
            // disable video, and VideoCtrl reports video recording support.
            boolean switchEnabled = vm.takeViewModelType.takeModeSwitch
                    && !tc.cp.getCameraLaunchType().isVideoModeDisabled()
                    && VideoCtrl.isVideoRecordSupported();
            setVisibility(bottomSwitchBtn, switchEnabled);
        }

        private boolean isShutterBgTransparent() {
            // With a popup open, a single-section guide gives a transparent look only for a full
            // aspect ratio; otherwise it is transparent when the guide has no shutter shade. With
            // no popup, the theme's bottom background setting decides.
            PopupType popupType = vm.getPopupType();
            boolean opened = popupType.opened();
            if (opened) {
                if (tc.sectionGuide.ctrl.guideInfo.isSingleSection()) {
                    return tc.tm.getRawAspectRatioType().isFull();
                } else {
                    return !tc.sectionGuide.ctrl.hasShutterShade();
                }
            }
            return tc.tm.isBottomBgTransparent();
        }

        /**
         * Clears the progress, force-cancels through Ctrl (which also refreshes the top menu),
         * then refreshes this menu synchronously.
         */
        private void cancelRecord() {
            recordBtn.clear();
            ctrl.cancelRecordForce();
            forceUpdate();
        }

        private void setVisibility(View view, boolean value) {
            view.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Click side of the bottom menu, bound by ButterKnife in ViewEx.onCreate. Each tap handler
     * wraps its action in RepeatedTapPreventor.apply before calling the matching TakeCtrl
     * controller.
     */
    public static class Ctrl extends BaseCtrl {

        public static final int TOOLTIP_OFFSET_DP = -2;


        public Ctrl(TakeCtrl ctrl) {
            super(ctrl);
        }

        /**
         * AUTO_SAVE closes the bottom popup. ViewEx subscribes to RecordStatus too and handles the
         * same events for its views.
         */
        @Subscribe
        public void onStatus(RecordStatus status) {
            switch (status) {
                case AUTO_SAVE:
                    tc.bottomPopup.ctrl.close();
                    break;
                default:
                    break;
            }
        }

        @OnClick(R.id.video_save_btn)
        public void onClickVideoSave() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    // Hands the recorded clips to the video controller for saving; the SAVE status
                    // that follows disables the menu.
                    tc.videoCtrl.save();
                }
            });
        }

        @OnClick(R.id.video_delete_btn)
        public void onClickVideoCancel() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    // Cancels through the video controller with false, unlike cancelRecordForce,
                    // which uses cancelForce.
                    tc.videoCtrl.cancelRecord(false);
                }
            });
        }

        @OnClick(R.id.video_record_button)
        public void onClickRecordBtn() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    // One button both starts and pauses; the video controller chooses by its own
                    // state, and the resulting RecordStatus events refresh this menu.
                    tc.videoCtrl.toggleRecord();
                }
            });
        }

        @OnClick(R.id.shutter_btn)
        public void onClickShutterBtn() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.cameraCtrl.runShot();
                }
            });
        }

        @OnClick(R.id.bottom_switch_btn)
        public void onClickSwitchBtn() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.cameraCtrl.switchMode();
                }
            });
        }

        @OnClick(R.id.sticker_btn_layout)
        public void onClickStickerBtn() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    // Logs the tap before opening the sticker popup; the filter handler below does
                    // the same for the filter popup.
                    tc.sendEvent("brownmenu");
                    tc.bottomPopup.ctrl.setPopup(PopupType.STICKER);
                }
            });
        }

        @OnClick(R.id.filter_btn_layout)
        public void onClickFilterBtn() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.sendEvent("filtermenu");
                    tc.bottomPopup.ctrl.setPopup(PopupType.FILTER);
                }
            });
        }

        /**
         * Called from ViewEx.cancelRecord after the progress is cleared, so the top menu updates
         * along with the bottom one.
         */
        public void cancelRecordForce() {
            tc.videoCtrl.cancelForce();
            tc.topMainMenu.update();
        }

    }

}
