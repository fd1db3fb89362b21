/*
 * Runs the camera shooting screen. It opens, reopens and releases the camera, runs autofocus and
 * the shutter, counts down the self-timer, applies zoom and exposure, switches aspect ratio and
 * photo/video mode, and maps hardware keys to these actions. Camera open, release and delayed
 * preview start are posted as cancelable runnables to model.handler, and their outcome is posted
 * back to the UI thread through MainHandler. Focus results from the camera callback and from
 * continuous-focus movement both reach runFocusedAction, which takes a reserved picture once focus
 * completes. init must run first, since every collaborator field is copied from the TakeCtrl
 * there.
 */
package com.welsatra.camera.open.shooting.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.constant.ErrorCode;
import com.welsatra.camera.open.common.helper.OrientationHelper;
import com.welsatra.camera.open.common.model.SavedImageInfo;
import com.welsatra.camera.open.common.preference.CameraPreference;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.common.util.RepeatedTapPreventor;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.helper.CancelableRunnable;
import com.welsatra.camera.open.shooting.helper.ShotAnimationHelper;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Ctrl;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.OnZoomChangedListener;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import com.welsatra.camera.open.shooting.model.TakeModeModel;
import com.welsatra.camera.open.shooting.model.TimerType;
import com.welsatra.common.android.utils.exception.CancelledException;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.nstat.NStatSaveHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.navercorp.nelo2.android.NeloLog;
import com.nhn.android.common.image.filter.BlurType;
import com.nhn.android.common.image.filter.CameraRenderCtrl;
import com.squareup.otto.Subscribe;

import java.util.concurrent.CountDownLatch;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import rx.functions.Action0;

/**
 * Implements the orientation, model, zoom, focus-sensor and focus-dragging callback interfaces, so
 * each of those helpers calls back into this controller.
 */
