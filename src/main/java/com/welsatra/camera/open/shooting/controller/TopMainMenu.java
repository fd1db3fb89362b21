/*
 * Drives the top menu bar of the shooting screen: ViewEx owns the bound views and decides their
 * visibility, and Ctrl handles their clicks. ViewEx.onCreate registers itself on the shared
 * TakeCtrl, creates its Ctrl, and binds both to the same button layout. Event-bus status methods
 * funnel into update(), which posts a single refresh task. That task sets each button's visibility
 * from the current take view model type and then recomputes negative side padding so the visible
 * buttons spread across the screen width. Click actions mostly go through RepeatedTapPreventor and
 * close the settings popup before acting.
 */
package com.welsatra.camera.open.shooting.controller;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.HomeActivity;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.common.util.RepeatedTapPreventor;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import com.welsatra.camera.open.shooting.model.TakeViewModelType;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.welsatra.camera.open.shooting.widget.SaveProgress;
import com.welsatra.camera.open.shooting.widget.SectionLayoutView;
import com.welsatra.common.android.utils.helper.ViewHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.common.android.utils.widget.RotatableImageButton;
import com.welsatra.common.android.utils.widget.RotatableImageView;
import com.squareup.otto.Subscribe;

import rx.functions.Action0;

public class TopMainMenu {


    /**
     * Click handlers for the top menu. It reaches all shared state through tc, including the view
     * model, the camera, the popups and this menu's own ViewEx.
     */
    public static class Ctrl extends BaseCtrl {

        public Ctrl(TakeCtrl tc) {
            super(tc);
        }

