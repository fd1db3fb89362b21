/*
 * Drives the legacy android.hardware.Camera for the shooting screen. It opens a device, builds its
 * parameters (picture and preview size, frame-rate range, zoom, exposure, focus), starts and stops
 * the preview, takes pictures and releases the device. The device handle, the `sync` lock and the
 * status subject are static and shared by every instance. Device calls run under `sync`. Focus
 * changes, parameter commits and focus timeouts are queued to a private "CameraThread" handler,
 * whose dispatch also holds `sync`. Readiness lives in Rx subjects that are turned into Otto bus
 * events. Callers must set the TakeCtrl and render controller before `open`, signal surface
 * readiness while `open` waits, and call `onDestroy` before `releaseThreadSafely`.
 */
package com.welsatra.camera.open.shooting.model;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.welsatra.camera.open.activity.CameraActivity;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.helper.CameraDisplayOrientationHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.preference.AppPreference;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.controller.CameraPictureCallback;
import com.welsatra.camera.open.shooting.controller.CaptureRectStatus;
import com.welsatra.camera.open.shooting.controller.LayoutComposer;
import com.welsatra.camera.open.shooting.controller.SaveRequest;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.controller.TopSettingsPopup;
import com.welsatra.camera.open.shooting.controller.ViewModel;
import com.welsatra.camera.open.shooting.exception.CameraException;
import com.welsatra.camera.open.shooting.helper.CancelableRunnable;
import com.welsatra.camera.open.shooting.helper.DeviceDependentHelper;
import com.welsatra.camera.open.shooting.live.controller.LiveFilterPersistency;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Param;
import com.welsatra.camera.open.shooting.model.attribute.ZoomParamChangable;
import com.welsatra.camera.open.shooting.record.model.Const;
import com.welsatra.camera.open.shooting.strategy.CameraSDKDependentStrategy;
import com.welsatra.camera.open.shooting.strategy.CameraSDKStrategyFactory;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.exception.CancelledException;
import com.linecorp.b612.android.utils.DeviceLevel;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder;
import com.navercorp.nelo2.android.NeloLog;
import com.nhn.android.common.image.filter.CameraRenderCtrl;
import com.nhn.android.common.image.filter.LiveFilterViewModel;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.subjects.BehaviorSubject;

/**
 * Callers read the cached Camera.Parameters, change it, and hand it back through setParameters,
 * which commits it later on the camera thread. The zoom interface is served by the SDK strategy
 * together with the cached zoom capability flags.
 */
public class CameraModel implements CameraModelIntf , ZoomParamChangable{
    private static final LogObject LOG = new LogObject("CameraCtrl");

    /**
     * Static, so every CameraModel instance reads and writes the same status; it starts at
     * NOT_OPENED, and setCameraStatus pushes each new value here.
     */
    static BehaviorSubject<CameraStatus> gCameraStatus = BehaviorSubject.create(CameraStatus.NOT_OPENED);
    /**
     * Repeated values are filtered, so subscribers see only real transitions, for example
     * PREVIEW_READY to TAKING, and never PREVIEW_READY twice in a row.
     */
    static Observable<CameraStatus> gStatus = gCameraStatus.distinctUntilChanged();
    /**
     * True only while the status is PREVIEW_READY; the second distinctUntilChanged means
     * subscribers hear only the flips between true and false.
     */
    public static Observable<Boolean> readyToPreview = gStatus.map(new Func1<CameraStatus, Boolean>() {
        @Override
        public Boolean call(CameraStatus s) {
            return s.isReadyToPreview();
        }
    }).distinctUntilChanged();

    /**
     * Milliseconds before MSG_FOCUS_TIMEOUT fires; setFocusStatus arms it whenever the status
     * enters FOCUSING or MOVING.
     */
    static final int FOCUS_TIMEOUT = 5000;
    /**
     * Number of frames updateLiveStatus must count before the live latch opens; open copies one of
     * these into liveFilterReadyCount.
     */
    static final int NORMAL_READY = 1;
    /**
     * A quick open (camera switch) waits for two frames below Android M and for one frame from M
     * on, the same as a normal open.
     */
    static final int SWITCHING_READY = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 2 : NORMAL_READY;
    /**
     * Milliseconds startPreview waits for live frames; on timeout it only logs and carries on.
     */
    static final int TIME_OUT_FOR_LIVE_READY = 2000;
    /**
     * Milliseconds openThreadSafely waits for the surface latch before it fails the open with a
     * CameraException.
     */
    static final int TIME_OUT_FOR_SURFACE_READY = 10000;

    /**
     * Upper bounds on savingImageCount that getMaxSavingImage chooses between; isReadyToShot turns
     * false once the count reaches the bound.
     */
    static final int MAX_SAVING_IMAGE = 2;
    static final int MAX_SAVING_IMAGE_ON_PREVIEW = 5;
    /**
     * Delay after a touch autofocus result before continuous focus is restored through
     * MSG_PREPARE_CONTINUOUS_FOCUS.
     */
    private static final int RESET_TOUCH_FOCUS_DELAY = 5000;

    /**
     * Lock held around every device call and around the whole camera-thread dispatch; being
     * static, it pairs with the static camera field.
     */
    public static final Object sync = new Object();
    /**
     * Null whenever no device is held; releaseInternal always sets it back to null, even when
     * releasing throws.
     */
    public static volatile Camera camera;

    /**
     * -1 means the count has not been looked up yet, so canSwitchCamera reports false until
     * updateNumberOfCameras runs.
     */
    private static volatile int numberOfCameras = -1;

    /**
     * Bound to handlerThread's looper in the constructor; every MSG_* code is processed here, one
     * at a time.
     */
    public CameraHandler handler;
    /**
     * Becomes true at the end of a successful open and false after a release that found a device;
     * it feeds the ready-to-shot combination.
     */
    public BehaviorSubject<Boolean> isCameraOpened = BehaviorSubject.create(Boolean.FALSE);
    /**
     * Read once at construction from the saved state; isContinuousFocusSupported consults its blur
     * type.
     */
    public LiveFx2Param fx2Param = CameraStatePreferenceAsyncImpl.instance().getLiveFx2Param();
    boolean isFacingFront = false;
    public int cameraOrientation = 0;
    /**
     * Both rotation values are overwritten by computeCameraRotation on each open; these are only
     * the starting values.
     */
    public int cameraRotation = 270; // compensated cameraRotation 90
    public int compensatedCameraRotation = 90;
    /**
     * Starts true and is re-evaluated from the device's face limit in updateCapabilities;
     * updateFaceDetection skips the hardware listener when it is false.
     */
    public BehaviorSubject<Boolean> faceDetectionSupported = BehaviorSubject.create(true);
    /**
     * Created in the constructor from this model and sync; zoom, flash and exposure changes go
     * through it.
     */
    CameraSDKDependentStrategy sdkStrategy;
    /**
     * Ticked when savingImageCount becomes positive and tocked when it drops back to zero,
     * measuring how long saves stay pending.
     */
    HandyProfiler profiler = new HandyProfiler(SaveRequest.LOG);

    /**
     * Message codes for CameraHandler; a code is skipped entirely while the status is TAKING.
     */
    static final int MSG_PREPARE_CONTINUOUS_FOCUS = 1;
    static final int MSG_CANCEL_AUTO_FOCUS = 2;
    static final int MSG_AUTO_FOCUS = 3;
    static final int MSG_SET_PARAM = 4;
    static final int MSG_FOCUS_TIMEOUT = 5;
    /**
     * In debug builds the frame counter is sampled and reset every 15 frames to estimate
     * frameRate.
     */
    static final int frameCheckCount = 15;
    /**
     * Half the side of the default focus rectangle in Camera.Area coordinates, which span -1000 to
     * 1000, giving a centred 400 by 400 square.
     */
    static final int DEFAULT_AREA = 200;
    /**
     * Zoom ratios from Camera.Parameters are in hundredths, so 100 means 1.0x; it is returned
     * whenever zoom is unavailable.
     */
    static final int DEFAULT_ZOOM_RATIO = 100;
    /**
     * Passed to RatioScreenUtil when picking the preview size in buildParams.
     */
    public static final int TARGET_PREVIEW_WIDTH = 1440;

    private final CameraPreferenceAsyncImpl pref = CameraPreferenceAsyncImpl.instance();
    private CameraStatePreferenceAsyncImpl statePref = CameraStatePreferenceAsyncImpl.instance();
    private final Bus bus;
    /**
     * Set when a new picture size has been placed into the cached parameters but not yet
     * committed; commitParameters clears it after a successful set, and takePicture commits inline
     * while it is still set.
     */
    private volatile boolean pictureSizeUpdated;
    private volatile boolean isExposureSupported;
    /**
     * The one Parameters object shared by all readers and writers; it is mutated in place and
     * re-read from the device when a commit fails.
     */
    private volatile Camera.Parameters cachedParams;
    /**
     * Latest object given to setParameters; because duplicate MSG_SET_PARAM messages are dropped,
     * only the most recent one is committed.
     */
    private Camera.Parameters paramsForSet;
    /**
     * While true, isContinuousFocusSupported reports false, so continuous focus is not restored
     * during a touch.
     */
    private boolean touching;
    private boolean captureInProgress;
    private boolean testMode;
    private boolean hasCameraPermission;
    private boolean isShowPermissionDialog;
    private boolean canDisableShutterSound;
    boolean focused = false;
    private boolean hasFull;
    private boolean autoFocusMoveCallbackEnabled;
    private volatile boolean isZoomSupported;
    private volatile boolean destroyed;
    /**
     * Picture size chosen for the current aspect mode; null until the first buildParams, which
     * getDebugString allows for.
     */
    private PictureSizeWithSample sizeWithSample;
    private TakeCtrl tc;
    private LayoutComposer composer;
    /**
     * The next three subjects, with readyToPreview and isCameraOpened, drive the ready-to-shot
     * event in initRx.
     */
    private BehaviorSubject<Boolean> takePictureReserved = BehaviorSubject.create(false);
    private BehaviorSubject<Integer> savingImageCount = BehaviorSubject.create(0);
    private BehaviorSubject<Boolean> fullScreenTransition = BehaviorSubject.create(Boolean.FALSE);
    private final String KEY_PERMISSION_DIALOG = "cm.isShowPermissionDialog";

