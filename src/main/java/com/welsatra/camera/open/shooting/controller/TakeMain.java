/*
 * Wires the main shooting view's status reactions and the orientation of its buttons. Ctrl keeps
 * at most one preview dialog and turns every edit-status event into a picture-size update on the
 * camera model. ViewEx collects the menu and surface widgets into one rotatable list, turns them
 * as orientation events arrive, and toggles the three menus' enabled state only when readiness
 * changes. Recording status controls whether swipe-up is blocked and whether the record button
 * follows the device orientation.
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.helper.RotatableHelper;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.welsatra.camera.open.shooting.widget.PreviewDialog;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.widget.Rotatable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

public class TakeMain {
    public static class Ctrl extends BaseCtrl {

        PreviewDialog dialog;

        public Ctrl(TakeCtrl tc) {

            super(tc);
        }

        /**
         * Any dialog still showing is dismissed before the new one replaces it. The dismiss
         * listener clears the field, so later orientation events skip a closed dialog. The dialog
         * starts with the view model's current orientation, not the one derived from
         * orientationDegree.
         */
        public void showPreviewDialog(Bitmap bitmap, int orientationDegree) {
            if (dialog != null) {
                AlertDialogHelper.dismissDialogSafely(dialog);
            }

            Orientation o = Orientation.getOrientation(orientationDegree);

            dialog = new PreviewDialog(this.tc.owner, bitmap, o);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Ctrl.this.dialog = null;
                }
            });
            dialog.setOrientation(tc.vm.orientation);
            dialog.showForAWhile();
        }

        @Subscribe
        public void onOrienation(Orientation orientation) {
            if (dialog != null) {
                dialog.setOrientation(orientation);
            }
        }

        @Subscribe
        public void onStatus(EditStatus.StickerEdited stickerEdited) {
            updateStatus();
        }

        @Subscribe
        public void onStatus(EditStatus.SectionEdited sectionEdited) {
            updateStatus();
        }

        /**
         * Every edit-status event (sticker, section, filter, out-focus, vignetting) triggers this
         * same picture-size update, since any of them can change what is captured.
         */
        private void updateStatus() {
            tc.cm.updatePictureSizeWithSample();
        }

        @Subscribe
        public void onStatus(EditStatus.FilterEdited filterEdited) {
            updateStatus();
        }

        @Subscribe
        public void onStatus(EditStatus.OutFocusEdited outFoscusEdited) {
            updateStatus();
        }

        @Subscribe
        public void onStatus(EditStatus.VignettingEdited vignettingEdited) {
            updateStatus();
        }
    }

    public static class ViewEx extends BaseViewEx {
        private ArrayList<Rotatable> rotatables;
        public final Ctrl ctrl;
        View progress;

        /**
         * Reads widgets from topMainMenu, bottomMainMenu and takeSurface, so those views must
         * already be built when this runs.
         */
        @Override
        protected void onCreate() {

            rotatables = new ArrayList<Rotatable>(//
                    Arrays.asList(//
                            //Top
                            tc.topMainMenu.switchBtn, //
                            tc.topMainMenu.topMoreBtn, //
                            tc.topMainMenu.homeBtn, //
                            tc.topMainMenu.ratioBtn, //
                            tc.topMainMenu.previewThumbnail, //
                            tc.topMainMenu.saveProgress, //

                            //BottomMainMenu
                            tc.bottomMainMenu.stickerBtn, //
                            tc.bottomMainMenu.stickerNewHolder, //
                            tc.bottomMainMenu.filterBtn, //
                            tc.bottomMainMenu.filterNewHolder, //
                            tc.bottomMainMenu.shutterOption, //
                            tc.bottomMainMenu.bottomSwitchBtn, //
                            tc.bottomMainMenu.videoSaveBtn, //
                            tc.bottomMainMenu.videoDeleteBtn, //

                            //Common
                            tc.takeSurface.timerText //
                    ));
        }

        /**
         * Sets button enablement and lays out without animation before the base class's own
         * onReady.
         */
        @Override
        public void onReady() {
            updateBtnEnabled();
            updateUI(false);
            super.onReady();
        }

        public void updateBtnEnabled() {
            setBtnEnabled(this.tc.cm.isReadyToShot());
        }

        /**
         * Starts as true, so a first call with true returns early and leaves the menus untouched.
         * Only real changes reach the three menus.
         */
        boolean btnEnabled = true;

        public void setBtnEnabled(boolean btnEnabled) {
            if (this.btnEnabled == btnEnabled) {
                return;
            }
            this.btnEnabled = btnEnabled;
            tc.bottomMainMenu.setEnabled(btnEnabled);
            tc.topMainMenu.setEnabled(btnEnabled);
            tc.topSettingsPopup.setEnabled(btnEnabled);
        }

        public ViewEx(TakeCtrl tc) {
            super(tc);
            tc.takeMain = this;
            this.ctrl = new Ctrl(tc);
            this.progress = vf.findViewById(R.id.camera_loading_progress);
        }

        /**
         * Animates alpha from its current value to 1, so calling it while the progress view is
         * already visible changes nothing.
         */
        public void startLoadingAnimation() {
            ObjectAnimator.ofFloat(this.progress, "alpha", 1.0f).start();
        }

        public void stopLoadingAnimation() {
            ObjectAnimator.ofFloat(this.progress, "alpha", .0f).start();
        }

        public void hideAllPopup() {
            tc.overlayCtrl.hideAlbumStater();
        }

        public void updateUI(boolean animated) {
            updateUI(animated, false);
        }

        /**
         * Hides the album starter before the composer lays out again; force is passed straight
         * through to the composer.
         */
        public void updateUI(boolean animated, boolean force) {

            tc.overlayCtrl.hideAlbumStater();
            tc.composer.updateLayout(animated, force);

        }

        public void onCameraOpened() {

            tc.topMainMenu.updateSwitchBtn();

            tc.topSettingsPopup.build();
        }

        /**
         * On IDLE or PAUSED the current orientation is applied again, so the record button, which
         * onOrientationChanged skips while recording, can catch up. Swipe-up stays blocked in
         * every status except IDLE.
         */
        @Subscribe
        public void onStatus(RecordStatus status) {
            if (status == RecordStatus.IDLE //
                    || status == RecordStatus.PAUSED) {

                onOrientationChanged(tc.cm.getOrientation());
            }

            tc.swipeGestureDetector.setIsBlockSwipeUp(status != RecordStatus.IDLE);
        }

        /**
         * Stores the orientation in the camera model first, then rotates the listed widgets with
         * animation. The record button is turned only when the video model reports no recording,
         * which leaves it steady during a take.
         */
        @Subscribe
        public void onOrientationChanged(Orientation orientation) {

            tc.cm.setOrientation(orientation);
            RotatableHelper.setOrientation(rotatables, orientation.degree, true);

            if (tc.videoCtrl.getVideoModel().isRecording()) {
                return;
            }

            tc.bottomMainMenu.recordBtn.setOrientation(orientation.degree, true);
        }
    }
}
