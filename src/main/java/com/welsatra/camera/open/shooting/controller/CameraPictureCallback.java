/*
 * Gathers everything one capture needs into a save request when constructed, then takes in the
 * shot's results. The constructor snapshots camera, mode and section state into param, which req
 * also holds, so later writes to param are seen through req. putHighResData stores the raw bytes
 * and restarts preview unless this is the final shot. It then either finishes at once (test mode,
 * or saving without a filter) or scales the picture down and decodes it on a single-thread
 * executor before handing this callback to the render controller. putFilteredImage records the
 * rendered bitmap and its crop, and onPictureReady checks the request and passes it to the section
 * controller.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.MediaPlayerHelper;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.exception.CameraException;
import com.welsatra.camera.open.shooting.live.model.FilterRandomModel;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.PictureSize;
import com.welsatra.camera.open.shooting.model.PictureSizeWithSample;
import com.welsatra.common.android.utils.helper.CustomAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.linecorp.b612.android.filter.oasis.utils.Size;

import java.util.concurrent.Executor;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CameraPictureCallback {

    private static final LogObject LOG = new LogObject("CameraCtrl");
    /**
     * A single thread means decodes from successive shots run one at a time, in the order they
     * were submitted.
     */
    public static final Executor CAMERA_DECODE_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();

    private final CameraPreferenceAsyncImpl cameraPref = CameraPreferenceAsyncImpl.instance();

    private final TakeCtrl tc;
    private final CameraCtrl cameraCtrl;
    private final CameraEventListener listener;
    private SectionGuide.Ctrl sectionCtrl;

    public SaveRequest.SaveParam param = new SaveRequest.SaveParam();
    public SaveRequest req = new SaveRequest();
    LayoutComposer composer;
    private FilterRandomModel randomModel;

    /**
     * Marks the capture as in progress. Only onPictureReady and the test-mode and decode-failure
     * paths in putHighResData clear that flag.
     */
    public CameraPictureCallback(TakeCtrl tc, int orientationAtShot) {
        this.tc = tc;
        this.cameraCtrl = tc.cameraCtrl;
        this.listener = tc;
        this.sectionCtrl = tc.sectionGuide.ctrl;
        this.composer = tc.composer;
        this.randomModel = CameraStatePreferenceAsyncImpl.instance().getFilterRandomModel();

        param.tc = tc;
        param.previewSize = tc.cm.getPreviewSize();
        param.isTestMode = tc.cm.isTestMode();
        param.isTimeToRunEditAfterShot = tc.cp.isTimeToRunEditAfterShot();
        param.isFacingFront = tc.cm.isFacingFront();
        param.isFrontCameraReversed = tc.cm.isFrontCameraReversed();
        // to be safe, don't put some mutable objects to param.
        param.sizeWithSample = new PictureSizeWithSample(tc.cm.getCurrentPictureSizeWithSample());
        param.ratio = tc.tm.curMode.getEffAspectRatioType();
        param.orientationAtShot = orientationAtShot;
        param.displayOrientation = tc.cm.getDisplayOrientation();
        param.currentTimeMillis = System.currentTimeMillis();
        param.context = tc.owner;
        param.cameraCtrl = cameraCtrl;
        // Preview capture is chosen when the effective preview-capture preference is on or a
        // sticker was edited, and never in test mode.
        param.isPreviewCapture = (cameraPref.isEffectivePreviewCaptureOn(tc.cm) || tc.vm.liveState.isStickerEdited()) && !tc.cm.isTestMode();
        param.collageRect = sectionCtrl.collageRect;
        param.buildFaceModel();
        req.param = param;
        // This is set after req.param is assigned. It is true only on the guide's last shot when
        // the camera should be left after shooting, and never in test mode.
        param.finalShot = sectionCtrl.guideInfo.isLastShot() && tc.cp.isTimeToLeaveCameraAfterShot()
                            && !param.isTestMode;

        sectionCtrl.build(req);
        tc.cm.setCaptureInProgress(true);
        tc.tm.finalShot = param.finalShot;
    }

    public void putFilteredImage(Bitmap bitmap) {
        req.filteredBitmap = bitmap;
        // The crop is computed from the rendered bitmap's own dimensions, passed height first, so
        // it matches the image actually produced rather than the camera's picture size.
        param.cropRectInLandscape = composer.buildCropRect(
                new PictureSize(bitmap.getHeight(), bitmap.getWidth()),
                param.ratio,
                param.collageRect);
    }

    public void putHighResData(final byte[] data) {
        // Every early exit below that gives up on saving calls decreaseSavingImage to balance this
        // count.
        req.increaseSavingImageIfNeeded();
        // Shutter effects run here unless onShutterComplete already ran for this instance.
        onShutterComplete();
        if (AppConfig.isDebug()) {
            LOG.debug("=== putHighResData " + data.length);
        }

        req.data = data;
        tc.cm.setCameraStatus(CameraModel.CameraStatus.OPENED_BUT_PREVIEW_NEED_TO_RESTART);
        tc.cm.setLastFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (!param.finalShot) {// if final shot, wait preview stop.
            cameraCtrl.startPreviewIfNotReady();
        }

        if (param.isTestMode) {
            // in test mode, don't need to decode image.
            tc.cm.setCaptureInProgress(false);
            req.decreaseSavingImage();
            tc.bus.post(TestShotCompleted.TEST_SHOT_COMPLETED);
            return;
        }

        // With no filter to apply, the crop comes from the full picture size, and decoding and
        // rendering are skipped.
        if (param.needToSaveWithoutFilter) {
            param.cropRectInLandscape = composer.buildCropRect(param.sizeWithSample.size, param.ratio, param.collageRect);
            onPictureReady();
            return;
        }

        // The capture width caps the picture width, keeping the aspect ratio. For example,
        // 4000x3000 with a capture width of 1440 gives scale 0.36 and 1440x1080. A capture width
        // of 5000 keeps 4000x3000.
        PictureSize pictureSize = param.sizeWithSample.getEffectivePictureSize();
        int widthForCapture = SectionGuide.Ctrl.getWidthForCapture(param.ratio, tc.cp.getCameraLaunchType().isCollageMode());
        int width2 = Math.min(widthForCapture, pictureSize.width);
        float scale = ((float)width2) / ((float)pictureSize.width);
        pictureSize.width = width2;
        pictureSize.height = Math.round(pictureSize.height * scale);

        // Like the crop at 85, the size is built height first.
        param.captureSize = new Size(pictureSize.height, pictureSize.width);
        param.cropRectInLandscape = composer.buildCropRect(pictureSize, param.ratio, param.collageRect);
        // Decoding and rendering run off the calling thread on CAMERA_DECODE_EXECUTOR.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                req.decodeHighImage();
                tc.renderCtrl.capture(CameraPictureCallback.this);
                return true;
            }
            @Override
            public void onResult(boolean result, Exception e) {
                // On a failed result, the in-progress flag and saving count are released and the
                // listener reports a photo failure.
                if (!result) {
                    tc.cm.setCaptureInProgress(false);
                    listener.onException(R.string.failed_to_take_a_photo, new CameraException());
                    req.decreaseSavingImage();
                }
            }
        }).executeOnExecutor(CAMERA_DECODE_EXECUTOR);
    }

    /**
     * Both putHighResData and onPictureReady call onShutterComplete, so this flag makes the sound,
     * the runOnShutter call and the random-filter record happen once per capture.
     */
    private boolean shutterCompleted;


    public void onShutterComplete() {
        if (shutterCompleted) {
            return;
        }
        if (AppConfig.isDebug()) {
            LOG.info("onShutterComplete");
        }
        ShutterSound.INSTANCE.play(tc, param);
        cameraCtrl.runOnShutter();
        FilterModel currentFilterModel = tc.liveFilter.ctrl.getLiveFilterType();
        randomModel.addUsedFilter(currentFilterModel);

        // On the final shot the guide is marked finished and the camera is marked not opened.
        if (param.finalShot) {
            sectionCtrl.guideInfo.setFinalShot(true);
            tc.cm.setCameraOpened(false);
        }
        shutterCompleted = true;
    }

    public void onPictureReady() {
        onShutterComplete();
        tc.cm.setCaptureInProgress(false);
        // An invalid request reports a failure and balances the saving count without reaching
        // sectionCtrl.shot.
        if (!req.isPictureValid()) {
            listener.onException(R.string.failed_to_take_a_photo, new CameraException());
            req.decreaseSavingImage();
            return;
        }
        sectionCtrl.shot(req);
    }

    public enum TestShotCompleted {
        TEST_SHOT_COMPLETED,
    }

    public boolean isPreviewCapture() {
        return param.isPreviewCapture;
    }

    /**
     * A single enum instance keeps one MediaPlayer, built lazily on the first play and reused for
     * later shots.
     */
    public enum ShutterSound {
        INSTANCE;

        MediaPlayer player;

        public void play(TakeCtrl tc, SaveRequest.SaveParam param) {
            if (tc.cameraPref.isMuteOn()) {
                return;
            }
            if (tc.cm.isTestMode()) {
                return;
            }
            // This returns when the device cannot disable the shutter sound and this is not a
            // preview capture, so the bundled sound plays only when one of those holds.
            if (tc.cm.canDisableShutterSound() == false &&
                    param.isPreviewCapture == false) {
                return;
            }
            try {
                if (player == null) {
                    player = MediaPlayerHelper.build(tc.owner, R.raw.shutter_sound);
                }
                player.start();
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
    }
}
