/*
 * Builds small filtered previews of one image, one per FilterModel, on a single background thread.
 * It delivers them to ImageViews through a Handler on the thread that created the object. Callers
 * reserve models into a deque, and the worker takes each one, filters a thumbnail-sized copy of
 * the source through HandyFilter, caches the result and posts notifyThumbnailReady. A
 * CountDownLatch gates the worker: it starts closed, opens after a RESUME bus event and is swapped
 * for a closed one on PAUSE. changeBitmap creates the source and starts the thread, and release
 * stops it.
 */
package com.welsatra.camera.open.edit.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.common.exception.SaveException;
import com.welsatra.camera.open.edit.listener.OnThumbnailListener;
import com.welsatra.common.android.image.CancelledAware;
import com.welsatra.common.android.image.ImageLogger;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

import jp.naver.android.commons.lang.LogObject;

public class ThumbnailMaker implements Runnable {
    public static final LogObject LOG = new LogObject("ThumbnailMaker");

    /**
     * Milliseconds the worker sleeps before it computes its first batch.
     */
    static final int FILTER_THUMBNAIL_INITIAL_DELAY = 500;

    private static final int READY_FOR_FILTER_INIT = 1000;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper;
     * ImageView updates are posted through it.
     */
    private final Handler handler = new Handler();

    /**
     * Holds the filtered thumbnail for each model. A model may map to null when filtering returned
     * null while not paused.
     */
    private EnumMap<FilterModel, Bitmap> thumbnailCache;
    /**
     * Both reserve and getThumbnail remove a model before adding it, so each model sits in the
     * queue once.
     */
    LinkedBlockingDeque<FilterModel> queue = new LinkedBlockingDeque<FilterModel>();
    private Bitmap origBitmap;
    private final FilterHandler filterHandler;
    private final HandyFilter handyFilter;

    /**
     * Holds the latest ImageView that asked to show each model. Entries are overwritten and never
     * removed.
     */
    EnumMap<FilterModel, ImageView> filterTypeToImageViewMap = new EnumMap<FilterModel, ImageView>(FilterModel.class);
    private final OnLoadListener onLoadListener = new OnLoadListenerImpl();
    private final CancelledAware cancelledAware;

    /**
     * Lets resumeQueue see that a PAUSE arrived during the one-second delay after a RESUME.
     */
    private volatile boolean paused;
    private OnThumbnailListener onThumbnailListener;

    /**
     * Starts at count 1, so the worker blocks at await until resumeQueue or release counts it
     * down. A count of 0 means the worker is running.
     */
    CountDownLatch pausedLatch = new CountDownLatch(1);

    private final Bus bus;

    private Thread thread;

    public ThumbnailMaker(Context context,
                          CancelledAware cancelledAware,
                          FilterHandler filterHandler,
                          OnThumbnailListener onThumbnailListener,
                          final Bus bus) {
        // Registers for bus events at once and fetches HandyFilter only once, so the handler must
        // already hold it. ORIGINAL maps to an ImageView outside any layout, so its ready notice
        // still reaches onThumbnailListener.
        this.cancelledAware = cancelledAware;
        this.filterHandler = filterHandler;
        this.onThumbnailListener = onThumbnailListener;
        this.handyFilter = filterHandler.getHandyFilter();
        this.bus = bus;
        this.bus.register(this);

        ImageView original = new ImageView(context);
        this.filterTypeToImageViewMap.put(FilterModel.ORIGINAL, original);

        this.thumbnailCache = new EnumMap<FilterModel, Bitmap>(FilterModel.class);
    }

