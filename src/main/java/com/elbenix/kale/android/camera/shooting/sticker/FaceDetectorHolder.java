/*
 * Holds the single face tracker for the process in an enum singleton, builds it lazily on a
 * dedicated background thread, and exposes a handler that callers use for tracker work. Status
 * moves from NOT_READY to RESERVED when a build is queued, then to ACTIVATED on success or back to
 * NOT_READY on failure, and ACTIVATED is posted on the event bus so listeners can pick up the
 * tracker.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.MainThread;

import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.shooting.record.video.VideoCtrl;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.util.SafeRunnable;
import com.elbenix.kale.android.config.KaleConfig;
import com.uls.multifacetrackerlib.UlsMultiTracker;
import com.uls.multifacetrackerlib.UlsTrackerMode;

import jp.naver.android.commons.lang.LogObject;

// 싱글톤 모드, 어쨌든 엔진은 하나만 돌린다.
public enum FaceDetectorHolder{
    INSTANCE;

    static final LogObject LOG = new LogObject("FaceDetector");

    /**
     * Set only after activation and initialisation succeed; it is null before that.
     */
    public UlsMultiTracker tracker;

    private HandlerThread handlerThread;
    /**
     * Starts as the main-thread handler and is replaced by the DetectorThread handler on the first
     * lazy load.
     */
    public Handler handler;

    private boolean enabled = true;

    /**
     * When this is true, Ctrl ignores hardware face callbacks.
     */
    public boolean swOnly = false;

    public Status status = Status.NOT_READY;

    private FaceDetectorHolder() {
        handler = MainHandler.handler;
    }

    public boolean isEnabled() {
        // Requires the enabled flag and video recording support before the library load result is
        // checked.
        boolean hwTracker = enabled && VideoCtrl.isVideoRecordSupported();
        if (!hwTracker) {
            return false;
        }

        return UlsMultiTracker.loadIfNotLoadingExecuted();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSwOnly(boolean swOnly) {
        this.swOnly = swOnly;
    }

    /**
     * Synchronized, so two builds cannot run at once; any exception leaves the status at
     * NOT_READY.
     */
    public synchronized Status buildTracker(Context context) {
        try {
            HandyProfiler profiler = new HandyProfiler(LOG);

            LOG.debug("=== buildTracker - begin");

            UlsMultiTracker tracker = new UlsMultiTracker(KaleConfig.INSTANCE.context, 5);
            profiler.tockWithInfo("=== step 1 - create tracker===");
            boolean activateTracker = tracker.activate("YOUR_ULS_ACTIVATION_KEY");
            profiler.tockWithInfo("=== step 2 - activate tracker" + activateTracker);
            // A failed activation returns NOT_READY without keeping the tracker, so a later
            // doLazyLoading call retries the build.
            if (!activateTracker) {
                LOG.error("Activation key failed");
                status = Status.NOT_READY;
                return status;
            }
            tracker.initialise();
            tracker.setTrackMode(UlsTrackerMode.TRACK_FACE_AND_POSE);
            // The tracker is published only after initialise and mode setup have run.
            this.tracker = tracker;
            status = Status.ACTIVATED;

            BusHolder.gBus.post(Status.ACTIVATED);

            profiler.tockWithInfo("=== step 3 - init tracker");
        } catch (Throwable e) {
            status = Status.NOT_READY;
            LOG.warn(e);
        }
        return status;
    }

    @MainThread
    public void doLazyLoading(final Context context) {
        if (!INSTANCE.isEnabled()) {
            return;
        }

        // RESERVED or ACTIVATED means a build is queued or done, so only NOT_READY starts a new
        // one.
        if (status.isReservedOrReady()) {
            return;
        }

        // The thread is created once and reused for later builds and tracker work.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("DetectorThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        // Set before posting, so repeated main-thread calls do not queue a second build.
        status = Status.RESERVED;
        handler.post(new SafeRunnable() {
            @Override
            protected void runSafely() throws Exception {
                buildTracker(context);
            }
        });
    }

    public enum Status{
        NOT_READY, RESERVED, ACTIVATED;

        public boolean isActivated() {
            return Status.ACTIVATED == this;
        }
        public boolean isReservedOrReady() {
            return Status.NOT_READY != this;
        }
    }
}
