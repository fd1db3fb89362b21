/*
 * Runs image filtering on a single background worker thread fed by a queue, and posts each result
 * to an ImageView through a Handler. Callers change a per-filter holder (BCS, opacity, reset) or
 * the shared Fx2Model, then reserve a task. Each reservation snapshots the holder and the model
 * and tags the ImageView with a link id. Clearable reservations drop older pending tasks, so only
 * the newest request runs. The worker filters the current original bitmap, publishes the result
 * through updateUI, and counts down a latch that clearQueueAndWaitUntilIdle waits on. Model-based
 * reservations are ignored until init, and cleanUp(true) interrupts the worker, which then runs
 * the exit listener.
 */
package com.welsatra.camera.open.edit.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.preference.FilterPreferenceAsyncImpl;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.common.android.image.CancelledAware;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.MemoryProfileHelper;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.exception.CancelledException;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.nhn.android.common.image.filter.FilterOasisRenderer;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.naver.android.common.exception.AssertException;

/**
 * 필터 작업을 수행하는 엔진</br>
 *
 * @see FilterHandler
 */
public class FilterHandlerImpl implements FilterHandler, CancelledAware {
    /**
     * Milliseconds the worker sleeps after each task, failed ones included, before it takes the
     * next.
     */
    static final int THREADING_DELAY_BETWEEN_TASK = 100;
    private static final String KEY_FX2_MODEL = "FilterHandlerImpl.KEY_FX2_MODEL";
    /**
     * Prefix for per-holder Bundle keys; the array index is appended, so index 3 is stored under
     * this string followed by 3.
     */
    private static final String KEY_FILTER_HOLDERS = "FilterHandlerImpl.KEY_FILTER_HOLDERS";

    private final ImageView iv;
    private final FilterOasisRenderer filterRenderer;
    /**
     * Source image for every queued task; init, changeBitmap and changeBitmapSync replace it and
     * cleanUp nulls it.
     */
    private Bitmap origBitmap;

    HandyFilter handyFilter;

    /**
     * Bound to the Looper of the constructing thread, so progress dialogs and FilterResultUpdater
     * run there.
     */
    Handler handler = new Handler();

    /**
     * One holder per FilterModel, indexed by ordinal; stays null in BEAUTY mode, where save and
     * restore skip holders.
     */
    FilterTypeHolder[] filterTypeHolders;

    private Runnable updateUICallback;

    /**
     * Shared effect settings; setFx2Model and adjustBCS copy values into this instance, and each
     * task copies it again when it is constructed.
     */
    private Fx2Model fx2Model = new Fx2Model();

    /**
     * Count is 1 while the worker runs a task and 0 otherwise; it starts at 0 so waiting before
     * any task returns at once, and it is replaced per task, hence volatile.
     */
    volatile CountDownLatch filterRunning = new CountDownLatch(0);
    LinkedBlockingQueue<FilterRunnable> queue = new LinkedBlockingQueue<FilterRunnable>();

    /**
     * Set by cleanUp and cleared only by init; exposed through cancelled() for CancelledAware
     * checks.
     */
    volatile boolean cancelled = false;

    private OnStateChangedListener onStateChangedListener;

    /**
     * The worker sets this back to true on every dequeue.
     */
    AtomicBoolean ableToClear = new AtomicBoolean(true); // while a non-clearable runnable is queued, the queue is not cleared

    /**
     * Interrupted only by a forced cleanUp.
     */
    Thread filterThreadWithQueue;

    /**
     * Run once on the worker thread after its loop ends, then dropped.
     */
    private Runnable exitListener;
    /**
     * Gates model-based reservations and result publishing; read across threads, hence volatile.
     */
    private volatile boolean inited = false;
    private Activity owner;
    /**
     * When true, reserveFilter(FilterRunnable) drops new tasks, although it still clears the queue
     * first for clearable ones.
     */
    private boolean stopReserveFlag = false;

    private Random random = new Random();

    /**
     * Seeds each holder's opacity from the preference store unless in BEAUTY mode, then starts the
     * worker thread, which waits on the empty queue even before init.
     */
    public FilterHandlerImpl(ImageView iv,
                             FilterOasisRenderer filterRenderer,
                             OnStateChangedListener onStateChangedListener,
                             Activity activity,
                             EditMode editMode) {
        this.iv = iv;
        this.onStateChangedListener = onStateChangedListener;
        owner = activity;
        this.handyFilter = new HandyFilterImpl(filterRenderer);
        this.filterRenderer = filterRenderer;

        if (editMode != EditMode.BEAUTY) {
            filterTypeHolders = new FilterTypeHolder[FilterModel.values().length];
            int i = 0;
            for (FilterModel type : FilterModel.values()) {
                filterTypeHolders[i] = new FilterTypeHolder(type);
                filterTypeHolders[i].opacity = FilterPreferenceAsyncImpl.instance().getFilterOpacity(type);
                i++;
            }
        }

        filterThreadWithQueue = new FilterThreadWithQueue();
        filterThreadWithQueue.start();
    }