    /**
     * Placeholder until buildParams picks a supported preview size; the render controller and
     * allocateBuffer both use the chosen value.
     */
    private PictureSize previewSize = new PictureSize(1280, 960);

    /**
     * Must run before open, getDebugString and most focus and flash methods, all of which
     * dereference tc or composer.
     */
    public void setTakeCtrl(TakeCtrl tc) {
        this.tc = tc;
        this.composer = tc.composer;
    }

    public LayoutComposer getLayoutComposer() {
        return composer;
    }

    /**
     * Focus state machine. setFocusStatus is the only writer; it keeps the focused flag and the
     * focus timeout in step with the state.
     */
    public enum FocusStatus {
        NOT_FOCUSED,
        CF_IN_PROGRESS,
        FOCUS_CANCELED,
        FOCUSING,
        MOVING,
        FOCUSED,
        ;

        /**
         * True when there is nothing to cancel (NOT_FOCUSED) or continuous focus is running
         * (CF_IN_PROGRESS); cancelAutoFocusSafely then leaves the camera alone.
         */
        public boolean unableToCancelAutoFocus() {
            return equals(NOT_FOCUSED) || equals(CF_IN_PROGRESS);
        }

        /**
         * The two states that arm MSG_FOCUS_TIMEOUT in setFocusStatus.
         */
        public boolean focusing() {
            return equals(FOCUSING) || equals(MOVING);
        }
    }

    private final Activity owner;
    private CameraParam cameraParam;
    private Orientation orientation = Orientation.PORTRAIT_0;

    /**
     * Builds the multi-line diagnostics text; it needs tc set, because it reads face detection,
     * orientation, layout and video state. Frame rate shows "NA" until a debug sample exists.
     */
    public String getDebugString() {
        String frameRateText = frameRate > 0 ? String.format("%.0f", frameRate) : "NA";

        String focusArea = "NA";

        if (focusAreaSupported) {
            // Any exception here, including one from a null cachedParams, is logged and leaves the
            // focus-area text as "NA".
            try {
                if (cachedParams.getFocusAreas() != null) {
                    focusArea = "area";
                }


            } catch (Exception e) {
                LOG.warn(e);
            }
        }

        final FilterModel liveFilterType = statePref.getLiveFilterType();

        int filterIndex = liveFilterType.ordinal();
        DeviceLevel deviceLevel = AppPreferenceAsyncImpl.instance().getDeviceLevel();
        String debugInfo = String.format("Device Level : %s\nFilter Index: %d\nFilter Weight: %.2f\nFilter %%: %.2f%%\nFilter Random : %d\n" +
                "Status : %s\nPreview Size : %s (%s)\nPicture Size : %s (%s)\n16:9 Preview Supported: %s\nFrame Rate : %s(%d~%d)\nFocus Mode : %s(%s)\nFocus Status : %s\nFocused : %s\nFace : %s, %s, %s, %s\nFx2 Status : %s\n" +
                "Camera rotation: %s, %d, %d\ncanDisableShutterSound : %s\n" +
                "Menu Layout Type : %s\nBUILD.CPU_ABI : %s\n",
                deviceLevel,
                filterIndex,
                liveFilterType.getDefaultRandomWeight(),
                statePref.getFilterRandomModel().getFilterWeight(filterIndex),
                liveFilterType.getCurRandomParam(),
                getCameraStatus(),
                previewSize,
                previewSize.getDebugRatio(),
                sizeWithSample,
                sizeWithSample == null ? "" : sizeWithSample.getDebugRatio(),
                String.valueOf(hasFull),
                frameRateText,
                minFrameRate,
                maxFrameRate,
                cachedParams == null ? null: cachedParams.getFocusMode(),
                focusArea,
                getFocusStatus(),
                focused(),
                FaceDetectorHolder.INSTANCE.status,
                faceDetectionSupported.getValue(),
                tc.faceDetection.ctrl.faceDetectedByHw.getValue() ? "HW" : "SW",
                tc.faceDetection.ctrl.needToDetectFace() ? "Detecting" : "Idle",
                fx2Param.toString(),
                isFacingFront,
                compensatedCameraRotation,
                tc.vm.orientation.degree,
                canDisableShutterSound,
                tc.composer.menuLayoutType,
                Build.CPU_ABI);

        // Video details are appended after the formatted block; size, time and clip count appear
        // only once recording has started.
        debugInfo += "Video Status: "+tc.videoModel.getRecordStatus();
        if (tc.videoModel.isRecordStarted()) {
            if (tc.videoModel.getVideoSize() != null) {
                debugInfo += "\nRecording Size: "+tc.videoModel.getVideoSize().width+", "+tc.videoModel.getVideoSize().height;
            }
            debugInfo += "\nTime : "+tc.videoModel.getVideoTime();
            debugInfo += "\nClip Count : "+tc.videoModel.getClipList().size();
        }

        return debugInfo;
    }

    private float frameRate;

    /**
     * Zeroes the frame counters and re-arms the live latch, so the next waitUntilLiveReady blocks
     * until frames arrive again.
     */
    public void resetLiveStatus() {
        frameRate = 0;
        frameCountTotal = 0;
        setLiveReady(false);
    }

    private long prevTime = 0;

    /**
     * Each call counts one frame; reaching liveFilterReadyCount (1 or 2) opens the live latch.
     * Later calls with the latch already open return early inside setLiveReady.
     */
    public void updateLiveStatus() {
        frameCountTotal++;

        if (frameCountTotal == liveFilterReadyCount) {
            setLiveReady(true);
        }

        // Debug-only sampling: the counter resets every 15 frames, so it can pass
        // liveFilterReadyCount again, which setLiveReady ignores.
        if (AppConfig.isDebug() && frameCountTotal == frameCheckCount) {
            long curTime = System.currentTimeMillis();

            if (prevTime != 0) {
                // 15 frames times 1000 ms divided by the elapsed ms gives frames per second; for
                // example, 15 frames over 500 ms gives 30.
                frameRate = 15000L / (curTime - prevTime);
            }

            prevTime = curTime;
            frameCountTotal = 0;
        }
    }

    public PictureSizeWithSample getCurrentPictureSizeWithSample() {
        return sizeWithSample;
    }

