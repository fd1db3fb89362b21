/*
 * Drives face tracking for the camera preview: hardware face callbacks and preview frames both
 * feed a shared tracker taken from FaceDetectorHolder, and the results are copied into the five
 * face slots of FaceModel. Hardware rectangles are mapped to preview pixels and queued on the
 * holder's handler. Each preview frame updates the tracker inside the renderer's frame callback
 * and, when no hardware face has been seen recently, schedules a throttled software search.
 * Tracker addFaces and update calls share one lock object, and detection waits 500 ms after
 * preview start or rotation.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.receiver.NetworkStateReceiver;
import com.welsatra.camera.open.common.util.OrientationUtil;
import com.welsatra.camera.open.shooting.controller.BaseCtrl;
import com.welsatra.camera.open.shooting.controller.BaseViewEx;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.PictureSize;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.camera.open.shooting.widget.FaceView;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.StopWatch;
import com.welsatra.common.android.utils.util.SafeRunnable;
import com.elbenix.kale.android.config.KaleConfig;
import com.nhn.android.common.image.filter.FilterOasisRenderer;
import com.squareup.otto.Subscribe;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.naver.android.commons.lang.LogObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import static com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder.INSTANCE;

public class FaceDetection {

    static final LogObject LOG = new LogObject("FaceDetection");

    /**
     * View side of the feature: registers itself as tc.faceDetection so Ctrl can reach its view,
     * and owns the FaceModel and the debug FaceView.
     */
    public static class ViewEx extends BaseViewEx {
        public FaceModel faceModel;

        public FaceView faceView;

        public final Ctrl ctrl;

        public ViewEx(TakeCtrl tc) {
            super(tc);
            tc.faceDetection = this;
            ctrl = new Ctrl(tc, faceModel);
        }

        @Override
        protected void onCreate() {
            faceModel = new FaceModel();
        }

        @Override
        public void onReady() {
            super.onReady();
            // Ctrl.onReady copies this reference through tc.faceDetection, so it has to be set
            // before that runs.
            faceView = (FaceView) vf.findViewById(R.id.face_view);
            faceView.setTc(tc);
        }
    }

    /**
     * Controller that takes hardware face callbacks and one-shot preview frames, turns them into
     * tracker input, and writes tracker output into FaceModel.
     */
    public static class Ctrl extends BaseCtrl implements Camera.PreviewCallback {
        private final FaceModel faceModel;

        FaceView faceView;
        /**
         * Shared tracker from FaceDetectorHolder; it is null until the holder has built it and is
         * refreshed on each holder Status event.
         */
        UlsMultiTracker mTracker;
        /**
         * Time of the last software search; together with lastElapsedTime it sets how often
         * findFacesAndAdd may run.
         */
        private long lastCheckTime = 0;

        // matrix section
        Matrix cameraMatrix = new Matrix();
        /**
         * The public matrices are rebuilt together each time preview becomes ready; see
         * onStatus(ReadyToPreviewStatus).
         */
        public Matrix normalizedMatrix = new Matrix();
        public Matrix shapeMatrix = new Matrix();
        public Matrix vertexMatrix = new Matrix();
        public Matrix portraitMatrix = new Matrix();

        /**
         * Start of the current detection window; Long.MAX_VALUE keeps safeToRunDetector false
         * until preview is ready again.
         */
        private long previewStartedTime;

        /**
         * Each value pushed here restarts a 500 ms debounce; once it goes quiet, faceDetectedByHw
         * is set back to false whatever value was pushed.
         */
        BehaviorSubject<Boolean> delayedFaceDetectionReset = BehaviorSubject.create(false);
        /**
         * True while hardware faces keep arriving in normal orientation; while it is true,
         * needToRunSwDetection returns false.
         */
        public BehaviorSubject<Boolean> faceDetectedByHw = BehaviorSubject.create(false);

        public Ctrl(TakeCtrl tc, FaceModel faceModel) {
            super(tc);
            this.faceModel = faceModel;
        }

        public int windowDefaultRotation;

        /**
         * Lock that serializes the tracker's addFaces and update calls made from the posted
         * runnables.
         */
        Object sync = new Object();

        @Override
        public void onReady() {
            super.onReady();

            faceView = tc.faceDetection.faceView;

            WindowManager wm = (WindowManager) tc.owner.getSystemService(Context.WINDOW_SERVICE);
            windowDefaultRotation = Orientation.getAngleFromRotation(wm.getDefaultDisplay().getRotation());

            // May still be null here; the Status subscriber below picks up the tracker once the
            // holder has built it.
            mTracker = INSTANCE.tracker;

            loadLibraryIfNeeded();

            initRx();

            subscriptions.add(KaleConfig.INSTANCE.showDebug.subscribe(show -> faceView.setVisibility(show ? View.VISIBLE : View.GONE)));
            subscriptions.add(tc.cm.isCameraOpened.distinctUntilChanged().subscribe(isOpened -> {
                LOG.debug("=== isCameraOpened " + isOpened);

                // Opening or closing the camera restarts the detection timer and clears the face
                // model.
                reset();
            }));
        }

        /**
         * Wires the debounce: after 500 ms on the main thread with no new event, the hardware flag
         * is cleared so software detection can run again.
         */
        private void initRx() {
            delayedFaceDetectionReset
                    .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            faceDetectedByHw.onNext(false);
                        }
                    });

            faceDetectedByHw.distinctUntilChanged()
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean value) {
                            LOG.debug(String.format(Locale.US, "=== faceDetectedByHw (%s, %d)",
                                            value, tc.vm.orientation.degree
                                    )
                            );
                        }
                    });
        }

        /**
         * 얼굴검출을 실시해야 하는 상태인지 확인한다.
         */
        public boolean needToDetectFace() {
            return tc.fx2Param.getOutFocusType().isAuto() || tc.vm.liveState.isStickerEdited();
        }

        /**
         * Each of these events retries the lazy load against the current settings.
         */
        @Subscribe
        public void onStatus(PopupType type) {
            loadLibraryIfNeeded();
        }

        @Subscribe
        public void onStatus(NetworkStateReceiver.NetworkActivated activated) {
            loadLibraryIfNeeded();
        }

        /**
         * 현재 설정에 맞춰서 가볍게 로딩한다.
         */
        public void loadLibraryIfNeeded() {
            // Sticker mode alone is enough to start loading, even when needToDetectFace is false.
            if (needToDetectFace() || tc.vm.isStickerMode()) {
                INSTANCE.doLazyLoading(tc.owner);
            }
        }

        @Subscribe
        public void onStatus(FaceDetectorHolder.Status status) {
            // The holder posts ACTIVATED after building the tracker, and this handler picks up the
            // new instance.
            mTracker = INSTANCE.tracker;
        }

        @Subscribe
        public void onStatus(CameraModelIntf.ReadyToPreviewStatus status) {
            if (!tc.cm.isReadyToPreview()) {
                return;
            }

            cameraMatrix.reset();
            /* map camera face coordinates ([-1000, 1000] on each axis) to preview pixels */
            PictureSize previewSize = tc.cm.getPreviewSize();
            // Worked example for a 1280x720 preview: camera corner (-1000,-1000) scales to
            // (-640,-360) and then translates to (0,0), while (1000,1000) lands on (1280,720).
            cameraMatrix.postScale(previewSize.width / 2000.f, previewSize.height / 2000.f);
            cameraMatrix.postTranslate(previewSize.width / 2.f, previewSize.height / 2.f);

            /* set matrix to convert camera coordinates to [0,1] (including inversion) */
            normalizedMatrix.reset();
            if (tc.cm.isFacingFront()) {
                // The front camera is mirrored, so y is flipped before the rotation.
                normalizedMatrix.postScale(1, -1);
            }
            normalizedMatrix.postRotate(tc.cm.cameraRotation);
            normalizedMatrix.postScale(1f / 2000f, 1f / 2000f);
            // Scaling by 1/2000 and shifting by 0.5 maps [-1000,1000] into [0,1]; with no flip and
            // no rotation, (1000,1000) becomes (1,1).
            normalizedMatrix.postTranslate(0.5f, 0.5f);

            /* set matrix for facial patterns */

            shapeMatrix.reset();
            // Turns preview pixels into [0,1]; the flip and rotation below pivot on (0.5,0.5) so
            // the result stays inside the unit square.
            shapeMatrix.postScale(1f / previewSize.width, 1f / previewSize.height);

            if (tc.cm.isFacingFront()) {
                shapeMatrix.postScale(1f, -1f, 0.5f, 0.5f);
            }
            shapeMatrix.postRotate(tc.cm.cameraRotation, 0.5f, 0.5f);
            portraitMatrix.set(shapeMatrix);
            // Portrait variant: the shape transform is turned half a turn and then scaled by
            // height and width, for example 720 by 1280 for a 1280x720 preview.
            portraitMatrix.postRotate(180.f, 0.5f, 0.5f);
            portraitMatrix.postScale(previewSize.height, previewSize.width); // portrait framebuffer size

            /* set drawVertex to vertices matrix ([0,1] to [-1,1] and inversion) */
            vertexMatrix.reset();
            vertexMatrix.postTranslate(-0.5f, -0.5f);
            // Maps x from 0 to -1 and from 1 to 1, and y from 0 to 1 and from 1 to -1, so y ends
            // up inverted.
            vertexMatrix.postScale(2f, -2f);
        }

        public void onFaceDetected(Camera.Face[] faces) {
            try {
                // Hardware faces are ignored before Ctrl is ready, before preview is ready, and in
                // software-only mode; any error is logged, not thrown.
                if (!ready || !tc.cm.isReadyToPreview() || INSTANCE.swOnly) {
                    return;
                }

                processLibrary(faces);
            } catch (Throwable e) {
                LOG.warn(e);
            }

        }

        @Subscribe
        public void onStatus(Orientation orientation) {
            // The orientation is stored even when preview is not ready.
            tc.faceDetection.faceModel.orientation = orientation;

            if (!tc.cm.isReadyToPreview()) {
                return;
            }
            // A rotation restarts the 500 ms settle window and pushes a value into the
            // hardware-flag debounce.
            previewStartedTime = System.currentTimeMillis();

            delayedFaceDetectionReset.onNext(false);
        }

        private void processLibrary(Camera.Face[] faces) {
            if (!INSTANCE.isEnabled()) {
                return;
            }
            // At most five faces are taken, matching the five FaceModel slots that buildFace
            // fills.
            int maxFaces = Math.min(5, faces.length);
            if (maxFaces > 0) {
                RectF[] rects = new RectF[maxFaces];
                int[] rotations = new int[maxFaces];
                int numFaces = 0;
                for (int i = 0; i < maxFaces; ++i) {
                    Rect rect = faces[i].rect;

                    // The slot gets the rectangle before the device-specific adjustment below
                    // changes it.
                    faceModel.fds.get(i).setFaceRect(rect);

                    // SC-06D bug work-around
                    if ("SC-06D".equals(Build.MODEL) && android.os.Build.VERSION_CODES.JELLY_BEAN == Build.VERSION.SDK_INT && tc.cm.isFacingFront()) {
                        // Adds left to right and top to bottom in place on faces[i].rect, so the
                        // RectF copied next sees the changed edges.
                        rect.right += rect.left;
                        rect.bottom += rect.top;
                    }

                    RectF mappedRect = new RectF(faces[i].rect);
                    cameraMatrix.mapRect(mappedRect);

                    // extreme cases
                    float ratio = mappedRect.width() / mappedRect.height();
                    if (ratio > 2.0f) {
                        return;
                    }
                    if (ratio < 0.5f) {
                        return;
                    }
                    rects[numFaces] = mappedRect;
                    rotations[numFaces] = getRotation();
                    numFaces++;
                }

                if (numFaces > 0) {

                    // Outside normal orientation, hardware faces count as no detection, which
                    // leaves software detection free to run.
                    if (!tc.vm.orientation.isNormal()) {
                        faceDetectedByHw.onNext(false);
                        return;
                    }

                    faceDetectedByHw.onNext(true);
                    // Keeps the debounce from clearing the hardware flag while faces keep
                    // arriving.
                    delayedFaceDetectionReset.onNext(true);

                    final int finalNumFaces = numFaces;
                    if (tc.cm.isReadyToPreview()&& mTracker != null) {
                        if (!readyToRunTracker()) {
                            return;
                        }
                        // The rotation is captured now and compared when the runnable runs, so
                        // faces computed for a different device angle are dropped.
                        final int rotation = getRotation();
                        INSTANCE.handler.post(new SafeRunnable() {
                            @Override
                            protected void runSafely() {
                                if (!readyToRunTracker()) {
                                    return;
                                }
                                if (rotation != getRotation()) {
                                    return;
                                }
                                synchronized (sync) {
                                    // The copies trim both arrays to the faces actually collected.
                                    mTracker.addFaces(Arrays.copyOf(rects, finalNumFaces), Arrays.copyOf(rotations, finalNumFaces));
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * When preview is not ready, Long.MAX_VALUE keeps safeToRunDetector false until a later
         * reset or orientation event sees preview ready.
         */
        public void reset() {
            if(tc.cm.isReadyToPreview()){
                previewStartedTime = System.currentTimeMillis();
            }else{
                previewStartedTime = Long.MAX_VALUE;
            }

            delayedFaceDetectionReset.onNext(false);
            faceModel.reset(tc);
        }

        /**
         * Gate shared by the hardware, per-frame and software paths: the tracker is built and
         * activated, the settings need faces, the camera is open, and 500 ms have passed since
         * preview start.
         */
        private boolean readyToRunTracker(){
            return mTracker != null
                    && INSTANCE.status.isActivated()
                    && needToDetectFace()
                    && tc.cm.isCameraOpened()
                    && safeToRunDetector();
        }

        /**
         * Returns the tracker's update result, which buildFace uses as the alive count; returns 0
         * when the gate is closed.
         */
        private int updateTracker(byte[] data, PictureSize previewSize) {
            if(!readyToRunTracker()){
                return 0;
            }

            return mTracker.update(data, previewSize.width, previewSize.height, UlsMultiTracker.ImageDataType.NV21);
        }

        StopWatch watch = new StopWatch();
        /**
         * Running estimate in ms of one software search plus offsetForSwDetection, which also
         * serves as the minimum gap between searches; it starts at 150.
         */
        long lastElapsedTime = 150;

        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            try {
                FilterOasisRenderer renderer = tc.renderCtrl.getRenderer();
                // Fallback handed to the renderer on every early exit, so the face model is
                // cleared for that frame.
                final SafeRunnable onFinish = new SafeRunnable() {
                    @Override
                    protected void runSafely() throws Exception {
                        buildFace(0);
                    }
                };

                // A frame from a camera other than CameraModel.camera is not recycled, and the
                // one-shot callback is not re-armed.
                if (camera == null || CameraModel.camera != camera) {
                    LOG.warn("=== onPreviewFrame invalid camera");

                    renderer.onPreviewFrame(onFinish);
                    return;
                }

                synchronized (CameraModel.sync) {
                    // Returns the buffer and re-arms the one-shot callback; without this, no
                    // further frames arrive.
                    camera.addCallbackBuffer(data);
                    camera.setOneShotPreviewCallback(this);
                }

                if (!INSTANCE.isEnabled() || !tc.cm.isReadyToPreviewAndOpened()) {
                    renderer.onPreviewFrame(onFinish);
                    return;
                }

                final PictureSize previewSize = tc.cm.getPreviewSize();
                final long previewTime = System.currentTimeMillis();

                INSTANCE.handler.removeCallbacks(lastTask);

                if (!readyToRunTracker()) {
                    renderer.onPreviewFrame(onFinish);
                    return;
                }
                // The tracker update and face building run in the renderer's frame callback, after
                // the gate check above has passed.
                renderer.onPreviewFrame(new SafeRunnable() {
                    @Override
                    protected void runSafely() throws Exception {
                        final int rotation = getRotation();
                        final int finalAlive;
                        HandyProfiler profiler = new HandyProfiler(LOG);
                        synchronized (sync) {
                            // Runs under sync, so an addFaces from the hardware path cannot
                            // interleave with this update.
                            finalAlive = updateTracker(data, previewSize);
                            if (KaleConfig.INSTANCE.debugDetector) {
                                profiler.tockWithDebug("updateTracker " + finalAlive);
                            }
                        }

                        // Both arguments are previewTime, so the age check passes here; the real
                        // frame age is checked again on the handler in detectFaceBySw.
                        if (needToRunSwDetection(previewTime, previewTime)) {
                            INSTANCE.handler.post(new SafeRunnable() {
                                @Override
                                protected void runSafely() throws Exception {
                                    detectFaceBySw(finalAlive, rotation, data, previewTime, previewSize);
                                }
                            });
                        }

                        // buildFace runs right away with this frame's count and does not wait for
                        // the software search posted above.
                        buildFace(finalAlive);
                    }
                });
            } catch (Throwable e) {
                LOG.warn(e);
            }

        }

        /**
         * Rechecks everything on the handler because time has passed: preview ready, same
         * rotation, gate open, fewer than five faces alive, frame younger than 500 ms, and enough
         * gap since the last search.
         */
        private void detectFaceBySw(int alive, int rotation, byte[] data, long previewTime, PictureSize previewSize) {
            if (!tc.cm.isReadyToPreview()) {
                return;
            }

            if (rotation != getRotation()) {
                return;
            }

            if (readyToRunTracker() && alive < 5) {
                long currTime = System.currentTimeMillis();
                if (needToRunSwDetection(previewTime, currTime)) {
                    profiler.tick();
                    lastCheckTime = currTime;

                    watch.start();
                    mTracker.findFacesAndAdd(data, previewSize.width, previewSize.height, rotation,
                            UlsMultiTracker.ImageDataType.NV21);
                    StopWatch stop = watch.stop();

                    // Example: a previous value of 150, a search taking 250 and an offset of 100
                    // give (150+250+100)/2 = 250 ms as the next minimum gap.
                    lastElapsedTime = (lastElapsedTime + stop.getElapsedTimeMillis()
                                    + offsetForSwDetection) / 2;

                    if (KaleConfig.INSTANCE.debugDetector) {
                        profiler.tockWithInfo("mTracker.findFacesAndAdd " + rotation);
                    }
                }
            }
        }

        /**
         * Public and mutable; it is added to each measured search time, so raising it spaces
         * searches further apart.
         */
        public static int offsetForSwDetection = 100;

        Runnable lastTask = SafeRunnable.NULL;

        HandyProfiler profiler = new HandyProfiler(LOG);

        /**
         * Copies tracker results into the five slots when alive is positive and clears them
         * otherwise; a closed gate forces alive to 0 so tracker state is not read.
         */
        private void buildFace(int alive) {
            if (!readyToRunTracker() && alive > 0) {
                LOG.warn("no need to build face");
                alive = 0;
            }
            if (alive > 0) {
                // All five slots are read from the tracker, not only the first alive ones.
                for (int i = 0; i < 5; ++i) {
                    final FaceData fd = faceModel.fds.get(i);
                    fd.mShape = mTracker.getShape(i);
                    fd.mShape3d = mTracker.getShape3D(i);
                    fd.mConfidence = mTracker.getConfidence(i);

                    float[] translation = mTracker.getTranslationInImage(i);
                    // Pose layout: three rotation angles with the third shifted by -4 degrees in
                    // radians, then image translation x and y, then image scale.
                    if (translation != null) {
                        fd.mPose = new float[6];
                        float[] rotAngles = mTracker.getRotationAngles(i);

                        fd.mPose[0] = rotAngles[0];
                        fd.mPose[1] = rotAngles[1];
                        fd.mPose[2] = rotAngles[2] + (float) Math.toRadians(-4); // offset
                        fd.mPose[3] = translation[0];
                        fd.mPose[4] = translation[1];
                        fd.mPose[5] = mTracker.getScaleInImage(i);
                    } else {
                        fd.mPose = null;
                    }

                    fd.mPoseQuality = mTracker.getPoseQuality(i);
                    fd.mGaze = mTracker.getGaze(i);
                    fd.mPupils = mTracker.getPupils(i);

                    fd.build(tc);
                }
            } else {
                // With alive at 0, this clears every slot.
                for (int i = alive; i < 5; ++i) {
                    final FaceData fd = faceModel.fds.get(i);
                    fd.mShape = null;
                    fd.mShape3d = null;
                    fd.mConfidence = null;
                    fd.mPose = null;
                    fd.mPoseQuality = 0;
                    fd.mGaze = null;
                    fd.mPupils = null;

                    fd.build(tc);
                }
            }
            // The model is rebuilt after the slots, so it sees this frame's data.
            faceModel.build(tc);

            // The debug overlay is redrawn only while it is shown; postInvalidate may be called
            // from a thread other than the UI thread.
            if (KaleConfig.INSTANCE.showDebug.getValue()) {
                faceView.postInvalidate();
            }
        }

        /**
         * 프리뷰가 시작되고 꽤 시간이 지난 후에 detector 를 가동한다.
         */
        private boolean safeToRunDetector() {
            // Example: if preview started at t, this is false at t+400 and true at t+501.
            return System.currentTimeMillis() - previewStartedTime > 500;
        }

        /**
         * 소프트웨어 얼굴검출(HW 검출이 실패한 경우에도 사용함)을 꼭 필요할 때에만 실시한다.
         */
        private boolean needToRunSwDetection(long previewTime, long currTime) {
            // Requires that no hardware face has been seen recently, that the frame is younger
            // than 500 ms, and that more than lastElapsedTime has passed since the last search.
            return needToDetectFace() &&
                    safeToRunDetector() &&
                    !faceDetectedByHw.getValue() &&
                    (currTime - previewTime < 500) &&
                    (currTime - lastCheckTime > lastElapsedTime);
        }

        public int getRotation() {
            CameraModel cm = tc.cm;
            // The front camera adds the device angle and the back camera subtracts it; for
            // example, compensated 90 on a back camera at device angle 90 gives 0 before
            // normalization.
            int compensated = cm.compensatedCameraRotation + (cm.isFacingFront() ? 1 : -1) * tc.vm.orientation.degree;
            return OrientationUtil.getNormalizedOrientation(compensated);
        }

    }
}
