/*
 * Keeps one shared sticker catalogue: it fetches the sticker overview list from the API server
 * through a cached JSON client, takes each sticker's download status from the database, and
 * schedules downloads and file deletions in the background. loadAsync runs load on the sticker
 * network executor. load fills the status map once from the database, starts a reserve pass, then
 * fetches and parses the overview. The parsed overview is installed on the main thread, listeners
 * are told, and another reserve pass runs. loadSticker builds one sticker's data and images on the
 * file IO executor and hands them to the TakeCtrl controllers. Each new sticker load or reserve
 * pass cancels the previous one of its kind.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.api.GsonHelper;
import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.net.HandyJsonClientWithCache;
import com.welsatra.camera.open.resource.net.HandyJsonClientWithCacheImpl;
import com.welsatra.camera.open.resource.net.JsonWithEtag;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.helper.CancelableRunnable;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageUtils;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.b612.android.filter.oasis.utils.Size;
import com.elbenix.kale.android.config.KaleConfig;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.commons.lang.LogObject;

public enum StickerOverviewBo {
    INSTANCE;

    /**
     * Shared by the nested loaders and the profilers for debug and info output.
     */
    static final LogObject LOG = new LogObject("Sticker");
    
    /**
     * Handle for the most recent loadSticker job; it starts as CancelableRunnable.NULL so cancel
     * can be called before any load has run.
     */
    CancelableRunnable lastStickerLoading = CancelableRunnable.NULL;
    public StickerContainer container = new StickerContainer();

    Reserver reserver = new Reserver();

    /**
     * Set once the status map has been filled from the database; later calls to load skip the
     * database read.
     */
    public boolean dbLoaded = false;

    String baseUrl = "/sticker/overview";

    HandyJsonClientWithCache handyJsonClientWithCache = new HandyJsonClientWithCacheImpl();

    /**
     * Handle for the most recent reserve pass, replaced by each Reserver.checkAsync call.
     */
    CancelableRunnable lastReserveLoading = CancelableRunnable.NULL;
    
    /**
     * Resetting to NULL after cancelling means a later cancel does not act on the finished job
     * again.
     */
    public void cancelLoading() {
        lastStickerLoading.cancel();
        lastStickerLoading = CancelableRunnable.NULL;
    }
    
    /**
     * Runs on the executor thread for a real sticker and on the caller's thread for the NULL
     * sticker. The filter is read from sticker.downloaded, so the sticker must have its downloaded
     * data attached first.
     */
    protected void postLoadedSticker(TakeCtrl tc, LoadedSticker loadedSticker) {
        tc.renderCtrl.getRenderer().setSticker(loadedSticker);
        tc.stickerSound.setSticker(loadedSticker.sticker);
        tc.bus.post(StickerLoadStatus.LOADED);
        tc.liveFilter.ctrl.changeFilterByNstat(loadedSticker.sticker.downloaded.filter);
    }
    
    public void loadSticker(final Sticker sticker, final TakeCtrl tc, final StickerStatus status) {
        // The NULL sticker cancels any pending load and clears the renderer, sound and filter at
        // once on the calling thread, without queuing on the executor.
        if (sticker == Sticker.NULL) {
            cancelLoading();
            postLoadedSticker(tc, LoadedSticker.NULL);
            return;
        }
        
        // The previous job is cancelled before being replaced, so when stickers are switched
        // quickly only the latest selection reaches the renderer. StickerLoader checks for
        // cancellation between steps.
        lastStickerLoading.cancel();
        lastStickerLoading = new CancelableRunnable() {
            @Override
            protected void runSafely() throws Exception {
                // The runnable passes itself as the cancellation handle that StickerLoader polls.
                final StickerLoader loader = new StickerLoader(this, sticker, tc, status);
                loader.run();
            }
        };
        lastStickerLoading.setFuture(ThreadingPolicy.FILE_IO_EXECUTOR.submit(
                lastStickerLoading));
    }

    /**
     * ListLoadResult reports whether the overview was parsed. ListLoadCompleted is posted from
     * onResult every time, whatever the outcome, as a separate event on the global bus.
     */
    public void loadAsync() {
        new HandyAsyncTaskEx(
                new HandyAsyncCommandEx() {
                    @Override
                    public boolean executeExceptionSafely() throws Exception {
                        load(new OnLoadListener() {

                            @Override
                            public void onException(Exception e) {
                                BusHolder.gBus.post(ListLoadResult.ON_ERROR);
                            }

                            @Override
                            public void onDataLoaded() {
                                BusHolder.gBus.post(ListLoadResult.ON_LOADED);
                            }
                        });
                        return true;
                    }

                    @Override
                    public void onResult(boolean success, Exception e) {
                        BusHolder.gBus.post(ListLoadCompleted.COMPLETED);
                    }
                }
                ).executeOnExecutor(ThreadingPolicy.STICKER_NETWORK_EXECUTOR);
    }

    /**
     * The database statuses are loaded first because the reserve pass reads the status map. That
     * early pass returns at once while the container has no stickers, so it only does work once an
     * overview has already been installed.
     */
    private void load(final OnLoadListener listener) {
        loadStatusIfNotLoaded();
        reserver.checkAsync(); // earlyStart
        handyJsonClientWithCache.load(getUrl(), new StickerLoadListener(listener));
    }

    /**
     * The map is cleared before filling so it holds exactly the database rows; the dbLoaded flag
     * stops this from running more than once.
     */
    private void loadStatusIfNotLoaded() {
        if (dbLoaded) return;
        List<StickerStatus> list = DBContainer.instance().stickerDao.getList();
        container.getStatusMap().clear();
        for (StickerStatus each : list) {
            container.putStatus(each);
        }
        LOG.debug("container.statusMap " + container.getStatusMap());
        dbLoaded = true;
    }

    public String getUrlBeforeCategory() {
        String url = new StringBuilder(128)
        .append(KaleConfig.INSTANCE.server.apiServer)
        .append(baseUrl)
        .toString();
        return SuffixedUrlBuilder.getSuffixedUrlFromUrl(url);
    }

    /**
     * Adds the version 2 parameter after the suffix that SuffixedUrlBuilder appended.
     */
    String getUrl() {
        return getUrlBeforeCategory() + "&v=2";
    }

    /**
     * Parses the overview on whichever thread the JSON client calls back on, then passes both the
     * result and any error to the main thread.
     */
    class StickerLoadListener implements HandyJsonClientWithCache.OnLoadJsonListener {
        private final OnLoadListener listener;

        StickerLoadListener(OnLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReadyToParse(JsonWithEtag jsonWithEtag) throws Exception {
            HandyProfiler profiler = new HandyProfiler(LOG);

            Gson gson = GsonHelper.buildDateParsableGson();
            // TypeToken keeps the generic parameter, so Gson builds StickerOverview objects inside
            // the ResultContainer.
            Type returnType = new TypeToken<ResultContainer<StickerOverview>>() {}.getType();
            final ResultContainer<StickerOverview> resultContainer = gson.fromJson(jsonWithEtag.reader, returnType);

            profiler.tockWithDebug("StickerOverviewBo.onReadyToParse");

            // Throwing here leaves the method before anything is posted, so the container keeps
            // its previous overview.
            if (resultContainer.isEmpty()) {
                throw new InvalidResponseException("server error " + resultContainer.error);
            }
            // Populated off the main thread, so the overview is fully prepared before the main
            // thread installs it.
            resultContainer.result.populate();

            final StickerOverview overview = resultContainer.result;
            // setOverview runs before checkAsync, so the reserve pass sees the new sticker list.
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    container.setOverview(overview);
                    listener.onDataLoaded();
                    reserver.checkAsync();

                    // debug
                    if (KaleConfig.logging()) {
                        LOG.info("=== sticker loaded " + container.stickers);
                    }
                }
            });
        }

        @Override
        public void onException(final Exception e) {
            // Posted to the main thread, the same thread that delivers onDataLoaded.
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onException(e);
                }
            });
        }
    }

    /**
     * Brings files on disk and download statuses in line with the current overview: it deletes
     * stale files and queues downloads.
     */
    private class Reserver {

        public void checkAsync() {
            // With no stickers there is nothing to reconcile, and any previous reserve job is left
            // running.
            if (container.stickers.isEmpty()) return;

            lastReserveLoading.cancel();
            lastReserveLoading  = new CancelableRunnable() {
                @Override
                protected void runSafely() throws Exception {
                    new ReserveTask(this).run();
                }
            };
            lastReserveLoading.setFuture(ThreadingPolicy.STICKER_NETWORK_EXECUTOR.submit(lastReserveLoading));
        }

        class ReserveTask implements Runnable {
            private final CancelableRunnable aware;

            public ReserveTask(final CancelableRunnable aware) {
                this.aware = aware;
            }

            @Override
            public void run() {
                // First pass: a status whose sticker is no longer in the overview but is still
                // marked ready has its files deleted, with the modified date reset to 0.
                for (StickerStatus each : container.getStatusMap().values()) {
                    aware.checkCancelled();
                    Sticker sticker = container.stickerMap.get(each.stickerId);
                    if (sticker == null && each.getReadyStatus().ready()) {
                        deleteSticker(each, 0);
                    }
                }

                // Second pass: the NULL sticker, stickers without a download type and local
                // stickers are skipped, since none of them are fetched.
                for (Sticker each: container.stickers) {
                    if (each == Sticker.NULL) continue;
                    if (each.downloadType == null) continue;
                    if (each.downloadType.isLocal()) continue;

                    aware.checkCancelled();
                    StickerStatus status = container.getNonNullStatus(each);
                    if (status.getReadyStatus().ready()) {
                        // Example: stored date 100 and server date 200 means the files are
                        // deleted, the status takes 200 and becomes FAILED_OR_UPDATED. It is then
                        // no longer ready, so queueDownload below fetches it again.
                        if (each.modifiedDate != status.modifedDate) {
                            deleteSticker(status, each.modifiedDate);
                        }
                    }

                    // Manual stickers still in their initial state wait for a user request. Ready
                    // stickers go on to queueDownload, which returns early for them.
                    if (each.downloadType.isManual() && status.getReadyStatus().isInitial()) continue;
                    if (status.getReadyStatus().downloading()) continue;

                    queueDownload(each, status);
                }
            }

            /**
             * Dropping the cached DownloadedSticker forces the next loadSticker to parse it again
             * from disk after the new download.
             */
            private void deleteSticker(StickerStatus status, long modifedDate) {
                FileHelper.deleteFiles(StickerHelper.getStickerDir(status.stickerId));
                status.modifedDate = modifedDate;
                status.setReadyStatus(StickerStatus.ReadyStatus.FAILED_OR_UPDATED);
                container.downloadedMap.remove(status.stickerId);
            }
        }
    }

    /**
     * The status is set to DOWNLOADING before the task is queued, so a second call during the
     * download returns at the guard instead of queuing it twice.
     */
    public static void queueDownload(Sticker sticker, StickerStatus status) {
        if (sticker == Sticker.NULL) return;

        if (status.getReadyStatus().ready() || status.getReadyStatus().downloading()) return;
        status.setReadyStatus(StickerStatus.ReadyStatus.DOWNLOADING);
        ThreadingPolicy.STICKER_NETWORK_EXECUTOR.execute(new StickerDownloaderTask(sticker, status));
    }

    /**
     * Bundle handed to the renderer. NULL carries Sticker.NULL, an empty image map and no LUT,
     * which clears the current sticker.
     */
    public static class LoadedSticker {

        public static LoadedSticker NULL = new LoadedSticker(Sticker.NULL, Collections.<Integer, Bitmap>emptyMap(), null);

        public final Sticker sticker;
        public final Map<Integer, Bitmap> imageMap;
        public Bitmap lutBitmap;

        public LoadedSticker(Sticker sticker, Map<Integer, Bitmap> imageMap, Bitmap lutBitmap) {
            this.sticker = sticker;
            this.imageMap = imageMap;
            this.lutBitmap = lutBitmap;
        }
    }
    
    private class StickerLoader implements Runnable {
        /**
         * Reused as square fallback bounds when no size is known for an image.
         */
        final Size maxSize = new Size();
        
        private final CancelableRunnable aware;
        private final Sticker sticker;
        private final TakeCtrl tc;
        private final StickerStatus status;
        
        public StickerLoader(final CancelableRunnable aware, final Sticker sticker, final TakeCtrl tc, final StickerStatus status) {
            this.aware = aware;
            this.sticker = sticker;
            this.tc = tc;
            this.status = status;
        }

        @Override
        public void run() {
            aware.checkCancelled();
            final LogObject LOG = StickerOverviewBo.LOG;
            LOG.debug("loadSticker " + this.sticker.name);
            // Looks in the in-memory cache first. On a miss, local stickers use their bundled
            // data; others parse the sticker JSON from disk and populate it. Either way the result
            // is cached.
            DownloadedSticker sharedDownloaded = container.downloadedMap.get(this.sticker.stickerId); // load from memory
            
            if (sharedDownloaded == null) {
                if (this.sticker.downloadType.isLocal()) {
                    sharedDownloaded = this.sticker.downloaded;
                    container.downloadedMap.put(this.sticker.stickerId, sharedDownloaded);
                } else {
                    sharedDownloaded = ((ResultContainer<DownloadedSticker>) new Gson().fromJson(StickerHelper.getJsonFromSticker(sticker),
                            new TypeToken<ResultContainer<DownloadedSticker>>() {
                            }.getType())).result; // load from disk
                    sharedDownloaded.populate();
                    container.downloadedMap.put(this.sticker.stickerId, sharedDownloaded);
                }
            }
            // Attached here because postLoadedSticker reads the filter from sticker.downloaded.
            this.sticker.setDownloaded(sharedDownloaded);

            // here is good place for downloadable sticker
            tc.bus.post(StickerLoadStatus.LOADED);

            Map<Integer, Size> scaledMap = new HashMap<Integer, Size>();

            // The renaming finishes before the image loop below reads files from the sticker
            // directory, and the status is then promoted to READY.
            if (StickerStatus.ReadyStatus.READY_OLD.equals(status.getReadyStatus())) {
                StickerHelper.renameImageRecursively(StickerHelper.getStickerDir(this.sticker.stickerId));
                status.setReadyStatus(StickerStatus.ReadyStatus.READY);
            }

            Map<Integer, Bitmap> imageMap = new HashMap<Integer, Bitmap>();
            // Each image id is decoded only once. Items that share an id reuse that bitmap and
            // only work out their scale from its width and height.
            for (StickerItem each : sharedDownloaded.items) {
                aware.checkCancelled();
                if (!each.needToLoadImage()) continue;
                int imageId = each.getImageId();
                Bitmap bitmap = imageMap.get(imageId);
                if (bitmap != null) {
                    each.buildScaleXY(new Size(bitmap.getWidth(), bitmap.getHeight()));
                } else {
                    bitmap = buildImage(each, scaledMap.get(imageId), 1f);
                    each.buildScaleXY(new Size(bitmap.getWidth(), bitmap.getHeight()));
                    imageMap.put(each.getImageId(), bitmap);
                }
            }
            // A last check, so a load cancelled during image decoding never replaces a newer
            // sticker on the renderer.
            aware.checkCancelled();
            
            postLoadedSticker(tc, new LoadedSticker(this.sticker, imageMap, this.sticker.buildLutBitmap()));
        }
        
        /**
         * A non-zero resourceId loads an app resource; otherwise the file named by resourceName is
         * read from this sticker's location.
         */
        private Bitmap buildImage(StickerItem each, int targetSize, Size imageSize) {
            final Resources resources = KaleConfig.INSTANCE.context.getResources();
            if (each.resourceId != 0) {
                return ImageUtils.scaleGracefully(resources, each.resourceId, targetSize, false, imageSize);
            } else {
                return ImageUtils.scaleGracefully(StickerHelper.getResourcePath(sticker, each.resourceName), targetSize, false, imageSize);
            }
        }

        /**
         * Target length is the longer side times scale, capped at the device's maximum texture
         * size. Example: 1024x768 at scale 1 gives targetSize 1024, and with a texture limit of
         * 2048 targetLength is 1024. With no size given and a limit of 4096, maxSize becomes
         * 4096x4096 and the target is 4096.
         */
        private Bitmap buildImage(final StickerItem each, final Size imageSmallerSide, final float scale) {
            int textureSize = AppPreferenceAsyncImpl.instance().getMaxTextureSize();
            Size size = imageSmallerSide;
            if (size == null) {
                maxSize.set(textureSize, textureSize);
                size = maxSize;
            }
            final HandyProfiler profiler = new HandyProfiler(LOG);
            int targetSize = 0;
            int targetLength = 0;
            Bitmap bitmap = null;

            try {
                textureSize = AppPreferenceAsyncImpl.instance().getMaxTextureSize();

                targetSize = (int) (Math.max(size.width, size.height) * scale);
                targetLength = Math.min(targetSize, textureSize);

                bitmap = this.buildImage(each, targetLength, size);
                return bitmap;

            } finally {
                if (KaleConfig.logging()) {
                    profiler.tockWithDebug(String.format(Locale.US,
                        "(*) buildImage (%s) with scale = %.2f, textureSize = %d, targetSize = %d, targetLength = %d, ",
                        BitmapEx.toString(bitmap), scale, textureSize, targetSize, targetLength));
                }
            }
        }
    }
    
    /**
     * Posted to the global bus by loadAsync's listener.
     */
    public enum ListLoadResult {
        ON_ERROR,
        ON_LOADED;

        public boolean isError() {
            return ON_ERROR == this;
        }
    }

    /**
     * Posted once after each loadAsync finishes, whatever its result.
     */
    public enum ListLoadCompleted {
        COMPLETED;
    }
    
    /**
     * Posted on the TakeCtrl bus when sticker data and, later, its images have been loaded, and
     * also when the NULL sticker clears the current one.
     */
    public enum StickerLoadStatus {
        LOADED;
    }
}