    public boolean focused() {
        // Test mode always reports focus, so shooting is never held back waiting for a focus
        // result.
        if (isTestMode()) {
            return true;
        }

        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setCaptureInProgress(boolean inProgress) {
        // Posts ACTION_IN_PROGRESS only on an actual change, so repeated calls with the same value
        // stay silent.
        if (captureInProgress == inProgress) {
            return;
        }

        captureInProgress = inProgress;
        getBus().post(ActionInProgressStatus.ACTION_IN_PROGRESS);
    }

    public boolean isCaptureInProgress() {
        return captureInProgress;
    }

    public void setTestMode(boolean enable) {
        testMode = enable;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean canDisableShutterSound() {
        return canDisableShutterSound;
    }


    /**
     * True for a one-to-one effective ratio, or when the global surface rect is wider than the
     * screen. For example, a 1080-wide screen with a 1440-wide surface counts as cropped.
     */
    public boolean isSurfaceCropped() {
        if (tc.tm.getEffAspectRatioType().isOneToOne()) {
            return true;
        }
        return !(composer.screenWidth >= tc.composer.getGlobalSurfaceRect().width());
    }

    /**
     * Pairs the wrapped callback with the touch rectangle. A null rect is replaced by the default
     * centred area in autoFocusSafely, and handleFocusTimeOut reaches the inner callback through
     * here.
     */
    public static class AutoFocusParam {
        public AutoFocusCallbackWrapper callback;
        public Rect rect;

        public AutoFocusParam(AutoFocusCallbackWrapper callback, Rect rect) {
            this.callback = callback;
            this.rect = rect;
        }

    }

    /**
     * Relays a device autofocus result to the UI thread. When continuous focus is allowed, it
     * schedules the return to continuous focus after RESET_TOUCH_FOCUS_DELAY.
     */
    class AutoFocusCallbackWrapper implements Camera.AutoFocusCallback {

        final Camera.AutoFocusCallback cb;

        public AutoFocusCallbackWrapper(Camera.AutoFocusCallback cb) {
            this.cb = cb;
        }


        @Override
        public void onAutoFocus(final boolean success, final Camera camera) {
            LOG.info("=== AutoFocusCallbackWrapper.onAutoFocus : "+success+", thread : "+Thread.currentThread().getName());

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onAutoFocus(success, camera);
                }
            });

            // 포커스 딜레이
            if (!isContinuousFocusSupported()) {
                return;
            }

            // Removing first keeps a single pending restore, so each new result pushes the restore
            // a full five seconds later.
            handler.removeMessages(MSG_PREPARE_CONTINUOUS_FOCUS);
            handler.sendEmptyMessageDelayed(MSG_PREPARE_CONTINUOUS_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * Every Rx subscription made in initRx, unsubscribed together in onDestroy.
     */
    private List<Subscription> subscriptions = new LinkedList<>();
    /**
     * Started in the constructor and quit only by releaseThreadSafely after onDestroy.
     */
    private HandlerThread handlerThread = new HandlerThread("CameraThread");
    /**
     * Callbacks and listener notifications are posted here so they run on the main thread;
     * releaseInternal clears its queue.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the camera thread; the private constructor means only this model creates it.
     */
    public class CameraHandler extends Handler {

        private CameraHandler(Looper looper) {
            super(looper);
        }

        /**
         * The whole dispatch runs under sync, and nothing runs while TAKING. Exceptions are logged
         * and never reach the looper, so one failed commit does not stop the thread.
         */
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            HandyProfiler profiler = new HandyProfiler(LOG);

            try {
                synchronized (sync) {
                    if (!getCameraStatus().isSafeToChange()) {
                        LOG.warn("not safe to change == " + what);
                        return;
                    }

                    // drop pending duplicates of this message
                    removeMessages(what);

                    // Since the pending duplicates were just removed, a burst of setParameters
                    // calls collapses into one commit of the latest paramsForSet.
                    switch (what) {
                        case MSG_PREPARE_CONTINUOUS_FOCUS:
                            prepareContinuousFocusSafely();
                            break;

                        case MSG_AUTO_FOCUS:
                            autoFocusSafely();
                            break;

                        case MSG_SET_PARAM:
                            setParameterSafely();
                            break;

                        case MSG_CANCEL_AUTO_FOCUS:
                            cancelAutoFocusSafely();
                            break;

                        case MSG_FOCUS_TIMEOUT:
                            handleFocusTimeOut();
                            break;
                    }
                }
            } catch (Exception e) {
                LOG.warn("handleMessage", e);
            } finally {
                profiler.tockWithDebug("handleMessage " + what);
            }
        }
    }

    /**
     * Written only through setFocusStatus, which is called from both the camera thread and callers
     * holding sync.
     */
    private FocusStatus focusStatus = FocusStatus.NOT_FOCUSED;
    /**
     * Indexed by zoom level; it stays empty until initZoomRatios runs on a zoom-capable device.
     */
    private List<Integer> zoomRatios = new ArrayList<Integer>();

    public CameraModel(Activity context, CameraParam ap, Bus bus) {
        owner = context;
        cameraParam = ap;
        sdkStrategy = CameraSDKStrategyFactory.getCameraSDKStrategy(this, sync);

        handlerThread.start();
        handler = new CameraHandler(handlerThread.getLooper());

        this.bus = bus;
        this.bus.register(this);
        BusHolder.gBus.register(this);
        initRx();
    }

    /**
     * RX
     */

    private void initRx() {


        // Keeps the previous status in the anonymous class's own field; the first call arrives
        // with oldStatus null because the subject delivers its current value on subscribe.
        subscriptions.add(gStatus.subscribe(new Action1<CameraStatus>() {

            CameraStatus oldStatus;

            @Override
            public void call(CameraStatus newStatus) {
                if (CameraStatus.OPENED_BUT_PREVIEW_NOT_READY.equals(oldStatus) && newStatus.isReadyToPreview()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tc == null) return;
                        }
                    });
                }

                LOG.info(String.format("* setCameraState (%s -> %s) at thread (%s)", oldStatus, newStatus, Thread.currentThread().getName()));
                oldStatus = newStatus;

            }
        }));


        // Posts the same event for both true and false, including the initial value, so listeners
        // must query isReadyToPreview themselves.
        subscriptions.add(readyToPreview.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean event) {
                getBus().post(ReadyToPreviewStatus.READY_TO_PREVIEW);
            }
        }));


        // The five emitted values are ignored; isReadyToShot is re-read instead, which also takes
        // in getMaxSavingImage. The event is posted only when the combined answer flips.
        subscriptions.add(Observable.combineLatest(readyToPreview, takePictureReserved, savingImageCount, isCameraOpened, fullScreenTransition, new Func5<Boolean, Boolean, Integer, Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean readyToPreview, Boolean takePictureReserved, Integer savingImageCount, Boolean cameraOpened, Boolean fullScreenTransition) {
                return isReadyToShot();
            }
        }).distinctUntilChanged().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean event) {
                getBus().post(ReadyToShotStatus.READY_TO_SHOT);
            }
        }));

        // COUNT is posted for every new count, while SAVING is posted only when the count moves
        // between zero and positive.
        subscriptions.add(savingImageCount.map(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer event) {
                getBus().post(SavingCount.COUNT);
                return isSavingInProgress();
            }
        }).distinctUntilChanged().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean event) {
                getBus().post(SavingStatus.SAVING);
            }
        }));
    }

    /**
     * Reads the static subject, so the answer is shared by all instances.
     */
    public CameraStatus getCameraStatus() {
        return gCameraStatus.getValue();
    }

    public void setCameraStatus(CameraStatus status) {
        gCameraStatus.onNext(status);
    }

    /**
     * If a device is still held, it is released first, which also marks the model closed. Open,
     * focus reset, mode save and preview start then run under sync, with cancellation checks
     * between stages. A quickOpen waits for SWITCHING_READY frames and otherwise for NORMAL_READY
     * frames.
     */
    public void open(SurfaceHolder holder, int cameraId, boolean quickOpen, CancelableRunnable cb) throws IOException {

        synchronized (sync) {
            if (camera != null) {
                LOG.warn("camera is already opened");
                release(cb);
            }

            openThreadSafely(holder, cameraId, cb);
            setFocusStatus(FocusStatus.NOT_FOCUSED);

            tc.tm.curMode.saveAllToPref(getCurCameraId());
            cb.checkCancelled();

            liveFilterReadyCount = quickOpen ? SWITCHING_READY : NORMAL_READY;
            startPreview(true, cb);
            cb.checkCancelled();
        }

        // Reached only when every stage above completed without throwing, so isCameraOpened never
        // turns true for a failed or cancelled open.
        setCameraOpened(true);
    }

    public int getDisplayOrientation() {
        return CameraDisplayOrientationHelper.getDisplayOrientation(owner, getCurCameraId(), camera);
    }

    /**
     * A result of 0 is not pushed to the device, which leaves the device's current display
     * orientation in place.
     */
    private void updateDisplayOrientation() {
        int orientation = getDisplayOrientation();
        if (orientation == 0) {
            return;
        }
        camera.setDisplayOrientation(orientation);
    }

    /**
     * Order matters. The device is opened, and its info sets facing and rotation. Parameters are
     * built, cached and committed, then re-read, followed by the buffer and the orientation. The
     * open then waits up to 10 s for the surface before the renderer opens with the chosen preview
     * size. On any failure the device is released: cancellation is rethrown as is, and other
     * errors are wrapped in IOException.
     */
    private void openThreadSafely(SurfaceHolder h, int cameraId, CancelableRunnable cb) throws IOException {

        synchronized (sync) {
            // A device is already held, so nothing is reopened and the caller continues with the
            // existing one.
            if (camera != null) {
                return;
            }

            HandyProfiler profiler = new HandyProfiler(LOG);

            try {

                curCameraId = openSafely(cameraId);
                updateCamaraInfo();

                Camera.Parameters params = buildParams();
                // This first pass computes zoom, exposure and capabilities on the built parameters
                // and writes the saved zoom and exposure into them, so they reach the device with
                // setParameters.
                updateCameraParams(params);

                camera.setParameters(params);
                // Re-reading from the device makes the cache hold the values the driver actually
                // accepted.
                updateCameraParams(camera.getParameters());
                allocateBuffer();
                updateDisplayOrientation();

                LiveFilterPersistency.INSTANCE.load();

                waitUntilSurfaceReady(cb);

                renderCtrl.open(new LiveFilterViewModel.OpenParam(camera, isFacingFront, previewSize, h));

                updateNumberOfCameras();

                setCameraStatus(CameraStatus.OPENED_BUT_PREVIEW_NOT_READY);
                tc.stickerPopup.ctrl.applySticker();

            } catch (CancelledException e) {
                releaseInternal();
                throw e;

            } catch (Exception e) {
                releaseInternal();
                LOG.warn(e);
                throw new IOException(e);

            } finally {

                if (AppConfig.isDebug()) {
                    profiler.tockWithInfo("=== openThreadSafely " + cameraId);
                }
            }
        }
    }

    private void allocateBuffer() {
        // Y plane plus two chroma planes, strides aligned to 16
        int yStride = (int) Math.ceil(previewSize.width / 16.0) * 16;
        int uvStride = (int) Math.ceil((yStride / 2) / 16.0) * 16;
        int height = previewSize.height;
        // Example for the default 1280x960 preview: yStride 1280, uvStride 640, length 1280*960 +
        // 640*960/2*2 = 1228800 + 614400 = 1843200 bytes. A single buffer is registered with the
        // camera.
        int bufferLength = yStride * height + uvStride * height / 2 * 2;

        previewBuffer = new byte[bufferLength];

        camera.addCallbackBuffer(previewBuffer);

    }

    /**
     * Feeds the ready-to-shot combination; while it is true, isReadyToShot is false.
     */
    public void setTakePictureReserved(boolean reserved) {
        LOG.debug("reserveTakePicture " + reserved);
        takePictureReserved.onNext(reserved);
    }

    public boolean isTakePictureReserved() {
        return takePictureReserved.getValue();
    }

    /**
     * A null list from the driver becomes an empty list; when zoom is unsupported, the previous
     * list is kept.
     */
    private void initZoomRatios() {
        if (isZoomSupported()) {
            zoomRatios = getCachedParams().getZoomRatios();
            LOG.debug("zoomRatios : " + zoomRatios);

            if (zoomRatios == null) {
                zoomRatios = new ArrayList<Integer>();
            }
        }
    }

    public PictureSize getPreviewSize() {
        return previewSize;
    }

    /**
     * Sorts largest area first, for example 4000x3000 before 1920x1080; the subtraction relies on
     * areas staying within int range.
     */
    private final Comparator<Camera.Size> cameraSizeComparator = new Comparator<Camera.Size>() {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int area1 = lhs.width * lhs.height;
            int area2 = rhs.width * rhs.height;

            return area2 - area1;
        }
    };

    /**
     * Sorts smallest area first, the opposite of the picture comparator.
     */
    private final Comparator<Camera.Size> previewSizeComparator = new Comparator<Camera.Size>() {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int area1 = lhs.width * lhs.height;
            int area2 = rhs.width * rhs.height;

            return area1 - area2;
        }
    };

    /**
     * Sorts the list returned by Parameters in place and returns that same list.
     */
    private List<Camera.Size> getSortedSupportedPictureSizes(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        Collections.sort(sizes, cameraSizeComparator);

        return sizes;
    }

    private List<Camera.Size> getSortedSupportedPreviewSizes(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Collections.sort(sizes, previewSizeComparator);

        return sizes;
    }

    /**
     * Starts from a fresh read of the device. hasFull requires full-mode resolutions in both the
     * picture and preview lists. The picture size is chosen before the preview size, because
     * fullPreview depends on sizeWithSample.
     */
    private Camera.Parameters buildParams() {
        Camera.Parameters cameraParams = getParams();
        hasFull = RatioScreenUtil.hasFullModeResolution(cameraParams.getSupportedPictureSizes()) && RatioScreenUtil.hasFullModeResolution(cameraParams.getSupportedPreviewSizes());
        cameraParams.setPictureFormat(ImageFormat.JPEG);

        // set picture size, then preview size
        updatePictureSizeWithSample(cameraParams);

        // A full-ratio preview requires all four: the mode and effective ratios are full, the
        // chosen picture is full, and the device has full sizes.
        boolean fullPreview = (tc.tm.curMode.getAspectRatioType().isFull() && tc.tm.curMode.getEffAspectRatioType().isFull() && sizeWithSample.isFull() && hasFull);

        Camera.Size cameraSize = RatioScreenUtil.getLargePreviewSizeFromList(getSortedSupportedPreviewSizes(cameraParams), fullPreview, TARGET_PREVIEW_WIDTH);
        this.previewSize = new PictureSize(cameraSize);

        cameraParams.setPreviewSize(previewSize.width, previewSize.height);

        // set frame rate
        buildFrameRate(cameraParams);

        return cameraParams;
    }

    /**
     * Returns true only when the chosen picture size differs from the one already in cameraParams;
     * on equal sizes nothing is written, so callers skip a commit.
     */
    private boolean updatePictureSizeWithSample(Camera.Parameters cameraParams) {
        boolean fullPicture = ((tc.tm.curMode.getEffAspectRatioType().isFull() && hasFull()));
        sizeWithSample = RatioScreenUtil.getPictureSizeWithSample(
                this.getSortedSupportedPictureSizes(cameraParams),
                fullPicture, tc.sectionGuide.ctrl.getWidthForCapture());

        PictureSize pictureSize = sizeWithSample.getPictureSize();

        Camera.Size cameraSize = cameraParams.getPictureSize();
        if (cameraSize != null && cameraSize.width == pictureSize.width && cameraSize.height == pictureSize.height) {
            return false;
        }

        cameraParams.setPictureSize(pictureSize.width, pictureSize.height);

        return true;
    }


    /**
     * This and the two subscribers below re-evaluate the picture size when texture size, device
     * level or the capture rectangle changes.
     */
    @Subscribe
    public void onStatus(AppPreference.TextureSizeChanged event) {
        updatePictureSizeWithSample();
    }

    @Subscribe
    public void onStatus(AppPreference.DeviceLevelChanged event) {
        updatePictureSizeWithSample();

    }

    @Subscribe
    public void onStatus(CaptureRectStatus.Rect event) {
        updatePictureSizeWithSample();
    }


    /**
     * Does nothing until the camera is opened and parameters are cached. It edits cachedParams in
     * place and queues a commit only when the size changed, flagging it so takePicture can commit
     * inline. Errors are logged, not thrown.
     */
    public void updatePictureSizeWithSample() {

        try {
            if (!isCameraOpened()) {
                return;
            }

            if (cachedParams == null) {
                return;
            }

            Camera.Parameters cameraParams = this.cachedParams;

            if(updatePictureSizeWithSample(cameraParams)){
                pictureSizeUpdated = true;
                LOG.info("=== onCaptureRect Update ===");
                setParameters(cameraParams);
            }

        } catch (Exception e) {
            LOG.warn(e);
        }


    }

    /**
     * Sets OPENNING before the device call. An id outside 0..1 falls back to 0, and the id
     * actually used is returned and stored as curCameraId. A failing Camera.open throws, and
     * openThreadSafely catches and wraps it.
     */
    private int openSafely(int cameraId) {
        setCameraStatus(CameraStatus.OPENNING);

        if (cameraId < 0 || cameraId > 1) {
            LOG.warn("out of range cameraId" + cameraId);
            cameraId = 0;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            camera = Camera.open(cameraId);
        } else {
            camera = Camera.open();
        }

        return cameraId;
    }

    /**
     * The cache is set first, because the update helpers read getCachedParams. An exception in one
     * step skips the later steps and is only logged. In debug builds the fps range is stored in
     * whole frames, the API values being frames times 1000.
     */
    private void updateCameraParams(Camera.Parameters cameraParams) {
        setCachedParams(cameraParams);

        try {
            updateZoomSupported();
            updateExposureSupported();
            updateCapabilities();
            sdkStrategy.init(camera);
        } catch (Exception e) {
            NeloLog.warn(e, "PARAM_GET_FAILED", "updateCameraParams");
            LOG.warn(e);
        }

        if (AppConfig.isDebug()) {
            String p1 = "\nisExposureSupported : " + isExposureSupported;
            String p2 = "\nExposureCompensationStep  : " + cachedParams.getExposureCompensationStep();
            String p3 = "\nExposureCompensation  : " + cachedParams.getExposureCompensation();
            String p4 = "\nMinExposureCompensation  : " + cachedParams.getMinExposureCompensation();
            String p5 = "\nMaxExposureCompensation  : " + cachedParams.getMaxExposureCompensation();

            LOG.debug("exposure => " + p1 + p2 + p3 + p4 + p5);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int[] range = new int[2];
                cameraParams.getPreviewFpsRange(range);
                minFrameRate = range[0] / 1000;
                maxFrameRate = range[1] / 1000;


                LOG.info("preview getPreviewFpsRange  : " + Arrays.toString(range));
            }
        }
    }

    private void setCachedParams(Camera.Parameters params) {
        cachedParams = params;
    }

    /**
     * Starts from the first supported range and switches to any range that encloses the current
     * one, as long as the current max does not exceed the target. For example, with a target of
     * 30000 and ranges [15000,15000], [7500,30000], [15000,60000], the result is 7500 to 30000;
     * the third range fails because its min is above 7500.
     */
    private void buildFrameRate(Camera.Parameters params) {

        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        int targetRate = Const.DEFAULT_RECODING_FPS * 1000;
        int minRate = ranges.get(0)[0];
        int maxRate = ranges.get(0)[1];

        // widen to an enclosing range while the current max does not exceed the recording rate
        for (int[] range : ranges) {
            int min = range[0];
            int max = range[1];
            if (min <= minRate && max >= maxRate && (maxRate <= targetRate)) {
                minRate = min;
                maxRate = max;
            }
        }

        params.setPreviewFpsRange(minRate, maxRate);
    }

    /**
     * Slider bounds and position in zero-based units; volatile because the exposure UI reads them
     * while open updates them.
     */
    private volatile int maxZeroBasedExposure = 0;
    private volatile int zeroBasedExposureProgress = 0;
    private int minFrameRate = 0;
    private int maxFrameRate = 0;
    private boolean exposureZeroProgressPadded = false;

    public boolean isExposureZeroProgressPadded() {
        return exposureZeroProgressPadded;
    }

    /**
     * Exposure counts as supported only with min below zero, max above min and a positive step. A
     * span of 20 or more gets two extra slider slots around zero. Example: min -12, max 12 gives
     * span 24, slider max 26. The stored index is then converted to a slider position and written
     * into the cached parameters.
     */
    private void updateExposureSupported() {
        isExposureSupported = false;
        exposureZeroProgressPadded = false;
        maxZeroBasedExposure = 0;
        zeroBasedExposureProgress = 0;

        Camera.Parameters params = getCachedParams();

        int max = params.getMaxExposureCompensation();
        int min = params.getMinExposureCompensation();
        float step = params.getExposureCompensationStep();

        if (max <= min || step <= 0 || min >= 0) {
            return;
        }

        isExposureSupported = true;
        maxZeroBasedExposure = max - min;
        exposureZeroProgressPadded = maxZeroBasedExposure >= 20;
        maxZeroBasedExposure += exposureZeroProgressPadded ? 2 : 0;
        zeroBasedExposureProgress = -min + (exposureZeroProgressPadded ? 1 : 0);

        int exposureIndex = getExposureIndex();
        zeroBasedExposureProgress = getZeroBasedExposureFromExposureIndex(exposureIndex);
        getCachedParams().setExposureCompensation(exposureIndex);
    }

    /**
     * Read per camera id, so front and back keep separate exposure settings.
     */
    public int getExposureIndex() {
        return statePref.getExposure(getCurCameraId());
    }

    // focus area
    private boolean focusAreaSupported = false;
    private boolean continousPictureFocusSupported = false;
    private boolean continousVideoFocusSupported = false;

    public boolean isFocusAreaSupported() {
        return focusAreaSupported;
    }

    /**
     * Focus areas need at least one area and AUTO mode. Face detection needs a hardware face limit
     * above zero and an enabled detector; the result is published through faceDetectionSupported.
     */
    private void updateCapabilities() {
        Camera.Parameters params = getCachedParams();

        focusAreaSupported = (params.getMaxNumFocusAreas() > 0 && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes()));
        continousPictureFocusSupported = DeviceDependentHelper.isContinousPictureFocusSupported(params);
        continousVideoFocusSupported = DeviceDependentHelper.isContinousVideoFocusSupported(params);

        faceDetectionSupported.onNext(params.getMaxNumDetectedFaces() > 0 && FaceDetectorHolder.INSTANCE.isEnabled());
    }

    /**
     * A null list from the driver counts as not supported.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }


    /**
     * Both conditions are needed: status PREVIEW_READY and a surface reported ready by
     * setSurfaceReady.
     */
    public boolean isReadyToPreview() {
        return (getCameraStatus().isReadyToPreview() && surfaceReadyFlag);
    }

    public boolean isReadyToPreviewAndOpened() {
        return isReadyToPreview() && isCameraOpened();
    }


    public boolean isFrontCameraReversed() {
        if (isFacingFront) {
            return DeviceDependentHelper.isFrontCameraReversed();
        }

        return false;
    }

    /**
     * Mirrors the latest setSurfaceReady call; isReadyToPreview reads it together with the status.
     */
    boolean surfaceReadyFlag = false;

    /**
     * False installs a fresh latch so the next open blocks; true releases it. If true arrives
     * before open starts waiting, the latch is already at zero and open passes straight through.
     */
    public void setSurfaceReady(boolean ready) {
        if (AppConfig.isDebug()) {
            LOG.info("=== setSurfaceReady " + ready);
        }

        surfaceReadyFlag = ready;

        if (!ready) {
            latchForSurfaceReady = new CountDownLatch(1);
        } else {
            latchForSurfaceReady.countDown();
        }
    }

    volatile CountDownLatch latchForSurfaceReady = new CountDownLatch(1);

    /**
     * A timeout (10 s), as reported by cb.await, aborts the open with a CameraException, which
     * openThreadSafely turns into a release plus an IOException.
     */
    private void waitUntilSurfaceReady(CancelableRunnable cb) {
        if (!cb.await(latchForSurfaceReady, TIME_OUT_FOR_SURFACE_READY)) {
            throw new CameraException("Timeout waitUntilSurfaceReady");
        }
    }

    /**
     * Replaced on every setLiveReady(false) and counted down by the frame counter; onDestroy
     * counts it down to wake any waiting thread.
     */
    private volatile CountDownLatch latchForLiveReady = new CountDownLatch(1);

    int liveFilterReadyCount = 1;

    private long frameCountTotal = 0;

    /**
     * Ignored after onDestroy. A true call on an already open latch returns early, so repeated
     * frames neither log nor touch the latch again.
     */
    public void setLiveReady(boolean ready) {

        if(destroyed){
            return;
        }

        if (latchForLiveReady.getCount() == 0 && ready) {
            return;
        }
        if (AppConfig.isDebug()) {
            LOG.info("=== setLiveReady " + ready);
        }

        if (!ready) {
            latchForLiveReady = new CountDownLatch(1);
        } else {
            latchForLiveReady.countDown();
        }
    }

    /**
     * A timeout only logs; startPreview still moves to PREVIEW_READY without live frames.
     */
    private boolean waitUntilLiveReady(CancelableRunnable cb) {
        if (!cb.await(latchForLiveReady, TIME_OUT_FOR_LIVE_READY)) {
            LOG.warn("waitUntilLiveReady timeout");
            return false;
        }

        return true;
    }

    /**
     * Throws while TAKING. It returns quietly if preview is already ready or no device is held.
     * Below Jelly Bean a preview needing a restart is stopped first. Continuous focus is prepared
     * before the start, and PREVIEW_READY is set only after the optional wait for live frames,
     * followed by face detection and flash.
     */
    public void startPreview(boolean waitForLive, CancelableRunnable cb) {

        synchronized (sync) {

            if (!getCameraStatus().isSafeToChange()) {
                LOG.warn("=== camera is not safe");
                throw new CameraException("camera is not safe");
            }

            if (isReadyToPreview()) {
                LOG.warn("=== preview is already ready");
                return;
            }

            if (camera == null) {
                return;
            }

            if (AppConfig.isDebug()) {
                LOG.info("=== startPreview begin");
            }

            HandyProfiler profiler = new HandyProfiler(LOG);

            try {
                if (CameraStatus.OPENED_BUT_PREVIEW_NEED_TO_RESTART.equals(getCameraStatus())) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        camera.stopPreview();
                    }
                }

                prepareContinuousFocusSafely();
                camera.startPreview();

                if (waitForLive) {
                    resetLiveStatus();
                    waitUntilLiveReady(cb);
                }

                setCameraStatus(CameraStatus.PREVIEW_READY);
                updateFaceDetection();
                updateFlashType();

            } finally {
                if (AppConfig.isDebug()) {
                    profiler.tockWithInfo("=== startPreview end");
                }
            }
        }
    }

    /**
     * The one-shot preview callback is always installed for the face controller. The hardware
     * listener is added only when supported, and stopping before starting keeps a second start
     * from failing while detection already runs. Errors are logged only.
     */
    private void updateFaceDetection() {
        try {
            camera.setOneShotPreviewCallback(tc.faceDetection.ctrl);

            if (!faceDetectionSupported.getValue()) return;

            camera.setFaceDetectionListener((faces, camera) -> {
                tc.faceDetection.ctrl.onFaceDetected(faces);
            });
            camera.stopFaceDetection();
            camera.startFaceDetection();
            LOG.info("===(+) start face detection ===");
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    /**
     * Move callbacks are honoured only in a continuous focus mode, with the callback installed and
     * the preview ready.
     */
    private boolean isAbleToApplyContinuousModeCallback() {
        boolean cfMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(cachedParams.getFocusMode()) || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(cachedParams.getFocusMode());

        return (cfMode && autoFocusMoveCallbackEnabled && isReadyToPreview());
    }

    /**
     * No-op while already in continuous focus. When continuous focus is not allowed, it only
     * removes the move callback. Otherwise it cancels a pending auto focus, reinstalls the
     * callback, sets the mode for the current camera mode, clears focus areas and commits
     * synchronously.
     */
    private void prepareContinuousFocusSafely() {
        if (FocusStatus.CF_IN_PROGRESS.equals(focusStatus)) {
            return;
        }

        if (!isContinuousFocusSupported()) {
            setAutoFocusMoveCallback(null);
            return;
        }

        cancelAutoFocusSafely();
        recoverAutoFocusMoveCallback();

        Camera.Parameters params = getCachedParams();
        params.setFocusMode(getFocusMode());

        if (focusAreaSupported) {
            params.setFocusAreas(null);
        }

        setFocusStatus(FocusStatus.CF_IN_PROGRESS);
        commitParameters(params);
    }

    /**
     * Continuous-video mode is used only in video mode on a device that supports it; otherwise
     * continuous-picture mode is used.
     */
    private String getFocusMode() {
        if (tc.vm.getCameraMode() == ViewModel.CameraMode.VIDEO && continousVideoFocusSupported) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
    }

    /**
     * Held as Object and created only on API 16 and above, where Camera.AutoFocusMoveCallback
     * exists; it is built once and reused on every reinstall.
     */
    private Object autoFocusMoveCallback;

    private void recoverAutoFocusMoveCallback() {
        if (!isContinuousFocusSupported()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (autoFocusMoveCallback == null) {
                autoFocusMoveCallback = new Camera.AutoFocusMoveCallback() {

                    @Override
                    public void onAutoFocusMoving(final boolean start, Camera camera) {
                        if (!isAbleToApplyContinuousModeCallback()) {
                            LOG.warn("=== onAutoFocusMoving ignored ===");
                            return;
                        }

                        // A start marks MOVING, which arms the focus timeout; both starts and
                        // stops are forwarded to the UI listener.
                        if (start) {
                            setFocusStatus(FocusStatus.MOVING);
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onModelChangedEventListener.onAutoFocusMoving(start);
                            }
                        });
                    }
                };
            }

            setAutoFocusMoveCallback(autoFocusMoveCallback);
        }
    }

    /**
     * Skipped when preview is not ready or the state has nothing to cancel; FOCUS_CANCELED is set
     * before the device call.
     */
    private void cancelAutoFocusSafely() {
        if (!isReadyToPreview()) {
            return;
        }

        if (focusStatus.unableToCancelAutoFocus()) {
            return;
        }

        if (AppConfig.isDebug()) {
            LOG.info("=== cancelAutoFocus");
        }
        setFocusStatus(FocusStatus.FOCUS_CANCELED);
        camera.cancelAutoFocus();
    }

    /**
     * Passes through STOPING_PREVIEW and ends at OPENED_BUT_PREVIEW_NOT_READY, resetting the live
     * counters so the next start waits for frames again. Only PREVIEW_READY or the restart state
     * can be stopped.
     */
    public void stopPreview() {
        synchronized (sync) {
            if (camera == null) {
                return;
            }

            if (!getCameraStatus().ableToStopPreview()) {
                LOG.warn("preview is not ready");
                return;
            }

            HandyProfiler profiler = new HandyProfiler(LOG);

            setCameraStatus(CameraStatus.STOPING_PREVIEW);
            camera.stopPreview();
            setCameraStatus(CameraStatus.OPENED_BUT_PREVIEW_NOT_READY);
            resetLiveStatus();

            if (AppConfig.isDebug()) {
                profiler.tockWithInfo("=== stopPreview");
            }
        }
    }

    /**
     * Sets CLOSING, then releases the renderer and strategy before the device and remembers the
     * flash as off. The finally block clears the handle, capability flags, reservation, test mode
     * and capture flag even if a release step threw, then sets NOT_OPENED and clears queued UI
     * work.
     */
    private void releaseInternal() {

        synchronized (sync) {

            if (camera == null) {
                return;
            }

            HandyProfiler profiler = new HandyProfiler(LOG);

            try {
                setCameraStatus(CameraStatus.CLOSING);

                renderCtrl.release();

                sdkStrategy.release();

                setLastFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                camera.setPreviewTexture(null);
                camera.release();

            } catch (Exception e) {
                LOG.warn(e);
            } finally {
                camera = null;
                touching = false;
                pictureSizeUpdated = false;
                setTakePictureReserved(false);
                isZoomSupported = false;
                isExposureSupported = false;
                focusAreaSupported = false;
                continousVideoFocusSupported = false;
                canDisableShutterSound = false;
                setTestMode(false);
                setCaptureInProgress(false);

                setCameraStatus(CameraStatus.NOT_OPENED);
                uiHandler.removeCallbacksAndMessages(null);
                FaceDetectorHolder.INSTANCE.handler.removeCallbacks(null);

                if (AppConfig.isDebug()) {
                    profiler.tockWithInfo("=== releaseInternal");
                }
            }
        }
    }

    /**
     * Acts only when the last committed flash mode is torch. It starts the preview without waiting
     * for frames, which sets PREVIEW_READY, so the following stopPreview passes ableToStopPreview.
     */
    private void startPreviewIfTorchMode(CancelableRunnable cb) {
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(lastFlashMode)) {
            startPreview(false, cb);
        }
    }

    /**
     * With no device, the method returns at once and isCameraOpened stays as it was. Otherwise it
     * stops and releases under sync, logs any error, and finally marks the model closed.
     */
    public void release(CancelableRunnable cb) {
        synchronized (sync) {
            try {
                if (camera == null) return;

                startPreviewIfTorchMode(cb);
                stopPreview();
                releaseInternal();

            } catch (Exception e) {
                LOG.warn(e);
            }
        }

        setCameraOpened(false);
    }

    // switch camera, orientation
    public int getCurCameraId() {
        return curCameraId;
    }

    /**
     * Set from openSafely; volatile because zoom and exposure preferences read it from other
     * threads.
     */
    volatile int curCameraId = 0;

    public static boolean canSwitchCamera() {
        return numberOfCameras > 1;
    }

    /**
     * A count of 0 leaves the guard open, so a later call will query the device count again.
     */
    public static void updateNumberOfCameras() {
        // looked up only once
        if (numberOfCameras > 0) {
            return;
        }

        HandyProfiler profiler = new HandyProfiler(LOG);

        numberOfCameras = getEffectiveNumberOfCameras();

        if (AppConfig.isDebug()) {
            profiler.tockWithDebug("updateNumberOfCameras");
        }
    }

    /**
     * Logs only in debug builds and always returns the platform count unchanged.
     */
    private static int getEffectiveNumberOfCameras() {
        if (AppConfig.isDebug()) {
            LOG.info("Camera.getNumberOfCameras() : " + Camera.getNumberOfCameras());
            LOG.info("Build.MODEL : " + Build.MODEL);
        }

        return Camera.getNumberOfCameras();
    }

    @Subscribe
    public void onUpdate(TopSettingsPopup.MenuType menuType) {
        switch (menuType) {
            case FLASH:
                updateFlashType();
                break;
        }
    }

    /**
     * Any camera-mode change re-applies flash, because video mode forces it off.
     */
    @Subscribe
    public void onUpdate(ViewModel.CameraMode cameraMode) {
        updateFlashType();
    }

    @Subscribe
    public void updateScreenHeight(CameraActivity.ScreenHeightEvent he) {
        tc.updateScreenHeight(he.getValue());
    }

    /**
     * Runs only with preview ready. Video mode forces the flash off; in picture mode the preferred
     * type is applied only if the device lists it, otherwise the current flash is left alone.
     */
    private void updateFlashType() {
        if (!isReadyToPreview()) return;

        if (tc.vm.getCameraMode() == ViewModel.CameraMode.VIDEO) {
            sdkStrategy.setFlashType(FlashType.OFF);
        } else if (getSupportedFlashTypes().contains(pref.getFlashType())) {
            sdkStrategy.setFlashType(pref.getFlashType());
        }
    }

    /**
     * Maps the device's flash mode names onto FlashType in declaration order. An error or null
     * list yields an empty list, so callers see no flash support.
     */
    public ArrayList<FlashType> getSupportedFlashTypes() {
        ArrayList<FlashType> flashList = new ArrayList<FlashType>();

        List<String> supportedFlashModes;

        try {
            supportedFlashModes = getCachedParams().getSupportedFlashModes();
        } catch (Exception e) {
            LOG.warn(e);
            return flashList;
        }

        if (supportedFlashModes == null) {
            return flashList;
        }

        for (FlashType m: FlashType.values()) {
            if (supportedFlashModes.contains(m.paramName)) {
                flashList.add(m);
            }
        }

        return flashList;
    }

    /**
     * Written by autoFocus on the caller's thread and read on the camera thread; only the latest
     * request is kept.
     */
    private AutoFocusParam autoFocusParam = null;

    /**
     * Returns without calling back when preview is not ready. It clears focused and drops queued
     * restore and cancel messages so they cannot undo the touch focus, then queues the focus
     * request.
     */
    public void autoFocus(final Camera.AutoFocusCallback cb, Rect rect) {
        if (!isReadyToPreview()) {
            return;
        }

        setFocused(false); // touch focus 시작 시 우선적으로 focused 를 false 로 변경 후 콜백에서 true 로 변경

        AutoFocusCallbackWrapper cbw = new AutoFocusCallbackWrapper(cb);

        autoFocusParam = new AutoFocusParam(cbw, rect);

        handler.removeMessages(MSG_PREPARE_CONTINUOUS_FOCUS);
        handler.removeMessages(MSG_CANCEL_AUTO_FOCUS);
        handler.sendEmptyMessage(MSG_AUTO_FOCUS);
    }

    /**
     * Cancels any running focus and marks FOCUSING, which arms the 5 s timeout. Where areas are
     * supported, it sets the touch area in AUTO mode and removes the move callback. AUTO is also
     * forced whenever the model is not focused, and the device is then asked to focus with the
     * wrapper.
     */
    private void autoFocusSafely() {
        AutoFocusParam afp = autoFocusParam;
        if (afp == null) {
            LOG.warn("AutoFocusParam is null");
            return;
        }

        cancelAutoFocusSafely();
        setFocusStatus(FocusStatus.FOCUSING);

        Camera.Parameters params = getCachedParams();

        if (isFocusAreaSupported()) {

            if (afp.rect == null) {
                afp.rect = new Rect(-DEFAULT_AREA, -DEFAULT_AREA, DEFAULT_AREA, DEFAULT_AREA);
            }

            if (AppConfig.isDebug()) {
                LOG.debug("setFocusAreas " + afp.rect);
            }

            setAutoFocusMoveCallback(null);

            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // With a single area, the weight has no effect on focus priority.
            areas.add(new Camera.Area(afp.rect, 1));

            params.setFocusAreas(areas);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            commitParameters(params);

        }
        if (!focused()) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            commitParameters(params);
        }

        camera.autoFocus(afp.callback);
    }

    /**
     * Runs when FOCUSING or MOVING lasted five seconds. It reports a failed focus to the original
     * caller callback on the UI thread and leaves focusStatus unchanged.
     */
    private void handleFocusTimeOut() {
        if (autoFocusParam == null) {
            return;
        }

        LOG.warn("handleFocusTimeOut !!");

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                autoFocusParam.callback.cb.onAutoFocus(false, camera);
            }
        });
    }

    /**
     * The enabled flag tracks whether a callback is installed and gates
     * isAbleToApplyContinuousModeCallback. Below Jelly Bean nothing happens, and device errors are
     * logged.
     */
    private void setAutoFocusMoveCallback(Object cb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            autoFocusMoveCallbackEnabled = (cb != null);

            try {
                camera.setAutoFocusMoveCallback((Camera.AutoFocusMoveCallback) cb);
            } catch (Exception e) {
                LOG.warn("setAutoFocusMoveCallback failed", e);
            }
        }
    }

    private byte[] previewBuffer;

    /**
     * A preview capture bypasses the device and the lock, counting the save and capturing from the
     * renderer. A full capture clears all queued camera-thread work, commits any pending picture
     * size inline and sets TAKING so the handler skips messages. The JPEG data is passed on from
     * the main thread.
     */
    public void takePicture(final Camera.ShutterCallback sc, final CameraPictureCallback pc) {
        setFocused(false); // 촬영 시 우선적으로 focused 를 false 로 변경 후 콜백에서 true 로 변경

        if (pc.isPreviewCapture()) {
            pc.req.increaseSavingImageIfNeeded();
            renderCtrl.capture(pc);

        } else {

            synchronized (sync) {

                // This also drops a queued MSG_SET_PARAM, which is why a pending picture size is
                // committed directly below.
                handler.removeCallbacksAndMessages(null);

                setAutoFocusMoveCallback(null);
                stopZoom();

                if (pictureSizeUpdated) {
                    LOG.warn("=== picture not updated yet");
                    setParameterSafely();
                }

                setCameraStatus(CameraStatus.TAKING);

                try {
                    if (AppConfig.isDebug()) {
                        LOG.info("=== take begin ===");
                    }

                    camera.takePicture(sc, null, new Camera.PictureCallback() {

                        @Override
                        public void onPictureTaken(final byte[] data, Camera camera) {
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pc.putHighResData(data);
                                }
                            });
                        }
                    });
                } catch (RuntimeException e) {
                    // On failure the save count is undone, the status returns to PREVIEW_READY
                    // after 500 ms if it is still TAKING, and the exception is rethrown to the
                    // caller.
                    LOG.warn("takePicture", e);
                    pc.req.decreaseSavingImage();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (getCameraStatus().equals(CameraStatus.TAKING)) {
                                setCameraStatus(CameraStatus.PREVIEW_READY);
                            }
                        }
                    }, 500);

                    throw e;
                } finally {
                    if (AppConfig.isDebug()) {
                        LOG.info("=== take end ===");
                    }
                }
            }
        }
    }

    public boolean isZoomSupported() {
        return isZoomSupported;
    }

    /**
     * Reports false below Froyo, when the device says no or throws, or when max zoom is 0.
     * Otherwise it loads the ratios and writes the saved per-camera zoom into the cached
     * parameters for the next commit.
     */
    void updateZoomSupported() {
        isZoomSupported = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return;
        }

        try {
            isZoomSupported = getCachedParams().isZoomSupported();
        } catch (Exception e) {
            LOG.warn(e);
            isZoomSupported = false;
        }

        if (!isZoomSupported) {
            return;
        }

        // The flag is already true here, so getMaxZoom actually queries the parameters instead of
        // returning 0.
        if (getMaxZoom() <= 0) {
            isZoomSupported = false;
            return;
        }

        initZoomRatios();
        getCachedParams().setZoom(statePref.getZoom(getCurCameraId()));
    }

    /**
     * Reads fresh parameters from the device under sync, unlike getParameters, which returns the
     * cache.
     */
    Camera.Parameters getParams() throws RuntimeException {
        synchronized (sync) {
            HandyProfiler profiler = new HandyProfiler(LOG);

            try {
                return camera.getParameters();
            } finally {
                if (AppConfig.isDebug()) {
                    profiler.tockWithDebug("getParams");
                }
            }
        }
    }

    /**
     * Returns the shared cached object itself, so changes made by callers take effect only after
     * setParameters. It throws until the first open has filled the cache.
     */
    @Override
    public Camera.Parameters getParameters() throws CameraException {
        if (cachedParams == null) {
            throw new CameraException("not initialized");
        }

        return cachedParams;
    }

    Camera.Parameters getCachedParams() {
        return getParameters();
    }

    /**
     * Returns 0 when zoom is unsupported or reading fails, which updateZoomSupported treats as no
     * zoom.
     */
    public int getMaxZoom() {
        if (!isZoomSupported) {
            return 0;
        }

        try {
            int maxZoom = getCachedParams().getMaxZoom();
            if (AppConfig.isDebug()) {
                LOG.debug("getMaxZoom " + maxZoom);
            }

            return maxZoom;
        } catch (Exception e) {
            LOG.warn(e);
        }

        return 0;
    }

    /**
     * Returns early when the level equals the current one. It clamps to 0..max, persists the level
     * per camera and applies it through the strategy. For example, with max 30 a request of 45
     * becomes 30. Errors are logged only in debug builds.
     */
    @Override
    public void setZoom(int newZoom) {
        if (!isZoomSupported()) {
            return;
        }

        try {
            int oldZoom = getZoom();

            if (oldZoom == newZoom) {
                return;
            }

            int maxZoom = getCachedParams().getMaxZoom();
            if (newZoom > maxZoom) {
                newZoom = maxZoom;
            } else if (newZoom < 0) {
                newZoom = 0;
            }

            statePref.setZoom(getCurCameraId(), newZoom);
            LOG.debug(String.format("setZoom : %d / %d", newZoom, maxZoom));

            sdkStrategy.setZoom(newZoom);
        } catch (Exception e) {
            if (AppConfig.isDebug()) {
                LOG.warn(e);
            }
        }
    }

    /**
     * Asynchronous: only the reference is stored and a commit is queued, so a later call before
     * the message runs replaces this one.
     */
    @Override
    public void setParameters(Camera.Parameters cameraParams) {
        paramsForSet = cameraParams;
        handler.sendEmptyMessage(MSG_SET_PARAM);
    }

    /**
     * A change into or out of torch mode first commits flash off, waits 100 ms on the camera
     * thread, then commits the requested mode. If the final commit fails, the cache is re-read
     * from the device so it reflects the device's real state.
     */
    private void setParameterSafely() {
        Camera.Parameters cameraParams = paramsForSet;
        String newFlashMode = cameraParams.getFlashMode();

        // Example: last mode off, new mode torch, so commit off, sleep, then commit torch; a
        // change from off to auto commits once.
        if (newFlashMode != null && !newFlashMode.equals(getLastFlashMode())) {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(newFlashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(getLastFlashMode())) {
                // pass through flash off when entering or leaving torch mode
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                commitParameters(cameraParams);
                SystemClock.sleep(100);
                cameraParams.setFlashMode(newFlashMode);
            }
        }

        try {
            commitParameters(cameraParams);
        } catch (Exception e) {
            LOG.warn("setParam failed! params rollback", e);
            cachedParams = camera.getParameters();
        }

        setLastFlashMode(cameraParams.getFlashMode());
    }

    String getLastFlashMode() {
        return lastFlashMode;
    }

    public void setLastFlashMode(String flashMode) {
        lastFlashMode = flashMode;
    }

    /**
     * Remembered flash mode that drives the torch transition above and startPreviewIfTorchMode;
     * releaseInternal resets it to off.
     */
    private volatile String lastFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * Synchronous commit under sync; a driver rejection propagates as the RuntimeException from
     * setParameters and leaves pictureSizeUpdated set. The debug log reads only the first focus
     * area.
     */
    private void commitParameters(Camera.Parameters cameraParams) {
        synchronized (sync) {
            if (AppConfig.isDebug()) {
                if (focusAreaSupported) {
                    LOG.debug(String.format("=== commitParameters (flash %s, focus %s, area %s, wb %s))", cameraParams.getFlashMode(), cameraParams.getFocusMode(), cameraParams.getFocusAreas() == null ? "null" : cameraParams.getFocusAreas().get(0).rect, cameraParams.getWhiteBalance()));
                } else {
                    LOG.debug("=== commitParameters " + cameraParams.getFocusMode());
                }
            }

            camera.setParameters(cameraParams);

            if (pictureSizeUpdated) {
                Camera.Size size = cameraParams.getPictureSize();
                LOG.warn(String.format("=== pictureSizeUpdated %d x %d", size.width, size.height));
                pictureSizeUpdated = false;
            }
        }
    }

    /**
     * Gives 0 when preview is not ready, zoom is unsupported or the strategy throws, so callers
     * always get a usable level.
     */
    public int getZoom() {
        if (!isReadyToPreview()) {
            return 0;
        }

        if (!isZoomSupported) {
            return 0;
        }

        try {
            return sdkStrategy.getZoom();
        } catch (Exception e) {
            LOG.warn(e);
        }

        return 0;
    }

    /**
     * Returns the ratio in hundredths. Past the end of the list it extrapolates by 10 per level:
     * with 31 ratios ending at 400, level 33 gives 400 + 3*10 = 430, and with an empty list level
     * 5 gives 150.
     */
    @Override
    public int getZoomRatio() {
        if (!isReadyToPreview()) {
            return DEFAULT_ZOOM_RATIO;
        }

        if (!isZoomSupported) {
            return DEFAULT_ZOOM_RATIO;
        }

        int zoom = getZoom();

        if (zoom >= zoomRatios.size()) {
            LOG.warn("zoom is too large : " + zoom);

            if (zoomRatios == null || zoomRatios.size() < 1) {
                return DEFAULT_ZOOM_RATIO + (zoom * 10);
            } else {
                return zoomRatios.get(zoomRatios.size() - 1) + ((zoom - zoomRatios.size() + 1) * 10);
            }
        }

        return zoomRatios.get(zoom);
    }

    public void registerOnZoomChangedListener(OnZoomChangedListener listener) {
        sdkStrategy.registerOnZoomChangedListener(listener);
    }

    public void setOnStateChangedListener(OnCameraStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public boolean isFacingFront() {
        return isFacingFront;
    }

    /**
     * Reads facing and mounting orientation for the current id and recomputes rotation. From API
     * 17 the shutter sound is turned off where the device allows it.
     */
    private void updateCamaraInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(getCurCameraId(), cameraInfo);

        isFacingFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        cameraOrientation = cameraInfo.orientation;
        computeCameraRotation();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            canDisableShutterSound = cameraInfo.canDisableShutterSound;
            if (canDisableShutterSound) {
                camera.enableShutterSound(false);
            }

            LOG.debug(String.format("updateCameraInfo (f : %s, sound : %s)", cameraInfo.facing, cameraInfo.canDisableShutterSound));
        }
    }

    /**
     * Example: mounting 270 with window rotation 0 gives cameraRotation 270 and compensated 90,
     * while mounting 90 with window 90 gives 180 and 180. It needs tc for the window rotation.
     */
    private void computeCameraRotation(){
        cameraRotation = (cameraOrientation + tc.faceDetection.ctrl.windowDefaultRotation) % 360;
        compensatedCameraRotation = (360 - cameraRotation) % 360;
    }


    /**
     * False when preview is not ready, AUTO is missing, or reading the modes throws, including on
     * a null list.
     */
    public boolean canAutoFocus() {
        if (!isReadyToPreview()) {
            return false;
        }

        try {
            List<String> focusModes = getCachedParams().getSupportedFocusModes();
            for (String fm : focusModes) {
                if (Camera.Parameters.FOCUS_MODE_AUTO.equals(fm)) {
                    return true;
                }
            }

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Collage launches allow one pending save; otherwise the limit is 5 with effective preview
     * capture on and 2 without it.
     */
    public int getMaxSavingImage() {
        if (tc.cp.getCameraLaunchType().isCollageMode()) {
            return 1;
        } else {
            return pref.isEffectivePreviewCaptureOn(this) ? MAX_SAVING_IMAGE_ON_PREVIEW : MAX_SAVING_IMAGE;
        }
    }

    /**
     * Every gate must pass: opened, not in a fullscreen transition, no reserved shot, saves below
     * the limit, and preview ready.
     */
    public boolean isReadyToShot() {

        if (!isCameraOpened()) {
            return false;
        }

        if (isFullScreenTransition()) {
            return false;
        }

        if (isTakePictureReserved()) {
            return false;
        }

        if (savingImageCount.getValue() >= getMaxSavingImage()) {
            return false;
        }

        return isReadyToPreview();
    }

    /**
     * Same status is a no-op. FOCUSED and NOT_FOCUSED sync the focused flag, while other states
     * leave it. Any status except FOCUS_CANCELED clears a pending timeout, and FOCUSING or MOVING
     * re-arm it for 5 s, so FOCUSING then FOCUS_CANCELED keeps the timer running.
     */
    public void setFocusStatus(FocusStatus status) {
        if (focusStatus == status) {
            return;
        }

        LOG.debug(String.format("focus status changed : %s -> %s", focusStatus, status));
        focusStatus = status;

        switch (status) {
            case FOCUSED:
                setFocused(true);
                break;

            case NOT_FOCUSED:
                setFocused(false);
                break;
        }

        // focus time out handling
        if (status != FocusStatus.FOCUS_CANCELED) {
            handler.removeMessages(MSG_FOCUS_TIMEOUT);
        }

        if (focusStatus.focusing()) {
            handler.sendEmptyMessageDelayed(MSG_FOCUS_TIMEOUT, FOCUS_TIMEOUT);
        }
    }

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public void increaseSavingImage() {
        setSavingImageCount(savingImageCount.getValue() + 1);
    }

    /**
     * Negative counts are clamped to zero, which tocks the profiler; a positive count ticks it.
     * Each emitted value re-evaluates ready-to-shot and posts the saving events.
     */
    private void setSavingImageCount(int count) {

        if (count <= 0) {
            count = 0;
            profiler.tockWithDebug("saving completed");
        } else {
            profiler.tick();
        }

        savingImageCount.onNext(count);

        if (AppConfig.isDebug()) {
            LOG.debug("== setSavingImageCount : " + count);
        }
    }

    public void decreaseSavingImage() {
        setSavingImageCount(savingImageCount.getValue() - 1);
    }

    /**
     * Errors from the strategy are logged so takePicture can continue.
     */
    public void stopZoom() {
        try {
            sdkStrategy.stopZoom();
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    public void doZoomIn() {
        sdkStrategy.doZoomIn();
    }

    public void doZoomOut() {
        sdkStrategy.doZoomOut();
    }

    public boolean isExposureSupported() {
        return isExposureSupported;
    }

    /**
     * Slider maximum, including the two padding slots when present; 0 when exposure is
     * unsupported.
     */
    public int getMaxZeroBasedExposure() {
        if (!isExposureSupported) {
            return 0;
        }

        return maxZeroBasedExposure;
    }

    /**
     * Converts the slider value to a device index, writes it into the cache, persists it per
     * camera and applies it through the strategy. It needs onStateChangedListener to be set before
     * use.
     */
    public void setZeroBasedExposure(int zeroBasedExposure) {
        if (!isExposureSupported) {
            return;
        }

        int exposure = getExposureIndexFromZeroBasedExposure(zeroBasedExposure);
        getCachedParams().setExposureCompensation(exposure);
        statePref.setExposure(getCurCameraId(), exposure);
        sdkStrategy.setExposureCompensation(exposure);
        onStateChangedListener.onExposureChanged();

        LOG.info("setZeroBasedExposure " + exposure);
    }

    /**
     * Clamps to the slider range. With padding, the slots just above the pivot collapse onto zero.
     * Example with min -12: slider 12, 13 and 14 all give index 0, 15 gives 1, and 26 gives 12.
     * Without padding the index is simply slider minus the pivot.
     */
    private int getExposureIndexFromZeroBasedExposure(int zeroBasedExposure) {
        if (zeroBasedExposure > maxZeroBasedExposure) {
            zeroBasedExposure = maxZeroBasedExposure;
        } else if (zeroBasedExposure < 0) {
            zeroBasedExposure = 0;
        }

        zeroBasedExposureProgress = zeroBasedExposure;

        int pivot = -getCachedParams().getMinExposureCompensation();
        int value = zeroBasedExposureProgress;
        if (exposureZeroProgressPadded && zeroBasedExposureProgress > pivot) {
            int diff = zeroBasedExposureProgress - pivot;

            if (diff <= 1) {
                value -= diff;
            } else {
                value -= 2;
            }
        }

        return value - pivot;
    }

    /**
     * Inverse of the mapping above. With padding, zero shifts up one slot and positive values two,
     * so with min -12 index -1 gives 11, 0 gives 13 and 1 gives 15.
     */
    private int getZeroBasedExposureFromExposureIndex(int exposure) {
        int offset = 0;

        if (exposureZeroProgressPadded) {
            if (exposure == 0) {
                offset = 1;
            } else if (exposure > 0) {
                offset = 2;
            }
        }

        return offset + (-getCachedParams().getMinExposureCompensation()) + exposure;
    }

    public int getZeroBasedExposure() {
        if (!isExposureSupported) {
            return 0;
        }

        return zeroBasedExposureProgress;
    }

    public String getExposureString() {
        if (!isExposureSupported) {
            return getExposureString(0, 0f);
        }

        return getExposureString(getCachedParams().getExposureCompensation(), getCachedParams().getExposureCompensationStep());
    }

    /**
     * Rounds compensation times step to tenths. Example: index 3 with step 0.333 gives 10, shown
     * as "+1.0"; index -1 with step 0.5 gives "-0.5"; zero prints a leading space, as " 0.0".
     */
    private String getExposureString(int exposure, float step) {

        int value = Math.round(exposure * step * 10);

        char sign = value > 0 ? '+' : value < 0 ? '-' : ' ';
        return String.format("%s%d.%d", sign, Math.abs(value) / 10, Math.abs(value) % 10);

    }

    public int getExposure() {
        if (!isExposureSupported) {
            return 0;
        }

        return getCachedParams().getExposureCompensation();
    }

    /**
     * Rounds the ratio up to tenths: 150 gives "x 1.5" and 143 gives 14.3, rounded up to 15, also
     * "x 1.5".
     */
    public String getZoomString() {
        int zoomRatio = getZoomRatio();
        // get upper limit after dividing 10

        float f = (float) zoomRatio / (float) 10;
        int n = (int) Math.ceil(f);

        return String.format("x %s.%s", Integer.toString(n / 10), Integer.toString(n % 10));
    }


    /**
     * Needs at least two flash types, so a device offering only one mode counts as having no flash
     * control.
     */
    public boolean isFlashSupported() {
        if (!isCameraOpened()) return false;

        return getSupportedFlashTypes().size() >= 2;
    }

    /**
     * @return true once open() has completed, until release() is called.
     */
    public boolean isCameraOpened() {
        return isCameraOpened.getValue();
    }

    /**
     * Feeds the ready-to-shot combination along with the other readiness subjects.
     */
    public void setCameraOpened(boolean opened) {

        isCameraOpened.onNext(opened);
    }

    /**
     * While true, isReadyToShot is false.
     */
    public void setFullScreenTransition(boolean fullTransition) {
        fullScreenTransition.onNext(fullTransition);
    }

    public boolean isFullScreenTransition() {
        return fullScreenTransition.getValue();
    }


    /**
     * Notified on the UI thread for focus-move events, so it must be set before continuous focus
     * callbacks arrive.
     */
    public OnModelChangedEventListener onModelChangedEventListener;
    private OnCameraStateChangedListener onStateChangedListener;

    public void setOnModelChangedEventListener(OnModelChangedEventListener listener) {
        onModelChangedEventListener = listener;
    }

    /**
     * Queues a cancel and then a restore of continuous focus; both run on the camera thread in
     * that order.
     */
    public void refreshFocus() {
        handler.sendEmptyMessage(MSG_CANCEL_AUTO_FOCUS);
        handler.sendEmptyMessage(MSG_PREPARE_CONTINUOUS_FOCUS);
    }

    /**
     * Depends on the current camera mode's continuous support. It turns false while the blur
     * out-focus view is visible or a touch is in progress.
     */
    public boolean isContinuousFocusSupported() {
        boolean continuousModeSupported = (tc.vm.getCameraMode() == ViewModel.CameraMode.PICTURE && continousPictureFocusSupported) || (tc.vm.getCameraMode() == ViewModel.CameraMode.VIDEO && continousVideoFocusSupported);

        return continuousModeSupported && !fx2Param.op.getBlurType().isOutFocusViewVisible() && !touching;
    }

    /**
     * True switches to AUTO, removes the move callback and queues a commit. False only clears the
     * flag, and continuous focus returns with the next restore message.
     */
    public void setTouching(boolean touching) {
        this.touching = touching;

        if (touching) {
            Camera.Parameters params = getParameters();
            setAutoFocusMoveCallback(null);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            setParameters(params);
        }
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean isSavingInProgress() {
        return savingImageCount.getValue() > 0;
    }

    /**
     * Requires both no pending saves and a status other than TAKING.
     */
    public boolean isSafeToChange() {
        return savingImageCount.getValue() <= 0 && getCameraStatus().isSafeToChange();
    }

    public CameraParam getCameraParam() {
        return cameraParam;
    }

    /**
     * The opened flag is true for OPENED_BUT_PREVIEW_NOT_READY, TAKING,
     * OPENED_BUT_PREVIEW_NEED_TO_RESTART and PREVIEW_READY, and false for the other four states.
     */
    public enum CameraStatus {
        NOT_OPENED,
        OPENNING,
        OPENED_BUT_PREVIEW_NOT_READY(true),
        TAKING(true),
        OPENED_BUT_PREVIEW_NEED_TO_RESTART(true),
        PREVIEW_READY(true),
        STOPING_PREVIEW,
        CLOSING;

        private boolean opened;

        private CameraStatus() {
            opened = false;
        }

        private CameraStatus(boolean b) {
            opened = b;
        }

        public boolean isReadyToPreview() {
            return equals(PREVIEW_READY);
        }

        public boolean isOpened() {
            return opened;
        }

        /**
         * Allows stopPreview from a ready preview or one waiting to restart.
         */
        public boolean ableToStopPreview() {
            return isReadyToPreview() || equals(OPENED_BUT_PREVIEW_NEED_TO_RESTART);
        }

        /**
         * TAKING is the only state that blocks preview starts and camera-thread messages.
         */
        public boolean isSafeToChange() {
            return !equals(TAKING);
        }
    }


    /**
     * Must be set before open and release, which call open, release and capture on it.
     */
    public void setCameraRenderCtrl(CameraRenderCtrl renderCtrl) {
        this.renderCtrl = renderCtrl;

    }

    private CameraRenderCtrl renderCtrl;

    /**
     * Counting down both latches wakes any thread blocked in open or startPreview. The destroyed
     * flag stops later live-ready updates, and both buses and all Rx subscriptions are dropped,
     * while the camera thread keeps running.
     */
    public void onDestroy(){
        latchForSurfaceReady.countDown();
        latchForLiveReady.countDown();
        destroyed = true;

        bus.unregister(this);
        BusHolder.gBus.unregister(this);
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }

    /**
     * Quits the camera thread only after onDestroy; quitting discards messages still pending in
     * its queue.
     */
    public void releaseThreadSafely(){

        if(!destroyed){
            return;
        }

        handlerThread.quit();
    }

    public EditMode getEditMode() {
        return cameraParam.getEditMode();
    }

    public Bus getBus() {
        return bus;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }


    public boolean hasFull() {
        return hasFull;
    }

    /**
     * Delegates to the mode state held by tc, so it needs setTakeCtrl first.
     */
    public AspectRatioType getAspectRatioType() {
        return tc.tm.getEffAspectRatioType();
    }


    /**
     * Permission relevant method
     */

    public boolean hasCameraPermission() {
        return hasCameraPermission;
    }

    public void setCameraPermission(boolean state) {
        hasCameraPermission = state;
    }

    public boolean isShowPermissionDialog() {
        return isShowPermissionDialog;
    }

    public void setShowPermissionDialog(boolean state) {
        isShowPermissionDialog = state;
    }

    /**
     * Only the dialog flag is saved; camera permission state is not kept across recreation.
     */
    public void onSaveState(Bundle outState) {
        outState.putBoolean(KEY_PERMISSION_DIALOG, isShowPermissionDialog);
    }

    /**
     * A missing key restores false.
     */
    public void restoreState(Bundle inState) {
        isShowPermissionDialog = inState.getBoolean(KEY_PERMISSION_DIALOG, false);
    }
}