    /**
     * Scales the source through FilterHelper when one is given. Only the first call starts the
     * worker; later calls rely on it reading origBitmap afresh on each pass.
     */
    private void initSafeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.origBitmap = FilterHelper.makeThumbnailFromOriginal(bitmap);
        }

        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    private synchronized void addThumbnailCache(FilterModel currentType, Bitmap result) {
        thumbnailCache.put(currentType, result);
    }

    private synchronized void clearThumbnailCache() {
        thumbnailCache.clear();
    }

    private synchronized Bitmap getThumbnail(FilterModel filterModel) {
        return thumbnailCache.get(filterModel);
    }

    void reserve(FilterModel currentType) {
        // Removing first moves a model that is already queued to the tail instead of adding it
        // twice. The deque is unbounded, so put does not wait for space.
        queue.remove(currentType);

        try {
            LOG.debug("reserve " + currentType);
            queue.put(currentType);
        } catch (InterruptedException e) {
            ImageLogger.warn(e);
        }
    }

    /* 필터가 계산되었을 때 */
    // TODO change name
    public synchronized void notifyTransformed(FilterModel currentFilterModel) {
        Bitmap origBitmap = this.origBitmap;
        if (origBitmap == null) {
            ImageLogger.warn("ThumbnailMakerThread.notifyTransformed bitmap is null");
            return;
        }

        // The filter works on a mutable copy, not on origBitmap. The current model is filtered
        // synchronously and cached before the other models are queued.
        Bitmap bmp = origBitmap.copy(origBitmap.getConfig(), true);
        clearThumbnailCache();
        clearQueue();

        // 현재 필터 계산
        FilterTypeHolder currentFilterTypeHolder = filterHandler.getFilterTypeHolder(currentFilterModel);
        doFilter(bmp, new FilterTypeHolder(currentFilterTypeHolder));

        // Every model, including the one just computed, is queued again in declaration order.
        for (FilterModel filterModel : FilterModel.values()) {
            reserve(filterModel);
        }
    }

    private void clearQueue() {
        LOG.info("== clearQueue");
        queue.clear();
    }

    private int getLength() {
        return FilterModel.values().length;
    }

    private FilterModel getFilterModel(int position) {
        return FilterModel.values()[position];
    }

    /**
     * <p>
     * ActiveIndicator 가 model 이 변경되어서 동작하는 함수이다.
     * </p>
     *
     * @param activePosition --> active 된 ActivePosition 이다. 이 주위의 값들이 계산이 되어야한다.
     */
    public synchronized void updateThumbnail(int activePosition) {
        if (origBitmap == null) {
            ImageLogger.warn("ThumbnailMakerThread.notifyTransformed bitmap is null");
            return;
        }

        clearThumbnailCache();
        clearQueue();

        // Example with five models and activePosition 2: the queue becomes 2, 3, 4, 1, 0, so
        // models nearest the active one are computed first. The cache was just cleared, so every
        // check passes and all models are queued.
        for (int i = activePosition; i < getLength(); i++) {
            FilterModel filterModel = getFilterModel(i);
            if (thumbnailCache.get(filterModel) == null) {
                reserve(filterModel);
            }
        }

        for (int i = activePosition - 1; i >= 0; i--) {
            FilterModel filterModel = getFilterModel(i);
            if (thumbnailCache.get(filterModel) == null) {
                reserve(filterModel);
            }
        }
    }

    public void notifyUpdated(FilterModel filterModel) {
        reserve(filterModel);
    }

    public void getThumbnail(ImageView imageView, FilterModel currentFilterModel) {
        Bitmap origBitmap = this.origBitmap;
        if (origBitmap == null) {
            return;
        }

        // Shows the unfiltered thumbnail with a spinner and records this view for the model. It
        // then completes at once from the cache, or moves the model to the queue head so the
        // visible cell is filtered next.
        onLoadListener.onPreLoaded(imageView, origBitmap);
        FilterHelper.linkImageViewAndFilterType(imageView, currentFilterModel);
        reserveNotification(imageView, currentFilterModel);

        Bitmap cachedBmp = thumbnailCache.get(currentFilterModel);

        if (cachedBmp != null) {
            onLoadListener.onLoadCompleted(imageView, true, cachedBmp);
        } else {
            queue.remove(currentFilterModel);
            queue.addFirst(currentFilterModel);
        }
    }

    @Override
    public void run() {
        if (ImageLogger.canInfo()) {
            ImageLogger.info("=== ThumbnailMakerThread started ===");
        }

        // Runs on the worker thread. After the delay it computes ORIGINAL, queues all models and
        // loops in checkQueue until interrupted. An exception from notifyTransformed skips the
        // loop and ends the thread.
        SystemClock.sleep(FILTER_THUMBNAIL_INITIAL_DELAY);
        try {
            notifyTransformed(FilterModel.ORIGINAL);
            checkQueue();
        } catch (Exception e) {
            ImageLogger.warn(e);
        }

        if (ImageLogger.canInfo()) {
            ImageLogger.info("=== ThumbnailMakerThread terminated ===");
        }
    }

    @Subscribe
    public synchronized void onStatus(FragmentStatus status) {
        switch (status) {
            case RESUME:
                paused = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeQueue();
                    }
                }, 1000);
                break;
            case PAUSE:
                paused = true;
                pauseQueue();
                break;
        }
    }

    public synchronized void pauseQueue() {
        // A latch still at count 1 is already closed and is kept. Otherwise a fresh closed latch
        // replaces the opened one, and the worker blocks on it at its next await.
        if (this.pausedLatch.getCount() > 0) return;
        this.pausedLatch = new CountDownLatch(1);
    }

    public synchronized void resumeQueue() {
        if (paused) return;
        this.pausedLatch.countDown();
    }

    private void checkQueue() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The field is read on each pass, so a latch swapped in by pauseQueue takes effect
                // before the next take.
                pausedLatch.await();
                final FilterModel filterModel = queue.take();

                // If a pause arrived while take was blocked, the model goes back to the head so it
                // is processed first after resuming.
                if (this.pausedLatch.getCount() > 0) {
                    queue.addFirst(filterModel);
                    ImageLogger.warn("ThumbnailMaker.paused");
                    continue;
                }
                final FilterTypeHolder holder = new FilterTypeHolder(this.filterHandler.getFilterTypeHolder(filterModel));
                // Filters origBitmap as it is at this moment. The ready notice is posted to the
                // Handler's thread because it touches ImageViews.
                doFilter(origBitmap, holder);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyThumbnailReady(holder.filterModel);
                    }
                });
            } catch (InterruptedException e) {
                // The interrupt comes from release and ends the loop. Other failures are logged
                // and the next model is taken.
                break;
            } catch (Exception e) {
                ImageLogger.warn(e);
            }
        }
    }

    private void doFilter(final Bitmap bmp, FilterTypeHolder typeHolder) {
        final Bitmap result = this.handyFilter.doFilterWithHolder(
                bmp, typeHolder, this.filterHandler.getFx2Model());

        // A null result while paused counts as interrupted work, and the model is queued again.
        // Otherwise the result is cached, null included, which EnumMap permits.
        if (result == null && this.pausedLatch.getCount() > 0) {
            reserve(typeHolder.filterModel);
        } else {
            addThumbnailCache(typeHolder.filterModel, result);
        }
    }

    void reserveNotification(ImageView imageView, FilterModel currentFilterModel) {
        // TODO filterTypeToImageViewMap clear 는 언제할까...
        filterTypeToImageViewMap.put(currentFilterModel, imageView);
    }

    void notifyThumbnailReady(FilterModel currentFilterModel) {
        // Runs on the Handler thread. After cancellation the cache is emptied, and neither the
        // view nor the listener is told.
        if (cancelledAware.cancelled()) {
            clearThumbnailCache();
            return;
        }

        ImageView imageView = filterTypeToImageViewMap.get(currentFilterModel);
        if (imageView == null) {
            // 스크롤을 해서 뷰가 바뀌었다고 생각하면 맞다.
            return;
        }
        // The stored view may since have been linked to another model, so it is updated only if it
        // is still linked to this one.
        if (FilterHelper.isImageViewLinkedWithFilterType(imageView, currentFilterModel)) {
            executeOnLoadCompleted(imageView, currentFilterModel);
        }

        // The listener is reached only when some view was recorded for the model.
        if (onThumbnailListener != null) {
            onThumbnailListener.onThumbnailCompleted(currentFilterModel);
        }
    }

    void executeOnLoadCompleted(ImageView imageView, FilterModel currentFilterModel) {
        Bitmap cachedBmp = thumbnailCache.get(currentFilterModel);

        if (cachedBmp != null) {
            imageView.setImageBitmap(cachedBmp);
            onLoadListener.onLoadCompleted(imageView, true, cachedBmp);
        } else {
            // With a null bitmap OnLoadListenerImpl returns before touching the view, so clearing
            // the image here is what shows the failure.
            imageView.setImageBitmap(null);
            onLoadListener.onLoadCompleted(imageView, false, null);
        }
    }

    public void changeBitmap(Bitmap bitmap) {
        // Clears queued work and cached results, then replaces the source. A null bitmap leaves
        // origBitmap null, so later requests return early.
        clearQueue();
        clearThumbnailCache();

        this.origBitmap = null;
        initSafeBitmap(bitmap);
    }

    public Bitmap getFilteredThumbnail(FilterModel currentFilterModel) {
        if (this.origBitmap == null) {
            return null;
        }
        Bitmap resultBmp = getThumbnail(currentFilterModel);
        // On a cache miss the model is filtered now on the calling thread. If doFilter re-queues
        // the model because filtering was paused, the result is null.
        if (resultBmp == null) {
            Bitmap cloneBmp = this.origBitmap.copy(this.origBitmap.getConfig(), true);
            FilterTypeHolder typeHolder = new FilterTypeHolder(this.filterHandler.getFilterTypeHolder(currentFilterModel));

            try {
                doFilter(cloneBmp, typeHolder);
                resultBmp = getThumbnail(currentFilterModel);
            } catch (SaveException e) {
                // On SaveException the ORIGINAL thumbnail is returned instead, and that may itself
                // be null.
                resultBmp = getThumbnail(FilterModel.ORIGINAL);
                LOG.warn(e);
            }
        }
        return resultBmp;
    }

    public void cleanUpMemory() {
        clearThumbnailCache();
    }

    public void release() {
        // Order matters here. The queue is emptied, then the latch opens so a worker blocked at
        // await can go on, and the interrupt breaks it out of take or the loop check.
        clearQueue();
        pausedLatch.countDown();

        if (this.thread != null) {
            this.thread.interrupt();
        }
        cleanUpMemory();
        this.bus.unregister(this);
    }
}