public class CameraCtrl extends BaseCtrl implements CameraCtrlIntf, OrientationHelper.OnOrientationChangedListener,
        CameraModelIntf.OnModelChangedEventListener, OnZoomChangedListener,
        FocusCancellingSensor.FocusSensorEventListener, FocusDraggingChecker.FocusDraggingSupported {
    private static final LogObject LOG = new LogObject("CameraCtrl");


    /**
     * Delay in milliseconds before the posted startPreviewTask runs on model.handler.
     */
    static final int START_PREVIEW_DELAY = 100;
    /**
     * Delay in milliseconds used twice: for the end of a full-screen surface transition, and
     * before focus UI is re-enabled after a zoom change.
     */
    static final int DELAY_FOR_FULL_MODE = 500;
    /**
     * One countdown tick of the self-timer, in milliseconds.
     */
    private static final int TIMER_INTERVAL = 1000;

    /**
     * Static, so it is shared by every instance; it holds the number of START minus STOP fragment
     * statuses, and release does nothing while it is above zero.
     */
    static int visibleCount = 0;

    /**
     * What codes for the local handler: timer tick, automatic camera switch, and re-enabling focus
     * UI after zoom.
     */
    private static final int MSG_TIMER = 100;
    private static final int MSG_AUTO_SWITCH = 101;
    private static final int MSG_RESET_AUTO_FOCUS_MOVING_ENABLED = 200;

    /**
     * When set, onReadyToShot starts another shot after the first one has been taken.
     */
    public static boolean autoShotMode = false;
    /**
     * When set, onReadyToPreview schedules another camera switch 2000 ms after each reopen, once a
     * switch has happened.
     */
    public static boolean autoSwitchMode = false;

    /**
     * Marks that no countdown is running; runShot treats any remaining time of zero or more as a
     * countdown in progress.
     */
    private static final int INVALID_TIME = -1;
    private CameraPreference pref = CameraPreferenceAsyncImpl.instance();
    private OrientationHelper orientationHelper;
    private CameraModel model;
    private CameraParam cp;
    Activity owner;
    public CameraOverlayCtrl overlayCtrl;
    private TakeMain.ViewEx view;
    private LiveFx2Ctrl fx2Ctrl;
    private FocusCtrl focusCtrl;
    private CameraEventListener listener;
    private ShotAnimationHelper shotAnimationHelper;
    private SectionGuideInfo guideInfo;
    private SectionGuide.Ctrl sectionCtrl;

    /**
     * Runs on model.handler; it passes itself to startPreview, and any failure is forwarded to the
     * listener on the main thread as a fatal camera error.
     */
    Runnable startPreviewTask = new CancelableRunnable() {
        @Override
        protected void runSafely() throws Exception {
            try {
                model.startPreview(false, this);
            } catch (final Exception e) {
                MainHandler.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFatalCameraException(e);
                    }
                });
            }
        }
    };
    /**
     * Starts at INVALID_TIME, so no countdown is running.
     */
    private int timerRemainedTime = -1;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that builds
     * this controller; MSG_TIMER decrements the remaining time before handleTimer checks it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER:
                    setTimerRemainedTime(getTimerRemainedTime() - 1);
                    handleTimer();
                    break;
                case MSG_AUTO_SWITCH:
                    switchCamera();
                    break;
                case MSG_RESET_AUTO_FOCUS_MOVING_ENABLED:
                    setAutoFocusMovingEnabled(true);
                    break;
            }
        }
    };
    private CameraRenderCtrl renderCtrl;

    /**
     * Starts as the NULL runnable, so open can cancel it before any release has been posted.
     */
    CancelableRunnable lastRelease = CancelableRunnable.NULL;

    /**
     * Starts with a count of zero, so await returns at once and countDown does nothing until
     * OpenCommand installs a latch with a count of one.
     */
    public CountDownLatch permissionLatch = new CountDownLatch(0);

    public CameraCtrl(TakeCtrl tc) {
        super(tc);
    }

    /**
     * Copies the shared collaborators from the TakeCtrl and registers this controller as the
     * model's change and zoom listener; the focus-cancelling sensor is created here but only
     * registered in onResume.
     */
    public void init() {
        model = tc.cm;
        view = tc.takeMain;
        shotAnimationHelper = new ShotAnimationHelper(tc.vf);
        fx2Ctrl = tc.fx2Ctrl;
        listener = tc;
        focusCtrl = tc.focusCtrl;
        owner = tc.owner;
        orientationHelper = new OrientationHelper(owner, this);
        model.setOnModelChangedEventListener(this);
        overlayCtrl = tc.overlayCtrl;
        cp = tc.cp;
        sectionCtrl = tc.sectionGuide.ctrl;
        guideInfo = sectionCtrl.getSectionGuideInfo();
        renderCtrl = tc.renderCtrl;

        model.registerOnZoomChangedListener(this);
        focusCancellingSensor = new FocusCancellingSensor(owner, this);
    }

    /**
     * When the preview is not ready, it posts startPreviewTask with a 100 ms delay; open and
     * release clear model.handler's queue, which also drops a start that has not run yet.
     */
    public void startPreviewIfNotReady() {
        if (model.isReadyToPreview()) {
            return;
        }
        model.handler.postDelayed(startPreviewTask, START_PREVIEW_DELAY);
    }

    /**
     * Shoots when the count reaches zero, otherwise it animates and schedules the next tick. For a
     * 3-second timer: runTimer sets 3 and animates; ticks then give 2, 1 and 0, and at 0 the timer
     * is cleared and takePictureWithFocus runs, about three seconds after the start.
     */
    private void handleTimer() {
        if (getTimerRemainedTime() <= 0) {
            cancelCameraTimer();
            takePictureWithFocus();
        } else {
            tc.takeSurface.animateTimerText();
            sendTimerMsg(TIMER_INTERVAL);
        }
    }

    private void sendTimerMsg(int delay) {
        handler.sendEmptyMessageDelayed(MSG_TIMER, delay);
    }

    /**
     * Opening command run on model.handler's thread; it can block that thread on permissionLatch
     * while the permission dialog is up, and it always reports the outcome on the UI thread.
     */
    private final class OpenCommand extends CancelableRunnable {

        private final SurfaceHolder holder;
        private final int cameraId;
        private final boolean switching;

        private OpenCommand(SurfaceHolder holder, int cameraId, boolean switching) {
            this.holder = holder;
            this.cameraId = cameraId;
            this.switching = switching;
        }

        @Override
        protected void runSafely() throws Exception {
            Exception ex = null;
            try {
                // The first open checks the permission. If it is missing, the dialog flag is set
                // and a fresh one-count latch is installed before waiting, so open or release on
                // the UI thread count down that same latch.
                if (! model.isShowPermissionDialog()) {
                    if (PermissionHelper.checkPermission(PermissionHelper.Entry.CAMERA, tc.fragment)) {
                        model.setCameraPermission(true);
                    } else {
                        model.setCameraPermission(false);
                        model.setShowPermissionDialog(true);
                        permissionLatch = new CountDownLatch(1);
                        permissionLatch.await();
                    }
                } else {
                    // The dialog is already up, so this command waits on whatever latch open
                    // installed just before posting it.
                    permissionLatch.await();
                }
                // After a wake-up, the stored permission flag decides; without it the open ends as
                // a cancellation, not a connection failure.
                if (!model.hasCameraPermission()) {
                    LOG.warn("== hasCameraPermission failed ==");
                    throw new CancelledException();
                }
                model.open(holder, cameraId, switching, this);
            }
            catch (Exception e) {
                ex = e;
            }
            finally {
                // report the result of the open on the UI thread
                final Exception finalEx = ex;
                MainHandler.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            view.stopLoadingAnimation();
                            // Failure is decided by the model not being ready to preview, not by
                            // the exception. A cancellation, or this command being cancelled by a
                            // newer open or a release, only logs; anything else is reported as
                            // fatal.
                            if (!model.isReadyToPreview()) {
                                if (finalEx instanceof CancelledException || cancelled()) {
                                    LOG.warn("== cancelled ==");
                                    return;
                                }

                                NeloLog.error(finalEx, ErrorCode.CAMERA_CONNECTION_FAILED.toString(), "camera connection failed");
                                listener.onFatalCameraException(finalEx);
                                return;
                            }

                            // On success, the album thumbnail, overlays, main view and live filter
                            // are refreshed; the out-focus UI is updated only when the sticker
                            // popup is not the current popup.
                            tc.albumCtrl.updatePreview();
                            overlayCtrl.refresh();
                            view.onCameraOpened();
                            view.updateUI(true);
                            tc.liveFilter.ctrl.onOpened();
                            if (!tc.vm.getPopupType().isSticker()) {
                                fx2Ctrl.updateOutFocusUI(true);
                            }
                        }catch (Exception e) {
                            LOG.warn(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * The last posted OpenCommand; open and release cancel it, so a superseded open cannot report
     * its result.
     */
    CancelableRunnable lastOpenning = CancelableRunnable.NULL;

    /**
     * Set by switchAspectRatio: true when the next ratio has a higher ordinal than the current
     * one.
     */
    boolean aspectRatioIncreasing = true;

    private final VolumeEvent volumeEvent = new VolumeEvent();

    /**
     * Event-bus subscriber that keeps visibleCount: START adds one, STOP subtracts one, other
     * statuses are ignored.
     */
    @Subscribe public void onStatus(FragmentStatus status) {
        switch (status) {
            case START:
                visibleCount++;
                break;
            case STOP:
                visibleCount--;
                break;
            default:
                break;
        }
    }

    /**
     * Releases the camera asynchronously, but only when no fragment is visible.
     */
    public void release() {

        if (visibleCount > 0) {
            LOG.warn("* can not release visibleCount = " + visibleCount);
            return;
        }

        LOG.info("=== release reserved");

        // Cleared so the autoShotMode loop in onReadyToShot does not restart after a reopen.
        takenOnce = false;

        // Drops queued preview starts and opens before they run, and cancels an open that is
        // already running, so it does not report.
        model.handler.removeCallbacksAndMessages(null);
        lastOpenning.cancel();

        focusCtrl.clear();
        handler.removeMessages(MSG_RESET_AUTO_FOCUS_MOVING_ENABLED);
        // Wakes an OpenCommand blocked on the permission latch; without this the handler thread
        // stays blocked and the release posted below never runs.
        permissionLatch.countDown();

        // Kept in lastRelease so that a following open can cancel it before it runs.
        lastRelease = new CancelableRunnable() {
            @Override
            protected void runSafely() throws Exception {
                try {
                    model.release(this);
                }
                finally {
                    // Posted from finally, so the UI update and releaseThreadSafely happen on the
                    // main thread even when model.release throws.
                    MainHandler.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tc.takeMain.updateUI(false);
                            model.releaseThreadSafely();
                        }
                    });
                }
            }
        };
        model.handler.post(lastRelease);
    }

    public int getTimerRemainedTime() {
        return timerRemainedTime;
    }

    /**
     * Every change also redraws the timer text, including the reset to INVALID_TIME.
     */
    public void setTimerRemainedTime(int timerRemainedTime) {
        this.timerRemainedTime = timerRemainedTime;
        tc.takeSurface.updateTimerText();
    }

    /**
     * A manual request also sends a "focus" stat and shows the overlay controls, even when the
     * camera cannot autofocus. focusCtrl.autoFocus runs first, so getFocusRect reflects the new
     * point; if the model call throws, the focus UI is cleared and the error is reported.
     */
    public void runAutoFocus(boolean manual, PointF eventPos) {

        if (manual)
            tc.sendEvent("focus");
        if (manual)
            overlayCtrl.showOverlayControlForAWhile();

        if (!model.canAutoFocus())
            return;

        LOG.info("=== runAutoFocus BEGIN ===");

        focusCtrl.autoFocus(eventPos, manual);
        try {
            model.autoFocus(new OnAutoFocusListener(manual), focusCtrl.getFocusRect());
            LOG.info("=== runAutoFocus END ===");
        }
        catch (Exception e) {
            focusCtrl.clear();
            listener.onException(R.string.failed_to_auto_focus, e);
        }
    }

    /**
     * One instance per autofocus request; the consumed flag makes a repeated callback for the same
     * request do nothing.
     */
    private final class OnAutoFocusListener implements Camera.AutoFocusCallback {
        private boolean consumed = false;

        private boolean manualFocus;


        public OnAutoFocusListener(boolean manual) {
            manualFocus = manual;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            if (consumed) {
                LOG.warn("== onAutoFocus is already consumed");
                return;
            }

            consumed = true;
            if (AppConfig.isDebug())
                LOG.info(String.format("=== runAutoFocus.onAutoFocus at thread(= %s), success (%s)", Thread.currentThread().getName(), success));

            // A non-manual focus on a camera with continuous focus counts as a success whatever
            // the camera reports; for a manual focus, or without continuous focus, the camera's
            // result is used.
            final boolean finalSuccess = manualFocus || !model.isContinuousFocusSupported() ? success : true;
            runFocusedAction(finalSuccess, manualFocus);
        }

    }

    /**
     * Set after each picture is taken and cleared by release; autoShotMode needs it before it
     * shoots again.
     */
    boolean takenOnce = false;

    /**
     * Returns false only when the model is not ready to shoot. When focus is in progress, the shot
     * is reserved. When the camera is not focused and nothing is reserved, autofocus starts and
     * the shot is reserved, and runFocusedAction takes it later. Otherwise it shoots now. Example:
     * not focused, not focusing, already reserved: it falls through and shoots at once.
     */
    public boolean takePictureWithFocus() {
        LOG.info("=== takePictureWithFocus ===");

        // Re-enables focus UI even if a recent zoom had turned it off.
        setAutoFocusMovingEnabled(true);

        if (!model.isReadyToShot())
            return false;

        if (model.canAutoFocus()) {
            if (!model.focused() && model.getFocusStatus().focusing()) {
                model.setTakePictureReserved(true);
                return true;
            }
            if (!model.focused() && !model.isTakePictureReserved()) {
                runAutoFocus(false, null);
                model.setTakePictureReserved(true);
                return true;
            }
        }

        takePictureOnly();
        return true;
    }

    /**
     * Shoots without focusing; does nothing (apart from hiding popups) until the preview is ready.
     */
    private void takePictureOnly() {
        LOG.debug("=== takePictureOnly ===");

        view.hideAllPopup();

        if (!model.isReadyToPreview())
            return;

        // The reservation is cleared before shooting, so a later focus result does not trigger a
        // second picture.
        model.setTakePictureReserved(false);
        // The orientation is captured at the moment of the shot and passed to the picture
        // callback.
        final int orientationCompensation = orientationHelper.getOrientationCompensation();
        final CameraPictureCallback pictureCB = new CameraPictureCallback(tc, orientationCompensation);
        try {
            // No shutter callback is passed when mute is on or in test mode, so onShutterComplete
            // is not scheduled through this path.
            Camera.ShutterCallback shutter = null;
            if (!pref.isMuteOn()) {
                if (!model.isTestMode()) {
                    shutter = new Camera.ShutterCallback() {
                        @Override
                        public void onShutter() {
                            // The camera's shutter callback is moved onto the main thread before
                            // the picture callback is notified.
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pictureCB.onShutterComplete();
                                }
                            });
                        }
                    };
                }
            }
            model.takePicture(shutter, pictureCB);
            takenOnce = true;
        } catch (Exception e) {
            listener.onException(R.string.failed_to_take_a_photo, e);
        }
    }

    /**
     * Runs the flash animation and clears the focus indicator when the shutter fires.
     */
    public void runOnShutter() {
        shotAnimationHelper.runFlashedAnimation();
        focusCtrl.clear();
    }


    /**
     * Set by the first switchCamera; autoSwitchMode needs it before it schedules further switches.
     */
    boolean switchOnce = false;

    /**
     * Switches between back and front; any current id other than back opens the back camera. The
     * sticker reservation and the countdown are cleared before the reopen.
     */
    public void switchCamera() {
        if (!CameraModel.canSwitchCamera())
            return;

        tc.stickerPopup.ctrl.resetReserveSticker();

        switchOnce = true;
        cancelTimer();
        open(model.getCurCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK, true);
        focusCtrl.clear();
    }

    /**
     * Must run on the UI thread, since it touches the view. It clears model.handler's queue, marks
     * the camera as not opened and shows loading before posting a new OpenCommand.
     */
    public void open(int cameraId, boolean switching) {

        model.handler.removeCallbacksAndMessages(null);
        model.setCameraOpened(false);
        view.startLoadingAnimation();
        view.updateUI(true);

        // While the permission dialog is up, the old blocked command is woken and a new one-count
        // latch is installed, so the new command waits on it.
        if (model.isShowPermissionDialog()) {
            tc.cameraCtrl.permissionLatch.countDown();
            tc.cameraCtrl.permissionLatch = new CountDownLatch(1);
        }
        // Cancelling both pending commands stops a superseded open from reporting and a posted
        // release from closing the camera that is being reopened.
        lastOpenning.cancel();
        lastRelease.cancel();
        lastOpenning = new OpenCommand(tc.takeSurface.surfaceHolder, cameraId, switching);
        model.handler.post(lastOpenning);
    }

    public CameraModel getCameraModel() {
        return model;
    }

    /**
     * Shows the zoom control before applying the zoom step to the model.
     */
    public void setZoom(int zoom) {
        overlayCtrl.showZoomControl();
        model.setZoom(zoom);
    }

    /**
     * Used for zoom keys; the control is shown only for a while.
     */
    void doZoomIn() {
        overlayCtrl.showZoomControlForAWhile();
        model.doZoomIn();
    }

    void doZoomOut() {
        overlayCtrl.showZoomControlForAWhile();
        model.doZoomOut();
    }

    /**
     * Toggles between photo and video after the section-shot alert check; it does nothing while a
     * video recording has started.
     */
    public void switchMode() {
        runActionAfterCheckingAlert(new Runnable() {
            @Override
            public void run() {
                if (tc.vm.getCameraMode().isVideo()) {
                    if (tc.videoModel.isRecordStarted()) {
                        return;
                    }
                }

                // The stat names the mode being switched to, and the current mode's ratio is saved
                // before switching, so each mode keeps its own ratio.
                tc.sendEvent(tc.vm.getCameraMode().isVideo() ? "cameramode" : "videomode");
                tc.tm.curMode.saveRatioToPref();

                final TakeModeModel oldModel;
                final TakeModeModel newModel;
                if (tc.vm.getCameraMode().isVideo()) {
                    oldModel = tc.tm.videoMode;
                    newModel = tc.tm.pictureMode;
                }
                else {
                    oldModel = tc.tm.pictureMode;
                    newModel = tc.tm.videoMode;
                }

                tc.tm.switchCameraMode(tc.vm.getCameraMode().isVideo() ? ViewModel.CameraMode.PICTURE : ViewModel.CameraMode.VIDEO);
                tc.tm.curMode.loadRatioFromPref();
                tc.tm.updateEffSurfaceAspectRatioType();

                // This overload returns true only when it reopened the camera; otherwise the
                // surface transition animation is run instead.
                if (!changeAspectRatio(
                        oldModel.getAspectRatioType(),
                        oldModel.getEffAspectRatioType(),
                        newModel.getAspectRatioType(),
                        newModel.getEffAspectRatioType())) {
                    tc.takeSurface.ctrl.runTransitionAnimation();
                }

                tc.sectionGuide.ctrl.set(tc.tm.getSectionLayoutIndex());

                cancelCameraTimer();
                tc.bus.post(tc.vm.getCameraMode());
            }
        });
    }

    /**
     * Cycles to the next raw aspect ratio, using the raw value rather than the effective one; it
     * is ignored until the camera is ready to shoot.
     */
    public void switchAspectRatio() {
        if (!model.isReadyToShot())
            return;
        final AspectRatioType curAspectRatio = tc.tm.getRawAspectRatioType();// * use raw value
        tc.sendEvent(curAspectRatio.nstat);
        final AspectRatioType newAspectRatio = curAspectRatio.next();
        // False whenever next() returns an ordinal that is not greater than the current one.
        aspectRatioIncreasing = newAspectRatio.ordinal() > curAspectRatio.ordinal();
        runActionAfterCheckingAlert(new Runnable() {
            @Override
            public void run() {
                // When no reopen was needed, only the out-focus UI is refreshed.
                if (!changeAspectRatio(curAspectRatio, newAspectRatio))
                    tc.fx2Ctrl.updateOutFocusUI(true);
            }
        });
    }

    /**
     * Stores the new raw ratio and reopens the camera, returning true, only when the model has a
     * full mode, either raw ratio is full and either effective ratio is full. Example: old raw
     * full, new raw not full, old effective full: the camera is reopened. The same ratio, or a
     * camera not ready, returns false with no change.
     */
    public boolean changeAspectRatio(AspectRatioType oldRawRatio, AspectRatioType newRawRatio) {
        if (oldRawRatio == newRawRatio)
            return false;

        if (!model.isReadyToShot()) {
            return false;
        }

        AspectRatioType oldEffRatio = tc.tm.getEffAspectRatioType();
        AspectRatioType newEffRatio = tc.tm.setAspectRatioType(newRawRatio);

        if (model.hasFull()
                && (oldRawRatio.isFull() || (newRawRatio != null && newRawRatio.isFull()))
                && (newEffRatio.isFull() || oldEffRatio.isFull())) {

            open(model.getCurCameraId(), true);
            focusCtrl.clear();
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * Called by switchMode with the old mode's ratios first and the new mode's second; it stores
     * the third argument as the raw ratio with the second as the effective ratio, and uses the
     * same full-mode test as the two-argument overload to decide on a reopen.
     */
    public boolean changeAspectRatio(AspectRatioType videoRatio, AspectRatioType videoEffRatio, AspectRatioType pictureRatio, AspectRatioType pictureEffRatio) {
        if (videoRatio == pictureRatio && videoEffRatio == pictureEffRatio)
            return false;

        if (!model.isReadyToShot()) {
            return false;
        }

        tc.tm.setAspectRatioType(pictureRatio, videoEffRatio);

        if (model.hasFull()
                && (videoRatio.isFull() || (pictureRatio != null && pictureRatio.isFull()))
                && (videoEffRatio.isFull() || pictureEffRatio.isFull())) {

            open(model.getCurCameraId(), true);
            focusCtrl.clear();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Publishes the effective ratio and refreshes the filter list. A change into or out of full
     * mode hides the UI, marks the model as in a full-screen transition and, 500 ms later, clears
     * the mark and updates the section guide's ratio; other changes just update the UI.
     */
    @Override
    public void onSurfaceAspectRatioChanged(AspectRatioType ratio) {
        final AspectRatioType effRatio = tc.tm.getEffAspectRatioType();
        final boolean fullTransition = effRatio.isFull() || ratio != null && ratio.isFull();

        tc.bus.post(new CaptureRectStatus.Ratio(effRatio));
        tc.liveFilter.adapter.notifyDataSetChanged();
        if (fullTransition) {
            model.setFullScreenTransition(true);
            view.updateUI(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    model.setFullScreenTransition(false);
                    view.updateUI(true);
                    sectionCtrl.setAspectRatio(tc.tm.getRawAspectRatioType().getRatioValue());
                }
            }, DELAY_FOR_FULL_MODE);
        }
        else {
            view.updateUI(true);
        }
    }

    /**
     * For launches that must return the shot, a saved image is returned in the "savedImage" extra
     * and the activity ends. A failed save ends such launches and external capture requests.
     * Otherwise the section guide is reset, and only a successful save is added to the album.
     */
    public void onPictureSavedExternal(boolean succeeded, SavedImageInfo image) {
        if (succeeded) {
            if (cp.getCameraLaunchType().needToTransferCameraShotResult) {
                Intent resultData = new Intent();
                resultData.putExtra("savedImage", image);
                owner.setResult(Activity.RESULT_OK, resultData);
                owner.finish();
                return;
            }
        }
        else {
            if (cp.getCameraLaunchType().needToTransferCameraShotResult || cp.isCaptureRequestedFromExternalApp()) {
                owner.finish();
                return;
            }
        }

        sectionCtrl.resetGuideInfo();

        if (!succeeded)
            return;

        tc.albumCtrl.onPictureAdded(image);
    }

    /**
     * Returns false for unhandled keys so the system still handles them. The camera key is
     * consumed on key down and fires on key up. Focus and space start autofocus only on the first
     * down event, not on auto-repeat. Caps lock and scroll lock act as zoom in and zoom out.
     */
    public boolean processOnKeyDown(int keyCode, KeyEvent event) {

        if (AppConfig.isDebug()) {
            LOG.debug("processOnKeyDown - code : " + keyCode + ", event : " + event);
        }

        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                fireShutter();
                break;
            case KeyEvent.KEYCODE_CAMERA:
                break;
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_FOCUS:
                if (event.getRepeatCount() == 0) {
                    runAutoFocus(false, null);
                }
                break;
            case KeyEvent.KEYCODE_CAPS_LOCK:
            case KeyEvent.KEYCODE_ZOOM_IN:
                tc.sendEvent("keydown");
                doZoomIn();
                break;
            case KeyEvent.KEYCODE_SCROLL_LOCK:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                tc.sendEvent("keydown");
                doZoomOut();
                break;

            default:
                consumed = false;
        }

        return consumed;
    }

    /**
     * Ignored while the section guide or sticker settings are open; photo mode shoots, and video
     * mode toggles recording through volumeEvent.
     */
    private void fireShutter() {
        if (!tc.vm.sectionGuideOpened.getValue() && !tc.vm.stickerSettingOpened) {
            if (!tc.vm.getCameraMode().isVideo()) {
                runShot();
            } else {
                volumeEvent.runRecord();
            }
        }
    }

    /**
     * A volume key going up clears the record trigger, so the next press can toggle recording
     * again; zoom keys going up stop a running zoom.
     */
    public boolean processOnKeyUp(int keyCode, KeyEvent event) {
        if (AppConfig.isDebug()) {
            LOG.debug("processOnKeyUp - code : " + keyCode + ", event : " + event);
        }

        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeEvent.clear();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeEvent.clear();
                break;
            case KeyEvent.KEYCODE_CAMERA:
                fireShutter();
                volumeEvent.clear();
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                model.stopZoom();
                break;
            default:
                consumed = false;
        }

        return consumed;
    }

    /**
     * Builds the shot statistic: the filter is set only when it is not ORIGINAL. The category
     * depends on whether the guide has a single section, and the action depends on whether this is
     * the guide's last shot.
     */
    private void sendNClick() {
        NStatSaveHelper.Builder builder = new NStatSaveHelper.Builder(NStatSaveHelper.Type.PHOTO);
        FilterModel filterModel = tc.statePref.getLiveFilterType();
        if (filterModel != FilterModel.ORIGINAL) {
            builder.setFilter(filterModel.getNStatName());
        }
        builder.setRatio(tc.tm.curMode.getAspectRatioType().nstatShot);
        builder.setIsFaceFront(tc.cm.isFacingFront());
        builder.setStickerId(tc.vm.liveState.stickerId);

        NStatHelper.sendEvent(
                tc.cp.getEditMode(),
                guideInfo.isSingleSection() ? "cmr_tap" : "clg_tap",
                guideInfo.isLastShot() ? "shutterbutton" : "splitshutterbutton",
                builder.build().getGdid());
    }

    /**
     * Ignored in video mode or when the camera is not ready. If a countdown is already running,
     * SEC_OFF is used: for example, a second press at 2 seconds left cancels the countdown and
     * shoots at once.
     */
    public void runShot() {

        if (tc.vm.getCameraMode().isVideo()) {
            return;
        }

        if (!model.isReadyToShot()) {
            return;
        }

        sendNClick();

        tc.bottomMainMenu.runShutterAni();
        tc.topSettingsPopup.ctrl.close();

        final TimerType timerType = tc.statePref.getTimerType();// * check timer

        takePictureWithTimer(getTimerRemainedTime() >= 0 ? TimerType.SEC_OFF : timerType);
    }

    /**
     * Stores and publishes the new orientation, then forwards the raw rotation to the renderer.
     */
    @Override
    public void onOrientationChanged(int rotation) {

        Orientation orientation = Orientation.getOrientation(rotation);
        tc.vm.orientation = orientation;
        tc.bus.post(orientation);

        renderCtrl.onOrientationChanged(rotation);
    }

    FocusCancellingSensor focusCancellingSensor;

    /**
     * Starts orientation tracking and registers the focus-cancelling sensor; onPause undoes both.
     */
    public void onResume() {
        orientationHelper.enable();
        focusCancellingSensor.register();
    }

    /**
     * An unfinished capture has its saving count decremented, the countdown and interval shots are
     * cancelled, and camera state preferences are synced before the sensor is unregistered.
     */
    public void onPause() {

        if (model.isCaptureInProgress()) {
            model.decreaseSavingImage();
        }
        cancelTimer();
        orientationHelper.disable();

        CameraStatePreferenceAsyncImpl.instance().sync();
        focusCancellingSensor.unregister();
    }

    public void setZeroBasedExposure(int ev) {
        overlayCtrl.showExposureControl();
        model.setZeroBasedExposure(ev);
    }

    /**
     * Drops every pending timer tick, automatic switch and focus-UI reset message along with the
     * view.
     */
    @Override
    public void onDestroyView() {
        focusCtrl.release();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        model.onDestroy();
        super.onDestroy();
    }

    /**
     * If the surface becomes ready while the preview is already ready, the camera is reopened on
     * its current id, not as a switch.
     */
    public void setSurfaceReady(boolean ready) {
        model.setSurfaceReady(ready);

        if (ready && model.isReadyToPreview()) {
            LOG.warn("=== preview is already ready but need to reopen camera ===");

            open(model.getCurCameraId(), false);
        }
    }

    /**
     * Any running countdown is cleared first; SEC_OFF or test mode shoots immediately, otherwise
     * the countdown starts.
     */
    private void takePictureWithTimer(TimerType timerType) {
        view.hideAllPopup();

        cancelCameraTimer();

        if (timerType == TimerType.SEC_OFF || model.isTestMode()) {
            takePictureWithFocus();
        } else {
            runTimer(timerType);
        }

    }

    /**
     * Calls handleTimer at once, so the first animation shows immediately; a timer length of zero
     * or less shoots right away.
     */
    private void runTimer(TimerType timerType) {
        setTimerRemainedTime(timerType.second);
        handleTimer();
    }

    /**
     * Stops the text animation, resets the count to INVALID_TIME and drops a pending tick, so the
     * countdown cannot fire afterwards.
     */
    private void cancelCameraTimer() {
        tc.takeSurface.cancelTimerTextAnimation();
        setTimerRemainedTime(INVALID_TIME);
        handler.removeMessages(MSG_TIMER);
    }

    /**
     * Also stops section-guide interval shooting, unlike cancelCameraTimer.
     */
    public void cancelTimer() {
        cancelCameraTimer();
        sectionCtrl.clearIntervalShotAndUpdate();
    }

    /**
     * Focus UI is hidden in sticker mode and for 500 ms after each zoom change.
     */
    boolean ableToShowFocusUI() {

        if (tc.vm.isStickerMode())
            return false;

        return autoFocusMovingEnabled;
    }

    /**
     * In video mode, only manual focus shows the autofocus UI.
     */
    boolean ableToShowAutoFocusUI(boolean manual) {
        return manual || (tc.vm.getCameraMode() != ViewModel.CameraMode.VIDEO); // * not video
    }

    /**
     * Continuous-focus movement: a start shows the focus indicator without a point; a stop is
     * handled as a successful, non-manual focus, which can also take a reserved picture.
     */
    @Override
    public void onAutoFocusMoving(boolean start) {

        if (AppConfig.isDebug())
            LOG.info(String.format("=== onAutoFocusMoving (moving = %s, ableToShowFocusUI = %s, thread = %s)", start, ableToShowFocusUI(), Thread.currentThread().getName()));

        if (!model.canAutoFocus())
            return;


        if (start) {
            focusCtrl.autoFocus(null, false);
            return;
        }

        runFocusedAction(true, false);
    }

    /**
     * Shared end of every focus path: it shows the result when allowed, then marks the model
     * FOCUSED. A reserved shot is taken now and the focus-cancelling sensor is skipped; otherwise
     * the sensor is run, and its onFocusCanceled callback later clears focus.
     */
    private void runFocusedAction(boolean success, boolean manual) {


        if (model.canAutoFocus()) {

            if (ableToShowFocusUI())
                if (ableToShowAutoFocusUI(manual))
                    focusCtrl.onAutoFocus(success, manual);
        }

        model.setFocusStatus(CameraModel.FocusStatus.FOCUSED);

        if (model.isTakePictureReserved()) {
            takePictureOnly();
            return;
        }

        focusCancellingSensor.run();
    }

    boolean autoFocusMovingEnabled = true;

    FocusDraggingChecker focusDraggingChecker = new FocusDraggingChecker(this);

    /**
     * Hides focus UI and restarts the 500 ms re-enable timer; the earlier message is removed
     * first, so rapid zoom changes keep it hidden until 500 ms after the last one.
     */
    @Override
    public void onZoomChanged(int zoom, int maxZoom) {
        setAutoFocusMovingEnabled(false);
        focusCtrl.clear();

        handler.removeMessages(MSG_RESET_AUTO_FOCUS_MOVING_ENABLED);
        handler.sendEmptyMessageDelayed(MSG_RESET_AUTO_FOCUS_MOVING_ENABLED, DELAY_FOR_FULL_MODE);
    }

    private void setAutoFocusMovingEnabled(boolean ableToShow) {
        autoFocusMovingEnabled = ableToShow;
    }

    /**
     * Marks the camera as unfocused so the next shot focuses first, then refreshes focus.
     */
    @Override
    public void onFocusCanceled() {

        model.setFocused(false);
        refreshFocus();
    }

    /**
     * Skipped when the preview is not ready or a shot is reserved, so a pending shot keeps its
     * focus. With continuous focus, the model refresh is enough; otherwise autofocus runs at the
     * out-focus center once that view has been set up.
     */
    public void refreshFocus() {

        if (!model.isReadyToPreview() || model.isTakePictureReserved()) {
            LOG.warn("ignore onFocusCacneled since take reserved!!");
            return;
        }

        LOG.info("==== refreshFocus ====");

        focusCtrl.clear();
        model.refreshFocus();

        if (model.isContinuousFocusSupported()) {
            return;
        }

        if (!fx2Ctrl.isOutFocusViewInited())
            return;

        runAutoFocus(false, fx2Ctrl.getGlobalFocusCenter());
    }

    @Override
    public FocusCtrl getFocusCtrl() {
        return focusCtrl;
    }

    /**
     * Marks touching on the model and renderer and moves the focus center to the raw touch point
     * before the dragging checker starts.
     */
    @Override
    public void onBeginFocusScrolling(MotionEvent e) {
        model.setTouching(true);

        focusCtrl.clear();
        PointF pt = GraphicUtils.eventToRawPointF(e);
        focusCtrl.setGlobalFocusCenter(pt);

        focusDraggingChecker.handleOnBeginScrolling();

        fx2Ctrl.setTouching(true);
    }

    @Override
    public void onFocusScrolling(MotionEvent e) {
        // Follows the finger with the focus center while dragging.
        focusCtrl.setGlobalFocusCenter(GraphicUtils.eventToRawPointF(e));
    }

    @Override
    public PointF getFocusCenter() {
        return focusCtrl.getGlobalFocusCenter();
    }

    /**
     * Clears touching, lets the dragging checker finish, then redraws the focus UI.
     */
    @Override
    public void onEndFocusScrolling() {

        model.setTouching(false);
        fx2Ctrl.setTouching(false);

        focusDraggingChecker.handleOnEndScrolling();

        focusCtrl.invalidate();
    }

    /**
     * A focus point reached by dragging counts as non-manual, a tap as manual.
     */
    @Override
    public void onFocusCenterChanged(boolean isFocusDragging) {
        runAutoFocus(!isFocusDragging, focusCtrl.getGlobalFocusCenter());
    }

    /**
     * Once ready, auto blur is turned off when face detection is unsupported, an automatic switch
     * is scheduled in autoSwitchMode, and focus is refreshed when continuous focus is unsupported.
     * The focus UI is redrawn on every event.
     */
    @Subscribe
    public void onReadyToPreview(CameraModelIntf.ReadyToPreviewStatus status) {

        if (model.isReadyToPreview()) {
            if (!model.faceDetectionSupported.getValue() && tc.fx2Param.op.getBlurType().isAuto()) {
                tc.fx2Param.op.setBlurType(BlurType.OFF);
            }

            if (autoSwitchMode) {
                if (switchOnce) {
                    handler.sendEmptyMessageDelayed(MSG_AUTO_SWITCH, 2000);
                }
            }
            if (!model.isContinuousFocusSupported()) {
                refreshFocus();
            }
        }
        focusCtrl.invalidate();
    }

    /**
     * Updates button enablement; in autoShotMode, after a first shot, the next shot is posted to
     * the handler rather than run inside the event.
     */
    @Subscribe
    public void onReadyToShot(CameraModelIntf.ReadyToShotStatus status) {
        view.updateBtnEnabled();
        if (autoShotMode && takenOnce) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runShot();
                }
            });
        }
    }

    /**
     * While a section shot is in progress, the countdown is cancelled and the action runs only if
     * the positive button is chosen; otherwise it runs at once.
     */
    public void runActionAfterCheckingAlert(final Runnable action) {
        if (tc.sectionGuide.ctrl.isShotInProgress()) {
            cancelTimer();
            CustomAlertDialog.show(owner, R.string.alert_section_shot_in_progress,
                    R.string.alert_cancel_message_positive, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                return;
                            }
                            action.run();
                        }
                    }, null);
        } else {
            action.run();
        }
    }

    public void updateUi(boolean animation, boolean cardAvailable) {
        view.updateUI(animation, cardAvailable);
    }

    /**
     * Holds a trigger so a held volume key, which repeats key-down events, toggles recording only
     * once until key up clears it.
     */
    private class VolumeEvent {
        private boolean trigger;

        void clear() {
            trigger = false;
        }

        /**
         * Does nothing outside video mode, while the trigger is set, while the record button is
         * disabled or while a save is requested.
         */
        private void runRecord() {

            if (!tc.vm.getCameraMode().isVideo())
                return;

            if (trigger)
                return;

            if (!tc.bottomMainMenu.recordBtn.isEnabled()) {
                return;
            }
            if (tc.videoModel.isSaveRequest()) {
                return;
            }
            trigger = true;
            RepeatedTapPreventor.apply(new Action0() {
                @Override
                public void call() {
                    tc.videoCtrl.toggleRecord();
                }
            });
        }

    }
}