        /**
         * In picture mode, close only after all popups are closed and any camera alert has been
         * handled. In other modes, ask the user first, because leaving would discard the paused
         * recording.
         */
        @OnClick(R.id.close_btn)
        public void onClickClose() {
            tc.sendEvent("closebutton");

            if (tc.vm.takeViewModelType == TakeViewModelType.PICTURE) {
                tc.closeAllPopup(new Runnable() {
                    @Override
                    public void run() {
                        checkClose();
                    }
                });
            } else {
                new CustomAlertDialog.Builder(tc.owner)
                        .contentText(R.string.video_pause_alert_delete)
                        .positiveText(R.string.video_pause_alert_delete_discard)
                        .positiveStyle(StyleGuide.RED)
                        .positiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing true cancels the recording; the negative button has no
                                // listener, so choosing keep just dismisses the dialog.
                                tc.videoCtrl.cancelRecord(true);
                            }
                        })
                        .negativeText(R.string.video_pause_alert_delete_keep)
                        .show();
            }
        }

        /**
         * The finish call is wrapped in runActionAfterCheckingAlert, so it runs only through that
         * check rather than directly.
         */
        private void checkClose() {
            tc.cameraCtrl.runActionAfterCheckingAlert(new Runnable() {
                @Override
                public void run() {
                    tc.owner.finish();
                }
            });

        }


        /**
         * Same sequence as close, but the end action opens the home activity instead of finishing
         * this one.
         */
        @OnClick(R.id.home_btn)
        public void onClickHome() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.sendEvent("gotohome");
                    tc.closeAllPopup(new Runnable() {
                        @Override
                        public void run() {
                            checkChangeHome();
                        }
                    });
                }
            });
        }

        private void checkChangeHome() {
            tc.cameraCtrl.runActionAfterCheckingAlert(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.startActivityFromCamera(tc.owner);
                }
            });
        }


        /**
         * Cancels any running shot timer and closes the settings popup before changing layout. The
         * timer text refresh is posted to menu so it runs after the cancel has taken effect on the
         * UI thread.
         */
        @OnClick(R.id.section_layout)
        public void onClickSection() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.sendEvent("splitmenu");

                    tc.topSettingsPopup.ctrl.close();

                    tc.cameraCtrl.cancelTimer();
                    tc.topMainMenu.menu.post(new Runnable() {
                        @Override
                        public void run() {
                            tc.takeSurface.updateTimerText();
                        }
                    });

                    // Video has no collage guide, so the section control only toggles the aspect
                    // ratio there. Otherwise it opens the section guide, and update(COLLAGE) falls
                    // to the default case, which only recomputes side margins.
                    if (tc.vm.getCameraMode().isVideo()) {
                        tc.cameraCtrl.switchAspectRatio();
                    } else {
                        tc.sectionGuide.ctrl.setSectionGuideOpened(true);

                        tc.topMainMenu.update(TopMenuType.COLLAGE);
                    }

                }
            });
        }


        @OnClick(R.id.switch_btn)
        public void onClickSwitch() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.topSettingsPopup.ctrl.close();
                    tc.cameraCtrl.switchCamera();
                }
            });
        }


        @OnClick(R.id.top_more_btn)
        public void onClickMore() {
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.sendEvent("topmenuopen");

                    tc.topSettingsPopup.ctrl.toggle();
                }
            });
        }





        /**
         * Closes the settings popup when a touch starts outside its holder. Raw coordinates are
         * used because the holder's bounds are checked in screen space. The close is posted so it
         * runs after the current touch dispatch finishes.
         */
        public void onActionDown(MotionEvent ev) {
            if (!tc.vm.isTopSettingsPopupOpened) {
                return;
            }
            if (!ViewHelper.contains(tc.topSettingsPopup.popupHolder, ev.getRawX(), ev.getRawY())) {
                MainHandler.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tc.topSettingsPopup.ctrl.close();
                    }
                });
            }
        }

    }


    public static class ViewEx extends BaseViewEx {
        public Ctrl ctrl;

        public View menu;                                   // 전체의 외곽
        private ViewGroup button_layout;
        @Bind(R.id.home_btn) public RotatableImageButton homeBtn;
        @Bind(R.id.close_btn) public RotatableImageButton closeBtn;
        @Bind(R.id.close_left_space) public View closeLeftSpace;
        @Bind(R.id.close_right_space) public View closeRightSpace;

        @Bind(R.id.section_layout) public View sectionLayout;
        @Bind(R.id.collage_status_btn) public SectionLayoutView collageBtn;
        @Bind(R.id.ratio_btn) public RotatableImageButton ratioBtn;
        @Bind(R.id.switch_btn) public RotatableImageButton switchBtn;
        @Bind(R.id.top_more_btn) public RotatableImageButton topMoreBtn;

        @Bind(R.id.top_album_layout) public View albumLayout;
        @Bind(R.id.preview_thumbnail) public RotatableImageView previewThumbnail;
        @Bind(R.id.save_progress) public SaveProgress saveProgress;

        @Bind(R.id.switch_right_space) public View switchRightSpace;
        @Bind(R.id.switch_right_space2) public View switchRightSpace2;


        /**
         * Applies glow skin to the five image buttons only; sectionLayout, collageBtn and
         * previewThumbnail are not covered.
         */
        private SkinSelectorForGlow skin;

        /**
         * The eight views that setEnabled toggles together.
         */
        private View[] btns;


        public ViewEx(TakeCtrl tc) {
            super(tc);
        }

        @Override
        protected void onCreate() {
            // Registered on tc before Ctrl is created because Ctrl's handlers reach this object
            // through tc.topMainMenu.
            tc.topMainMenu = this;
            ctrl = new Ctrl(tc);

            View topMenu = tc.takeSurface.takeTopMenu;

            menu = topMenu.findViewById(R.id.top_main_menu);
            button_layout = (ViewGroup) topMenu.findViewById(R.id.top_main_menu_button_layout);

            // Both objects bind against button_layout, so every id either binder requires must
            // exist inside that layout.
            ButterKnife.bind(this, button_layout);
            ButterKnife.bind(ctrl, button_layout);

            // These three are looked up again through vf, replacing the values ButterKnife just
            // bound from button_layout.
            albumLayout = vf.findViewById(R.id.top_album_layout);
            previewThumbnail = (RotatableImageView)vf.findViewById(R.id.preview_thumbnail);
            saveProgress = (SaveProgress)vf.findViewById(R.id.save_progress);

            skin = new SkinSelectorForGlow(homeBtn, closeBtn,
                    ratioBtn, switchBtn, topMoreBtn);

            // 전체.
            btns = new View[]{homeBtn, closeBtn,
                    sectionLayout,
                    ratioBtn, collageBtn, switchBtn,
                    topMoreBtn,
                    previewThumbnail};
        }


        public void onReady() {
            super.onReady();

            updateSkin();
            update();
        }


        @Subscribe
        public void onStatus(CaptureRectStatus.Ratio ratio) {
            updateSkin();
            update();
        }

        /**
         * Only RATIO refreshes a button directly; every type ends with a margin recompute.
         */
        @Subscribe
        public void update(TopMenuType mode) {
            switch (mode) {
                case RATIO:
                    updateRatioBtn();
                    break;
                default:
                    break;
            }

            updateSideMargin();
        }


        /**
         * On the final shot, saving hands off to the loading screen: the save progress is cleared,
         * rendering is paused and the loading animation starts.
         */
        @Subscribe
        public void onStatus(CameraModelIntf.SavingCount count) {
            if (tc.tm.finalShot) {
                saveProgress.clear();

                GlobalProfileHelper.INSTANCE.LOG.debug("prepare runEditActivity");
                GlobalProfileHelper.INSTANCE.tick();

                tc.renderCtrl.getRenderer().setRenderPaused(true);
                tc.takeMain.startLoadingAnimation();
            }
        }

        /**
         * Progress is shown only for ordinary saves: it is skipped in test mode and on the final
         * shot, which onStatus(SavingCount) handles.
         */
        @Subscribe
        public void onStatus(CameraModelIntf.SavingStatus status) {
            if (tc.cm.isTestMode()) return;

            if (tc.tm.finalShot) return;

            if (tc.cm.isSavingInProgress()) {
                saveProgress.start();
            } else {
                saveProgress.clear();
            }
        }

        @Subscribe
        public void onStatus(CameraModelIntf.ActionInProgressStatus status) {
            // The thumbnail stays disabled while a capture runs, so it cannot be opened
            // mid-capture.
            previewThumbnail.setEnabled(!tc.cm.isCaptureInProgress());
        }

        @Subscribe
        public void onStatus(ViewModel.CameraMode cameraMode) {
            update();
        }

        @Subscribe
        public void onStatus(RecordStatus recordStatus) {
            update();
        }


        @Subscribe
        public void onOrientation(Orientation orientation) {
            ratioBtn.setSelected(orientation.isLandscape);
        }


        /**
         * Removing any pending copy before posting means several update calls within one
         * message-loop turn run updateTask once.
         */
        public void update() {
            menu.removeCallbacks(updateTask);
            menu.post(updateTask);
        }

        /**
         * Sub-updates get false so they skip their own margin pass; updateSideMargin then runs
         * once after every visibility is final. Both right spacers follow the same
         * switchRightSpace flag.
         */
        private Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                setVisibility(homeBtn, tc.cp.ableToChangeHome() && vm.takeViewModelType.home);
                setVisibility(closeBtn, vm.takeViewModelType.topCancel(tc));
                setVisibility(closeLeftSpace, vm.takeViewModelType.closeLeftSpace);
                setVisibility(closeRightSpace, vm.takeViewModelType.closeRightSpace);
                updateSectionLayout(false);
                updateSwitchBtn(false);

                setVisibility(topMoreBtn, vm.takeViewModelType.more);
                setVisibility(albumLayout, vm.takeViewModelType.gallery);

                setVisibility(switchRightSpace, vm.takeViewModelType.switchRightSpace);
                setVisibility(switchRightSpace2, vm.takeViewModelType.switchRightSpace);

                updateSideMargin();
            }
        };

        private void updateSkin() {
            skin.update(tc, SkinSelectorForGlow.ViewPosition.TOP_MENU);
        }



        /**
         * Applies to all eight views in btns; onCreate must have run first, or btns is null.
         */
        public void setEnabled(boolean enabled) {
            for (View v : btns) {
                v.setEnabled(enabled);
            }
        }


        public void updateSwitchBtn() {
            updateSwitchBtn(true);
        }

        /**
         * The switch button is shown only when the take type allows it and CameraModel reports
         * that the camera can be switched. Passing false defers the margin recompute to the
         * caller.
         */
        public void updateSwitchBtn(boolean update) {
            setVisibility(switchBtn, vm.takeViewModelType.cameraSwitch && CameraModel.canSwitchCamera());

            if (update) {
                updateSideMargin();
            }
        }



        public void updateSectionLayout() {
            updateSectionLayout(true);
        }

        /**
         * GONE rather than INVISIBLE, so hidden buttons give up their layout space and drop out of
         * updateSideMargin's count.
         */
        private void setVisibility(View view, boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The section container is shown if either ratio or collage is allowed; its two child
         * buttons then pick their own visibility.
         */
        private void updateSectionLayout(boolean update) {
            setVisibility(sectionLayout, vm.takeViewModelType.ratio || vm.takeViewModelType.collage);

            updateRatioBtn();
            updateCollageBtn(update);
        }



        /**
         * Ratio is offered only while the section guide has a single section. The button's state
         * index mirrors the current mode's aspect ratio.
         */
        private void updateRatioBtn() {
            if (vm.takeViewModelType.ratio) {
                setVisibility(ratioBtn, tc.sectionGuide.ctrl.guideInfo.isSingleSection());
                ratioBtn.setStateIdx(tc.tm.curMode.getAspectRatioType().stateIdx);
            } else {
                ratioBtn.setVisibility(View.GONE);
            }
        }


        /**
         * Collage is shown only for multi-section guides. The preview uses a clone of the guide,
         * so setting its aspect ratio does not change the guide held by sectionGuide.
         */
        private void updateCollageBtn(boolean update) {
            if (vm.takeViewModelType.collage) {
                if (tc.sectionGuide.ctrl.guideInfo.isSingleSection()) {
                    collageBtn.setVisibility(View.GONE);
                } else {
                    // Layout index divided by page size picks the ratio group: with nine per page,
                    // index 10 gives 10 / 9 = 1, which is ONE_TO_ONE. The index must stay below
                    // three pages to stay inside the array.
                    SectionGuideInfo guideInfo = (SectionGuideInfo) tc.sectionGuide.ctrl.guideInfo.clone();
                    // layouts are grouped by ratio, nine per group
                    guideInfo.setAspectRatio(new AspectRatioType[] {
                            AspectRatioType.THREE_TO_FOUR,
                            AspectRatioType.ONE_TO_ONE,
                            AspectRatioType.NINE_TO_SIXTEEN}[tc.tm.getSectionLayoutIndex() / SectionGuide.ITEM_COUNT_PER_PAGE].getRatioValue());

                    collageBtn.setGuideModel(guideInfo);

                    collageBtn.setVisibility(View.VISIBLE);
                }
            } else {
                collageBtn.setVisibility(View.GONE);
            }

            if (update) {
                updateSideMargin();
            }
        }





        /**
         * Counts children that are not GONE, so INVISIBLE ones still take a share of the width.
         * Each share is then narrowed by a fixed button allowance, and the result is applied as
         * negative horizontal padding. This pulls the outer buttons toward the screen edges. The
         * else branch assumes at least one visible child.
         */
        private void updateSideMargin() {
            int visibleCount = 0;
            for (int i=0, end=button_layout.getChildCount(); i<end; i++) {
                if (button_layout.getChildAt(i).getVisibility() != View.GONE) {
                    visibleCount++;
                }
            }

            int margin;
            if (visibleCount == 1) {
                margin = 0;
            } else {
                int off = 40;
                int fullWidth = tc.owner.getResources().getDisplayMetrics().widthPixels;
                // Example: width 1080 with five visible children, where dipsToPixels(40) gives 120
                // and dipsToPixels(5) gives 15. That yields 1080/5 = 216, then (216 - 120)/2 = 48,
                // then 48 - 15 = 33, so the padding is -33 on each side.
                margin = ((fullWidth / visibleCount) - GraphicUtils.dipsToPixels(off)) / 2;
                margin -= GraphicUtils.dipsToPixels(5);
            }

            int v = -margin;
            button_layout.setPadding(v, 0, v, 0);
        }

    }

}