    /**
     * Single consumer loop: takes a task, marks the latch busy, runs the task on the current
     * original bitmap, then releases the latch and pauses.
     */
    class FilterThreadWithQueue extends Thread {
        @Override
        public void run() {
            ImageLogger.info("===== FilterThreadWithQueue BEGIN =====");
            // Exits only on interrupt, either seen here or thrown by take().
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    FilterRunnable filterRunnable = queue.take();
                    // Any dequeue re-enables clearing, so a non-clearable task protects the queue
                    // only until the worker takes its next item.
                    ableToClear.set(true);
                    filterRunning = new CountDownLatch(1); // init value with 1
                    // Read at run time rather than at reservation, so a task queued before
                    // changeBitmap filters the newer image.
                    Bitmap bitmap = getOrigBitmap();
                    ImageLogger.info(String.format("========== run filter (%s, %s) from queue ", bitmap.toString(), filterRunnable));
                    filterRunnable.run(bitmap);
                } catch (InterruptedException e) {
                    ImageLogger.debug("FilterThreadWithQueue is interrupted ");
                    break;
                } catch (Exception e) {
                    ImageLogger.warn(e);
                } finally {
                    // Runs on every path, interrupt included; counting down a latch already at
                    // zero has no effect.
                    filterRunning.countDown();
                    // SystemClock.sleep ignores interrupts, so the full delay also elapses before
                    // the loop exits.
                    SystemClock.sleep(THREADING_DELAY_BETWEEN_TASK);
                }
            }
            if (exitListener != null) {
                ImageLogger.info("===== FilterThreadWithQueue exitListener =====");
                exitListener.run();
                exitListener = null;
            }
            ImageLogger.info("===== FilterThreadWithQueue END =====");
        }
    }

    /**
     * Immutable description of one reservation; the holder is copied so later edits to the shared
     * holder do not change a queued task.
     */
    static class FilterTaskParam {
        public final FilterTypeHolder holder;
        public final ImageView iv;
        public final boolean applyNewRandomFlag;
        public final FilterModel type;
        public final int linkId;

        public boolean isOriginal() {
            return this.holder.isOriginal();
        }

        public FilterTaskParam(FilterTypeHolder holder, FilterModel type, ImageView iv, boolean applyNewRandomFlag, int linkId) {
            this.holder = new FilterTypeHolder(holder); // try snapshot holder
            this.type = type;
            this.iv = iv;
            this.applyNewRandomFlag = applyNewRandomFlag;
            this.linkId = linkId;
        }

    }

    /**
     * Returns the shared holder for a type by ordinal; needs the holders array, which is not built
     * in BEAUTY mode.
     */
    @Override
    public synchronized FilterTypeHolder getFilterTypeHolder(FilterModel type) {
        return filterTypeHolders[type.ordinal()];
    }

    @Override
    public HandyFilter getHandyFilter() {
        return handyFilter;
    }

    @Override
    public FilterHandler setUpdateUICallback(Runnable updateUICallback) {
        this.updateUICallback = updateUICallback;
        return this;
    }

    @Override
    public Fx2Model getFx2Model() {
        return fx2Model;
    }

    @Override
    public void setFx2Model(Fx2Model fx2Model) {
        // Copies into the existing instance, so references obtained from getFx2Model stay current.
        this.fx2Model.set(fx2Model);
    }

    @Override
    public void reserveFilter(FilterModel type, boolean applyNewRandomFlag, FilterCallback callback) {
        // The ordinal serves as the link id, so repeated requests for the same filter share one
        // id.
        reserveFilter(type, applyNewRandomFlag, callback, type.ordinal());
    }

    /* package */ class NormalFilterRunnable extends FilterRunnable {
        /**
         * Filters one snapshot: regenerates random params if asked, optionally schedules a delayed
         * progress dialog, filters through handyFilter, and hands a non-null result to updateUI.
         */
        FilterTypeHolder holder;
        String uri;
        ImageView iv;
        boolean newRandomFlag;
        int linkId;
        private final boolean showProgressIfNeeded;
        private final FilterCallback callback;
        private Fx2Model fx2Model;

        /**
         * Delay in ms before the dialog appears; a task that finishes sooner never shows it,
         * because the hide step removes the pending show.
         */
        private static final int TIME_TO_SHOW_PROGRESS = 500;
        private SimpleProgressDialog progressDialog;

        public NormalFilterRunnable(FilterTaskParam param, boolean showProgressIfNeeded, Fx2Model fx2Model, FilterCallback filterCallback) {
            this.holder = param.holder;
            // Taken from the bitmap current at construction and later joined with the link id to
            // key the result; for a 1920-high, 1080-wide image and link id 5 the key ends in
            // .1920x1080_5.
            this.uri = FilterHelper.getURIFromResource(getOrigBitmap(), holder.filterModel);
            this.iv = param.iv;
            this.newRandomFlag = param.applyNewRandomFlag;
            this.linkId = param.linkId;
            this.showProgressIfNeeded = showProgressIfNeeded;
            this.callback = filterCallback;
            // Copied so that Fx2Model changes made after reservation do not alter this task.
            this.fx2Model = new Fx2Model(fx2Model);
        }

        /**
         * 해당 bitmap 에 필터링작업을 수행한다.
         *
         * @param doBitmap 필터링 대상 이미지
         */
        @Override
        public void run(Bitmap doBitmap) {
            try {
                changeRandomIfNewRandom();
                if (showProgressIfNeeded) {
                    showProgressIfNeeded();
                }
                final Bitmap filteredBitmap = doFilter(doBitmap, holder);

                // A null result, such as one from a null source bitmap, skips publishing but still
                // runs the UI callback.
                if (filteredBitmap != null) {
                    SafeBitmap safeBitmap = new SafeBitmap(filteredBitmap, uri + "_" + linkId);
                    updateUI(safeBitmap, holder, iv, linkId, callback);
                } else {
                    updateUICallback.run();
                }
                MemoryProfileHelper.infoHeapMemoryInfo(uri);
            } catch (CancelledException e) {
                ImageLogger.warn("== FilterThread is cancelled ==", e);
            } catch (Exception e) {
                ImageLogger.warn("FilterThread", e);
            } finally {
                hideProgressIfNeeded();
            }
        }

        Runnable showProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // With more tasks pending, another run follows, so no dialog is shown for this
                // one.
                if (queue.size() > 0) {
                    ImageLogger.warn("skip show progress");
                    return;
                }
                progressDialog = new SimpleProgressDialog(owner);
                if (owner instanceof EditActivity) {
                    ((EditActivity) owner).update(progressDialog);
                }
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        };

        private void showProgressIfNeeded() {
            handler.postDelayed(showProgressRunnable, TIME_TO_SHOW_PROGRESS);
        }

        private void hideProgressIfNeeded() {
            // Posted to the same handler that shows the dialog, so a pending show is removed and a
            // shown dialog is hidden without racing the show step.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(showProgressRunnable);
                    if (progressDialog != null) {
                        progressDialog.hide();
                        progressDialog = null;
                    }
                }
            });
        }

        private void changeRandomIfNewRandom() {
            // Only random-type holders with the flag set get new params, and the new param is
            // written back to the shared holder so later reservations reuse it.
            if (holder.isRandom() && newRandomFlag) {
                holder.updateRandomParam();
                getFilterTypeHolder(holder.filterModel).setCurRandomParam(holder.getCurRandomParam());
            }
        }

        private Bitmap doFilter(Bitmap doBitmap, FilterTypeHolder holder) {
            if (doBitmap == null) {
                ImageLogger.warn("null bitmap");
                return null;
            }
            return handyFilter.doFilterWithHolder(doBitmap, holder, fx2Model);
        }
    }

    @Override
    public void reserveFilter(FilterRunnable runnable) {
        // For a clearable task, every pending task is dropped first, so rapid requests collapse to
        // the newest: with A running and B queued, reserving C discards B.
        if (!runnable.ableToClear()) {
            ableToClear.set(false);
        } else {
            if (ableToClear.get()) {
                queue.clear();
            }
        }
        // Checked after clearing, so with the flag set a clearable request still empties the queue
        // but adds nothing.
        if (stopReserveFlag) {
            return;
        }
        try {
            queue.put(runnable);
        } catch (InterruptedException e) {
            ImageLogger.warn(e);
        }
    }

    /**
     * Ignored when not inited; otherwise tags the ImageView with linkId, snapshots the shared
     * holder, and queues a task with the progress dialog enabled.
     */
    private void reserveFilter(FilterModel type, boolean applyNewRandomFlag, FilterCallback filterCallback, int linkId) {
        if (!checkInited()) {
            return;
        }
        FilterTypeHolder holder = getFilterTypeHolder(type);
        ImageLogger.info("=== reserveFilter " + holder.toString());
        FilterHelper.linkImageViewAndLinkId(iv, linkId);
        FilterTaskParam param = new FilterTaskParam(holder, holder.filterModel, iv, applyNewRandomFlag, linkId);
        reserveFilter(new NormalFilterRunnable(param, true, fx2Model, filterCallback));
    }

    @Override
    public void adjustBCS(FilterModel type, int brightness, int contrast, int saturation, FilterCallback filterCallback) {
        FilterTypeHolder holder = getFilterTypeHolder(type);
        // The shared holder changes before reserving, so the snapshot taken there includes the new
        // values.
        holder.setBCS(brightness, contrast, saturation);
        reserveFilter(type, false, filterCallback);
    }

    @Override
    public void adjustBCS(FilterModel type, Fx2Model fx2Model) {
        adjustBCS(type, fx2Model, null);
    }

    @Override
    public void adjustBCS(FilterModel type, Fx2Model fx2Model, FilterCallback filterCallback) {
        // Values are copied in before reserving, since the task copies this.fx2Model when it is
        // constructed.
        this.fx2Model.set(fx2Model);
        reserveFilter(type, false, filterCallback);
    }

    @Override
    public void setOpacity(FilterModel type, int opacity, FilterCallback filterCallback) {
        FilterTypeHolder holder = getFilterTypeHolder(type);
        holder.setOpacity(opacity);
        reserveFilter(type, false, filterCallback);
    }

    @Override
    public void init(Bitmap originalBitmap) {
        // Repeated init is ignored; cleanUp must clear inited before a new bitmap can be set.
        if (inited) {
            return;
        }
        cancelled = false;
        // Must come before inited is set, since setSafeBitmap refuses while inited.
        setSafeBitmap(originalBitmap);
        inited = true;
    }

    @Override
    public Bitmap getOrigBitmap() {
        return origBitmap;
    }

    @Override
    public void changeBitmap(Bitmap image, FilterModel type) {
        if (ImageLogger.canInfo()) {
            ImageLogger.info(String.format("changeBitmap (%s) BEGIN", image));
        }
        // Clears inited, sets cancelled and nulls origBitmap, so the init below accepts the new
        // image and clears cancelled again.
        cleanUp(false);
        // A mutable copy is stored, not the caller's bitmap.
        Bitmap copiedImage = image.copy(image.getConfig(), true);
        init(copiedImage);
        // A random id rather than the ordinal, so this request's tag differs from ordinal-based
        // reservations of the same type.
        int linkIdFromImageView = generateLinkId();
        if (ImageLogger.canInfo()) {
            ImageLogger.info(String.format("changeBitmap (%s, %s, %d) END", copiedImage, type, linkIdFromImageView));
        }
        reserveFilter(type, false, null, linkIdFromImageView);
    }

    private int generateLinkId() {
        return random.nextInt();
    }

    private void cancel() {
        cancelled = true;
    }

    @Override
    public void cleanUp(boolean forceToRelease) {
        // A forced release drops the UI callback, the state listener and the activity, and init
        // does not restore them.
        if (forceToRelease) {
            setUpdateUICallback(null);
            onStateChangedListener = null;
            owner = null;
        }
        // Done before the inited check, so even a handler that was never inited loses its bitmap
        // and view content.
        origBitmap = null;
        ImageCacheHelper.releaseImageView(iv);
        // With nothing inited there is nothing to cancel, but a forced release still interrupts
        // the worker.
        if (!inited) {
            releaseIfForceToRelease(forceToRelease);
            return;
        }
        cancel();
        releaseIfForceToRelease(forceToRelease);
        inited = false;
    }

    private void releaseIfForceToRelease(boolean forceToRelease) {
        if (!forceToRelease) {
            return;
        }
        // Once the worker ends, tasks put in the queue are never run.
        if (filterThreadWithQueue != null) {
            filterThreadWithQueue.interrupt();
        }
    }

    private void setSafeBitmap(Bitmap image) {
        if (inited) {
            ImageLogger.warn("can not set safeBitmap");
            return;
        }
        AssertException.assertNotNull(image);
        this.origBitmap = image;
    }

    @Override
    public boolean cancelled() {
        return cancelled;
    }

    /**
     * Runs on whichever thread ran the task, usually the worker; only FilterResultUpdater goes
     * through the handler, and when not inited the result is released instead of shown.
     */
    void updateUI(SafeBitmap compositeSafeBitmap, FilterTypeHolder holder, ImageView iv, int linkId, FilterCallback filterCallback) {
        if (!checkInited()) {
            compositeSafeBitmap.release();
            return;
        }
        // When posting fails, no updater owns the bitmap, so it is released here.
        if (!handler.post(new FilterResultUpdater(this, compositeSafeBitmap, iv, linkId, updateUICallback))) {
            ImageLogger.error("==== message post error ===");
            compositeSafeBitmap.release();
        }
        // The callback and the state listener fire right after posting, before the handler has
        // applied the result.
        if (filterCallback != null) {
            filterCallback.filterDone(holder.filterModel);
        }
        onStateChangedListener.onStateChanged();
    }

    @Override
    public void reset(FilterModel type, FilterCallback filterCallback) {
        FilterTypeHolder holder = getFilterTypeHolder(type);
        holder.reset();
        reserveFilter(type, false, filterCallback);
    }

    @Override
    public void changeBitmapSync(Bitmap bitmap, FilterTypeHolder holder) {
        // Unlike changeBitmap, this sets origBitmap directly, with no cleanUp, no inited check and
        // no copy.
        setSafeBitmapWithCleanup(bitmap);
        int linkId = generateLinkId();
        ImageLogger.info("=== changeBitmapSync " + holder.toString());
        FilterHelper.linkImageViewAndLinkId(iv, linkId);
        FilterTaskParam param = new FilterTaskParam(holder, holder.filterModel, iv, false, linkId);
        // Runs on the calling thread with no progress dialog and no callback; the result reaches
        // the view only while inited.
        NormalFilterRunnable filterRunnable = new NormalFilterRunnable(param, false, fx2Model, null);
        filterRunnable.run(bitmap);
    }

    private boolean checkInited() {
        if (!inited) {
            ImageLogger.warn("not inited");
        }
        return inited;
    }

    @Override
    public int getQueueSize() {
        return queue.size();
    }

    private void setSafeBitmapWithCleanup(Bitmap image) {
        AssertException.assertNotNull(image);
        this.origBitmap = image;
    }

    @Override
    public void setExitListener(Runnable exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public void setStopReserveFlag(boolean stopReserveFlag) {
        this.stopReserveFlag = stopReserveFlag;
    }

    @Override
    public void clearQueueAndWaitUntilIdle() {
        // Only pending tasks are dropped; a running task finishes, and await blocks until its
        // latch reaches zero.
        queue.clear();
        try {
            filterRunning.await();
        } catch (InterruptedException e) {
            ImageLogger.warn(e);
        }
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // Replaces the instance instead of copying into it, so Fx2Model references handed out
        // earlier stop tracking this handler.
        fx2Model = (Fx2Model) savedState.getParcelable(KEY_FX2_MODEL);
        if (filterTypeHolders == null) {
            return;
        }
        // Holders are matched by array index, that is by FilterModel ordinal; a missing key keeps
        // the holder built in the constructor.
        for (int i = 0; i < filterTypeHolders.length; i++) {
            FilterTypeHolder holder = (FilterTypeHolder) savedState.getSerializable(KEY_FILTER_HOLDERS + i);
            if (holder != null) {
                filterTypeHolders[i] = holder;
            }
        }
    }

    @Override
    public FilterOasisRenderer getFilterOasisRenderer() {
        return filterRenderer;
    }

    @Override
    public void onSaveState(Bundle outState) {
        outState.putParcelable(KEY_FX2_MODEL, fx2Model);
        if (filterTypeHolders == null) {
            return;
        }
        for (int i = 0; i < filterTypeHolders.length; i++) {
            outState.putSerializable(KEY_FILTER_HOLDERS + i, filterTypeHolders[i]);
        }
    }

    /**
     * Unit of queued work; run receives the original bitmap that is current when the worker
     * dequeues it.
     */
    public abstract static class FilterRunnable {
        public abstract void run(Bitmap bitmap);

        /**
         * Returning false stops this reservation from clearing pending tasks and blocks later
         * reservations from clearing until the worker next dequeues.
         */
        public boolean ableToClear() {
            return true;
        }
    }

    /**
     * Called from updateUI only for a non-null result while inited, after the result is posted and
     * before the state listener runs.
     */
    public interface FilterCallback {
        /**
         * @param filterModel Filter Model
         */
        void filterDone(FilterModel filterModel);
    }
}
