/*
 * Base for download services. It keeps a map of running Cancelable downloaders keyed by item id, a
 * two-thread pool that subclasses submit them to, and a list of DownloadListeners. init()
 * registers, once, a receiver built by the subclass for the subclass's retry action, and
 * subclasses call it before downloading. processFinished is the shared end step for section
 * downloads: it broadcasts failures with the parcelled detail, clears the downloading flag, and
 * removes the id from the map.
 */
package com.welsatra.camera.open.resource.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.common.android.utils.attribute.Cancelable;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.lang.LogObject;

import org.parceler.Parcels;

public abstract class AbstractDownloadService<T> implements DownloadService<T>, ServiceAware<T> {
    static final LogObject LOG = new LogObject("njapp");

    /**
     * At most two downloads run at once; further submissions wait in the executor queue.
     */
    static final int MAX_THREAD = 2;

    /**
     * An entry exists from submission until the finish handling removes it, and isDownloading
     * reads that; the map is concurrent because callers and worker threads both touch it.
     */
    ConcurrentHashMap<Long, Cancelable> downloaderMap = new ConcurrentHashMap<Long, Cancelable>();

    final ExecutorService executor = Executors.newFixedThreadPool(MAX_THREAD);
    Context context;

    /**
     * Copy-on-write lets listeners be notified while others register or unregister.
     */
    List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Prevents the retry receiver from being registered more than once.
     */
    private boolean inited = false;
    private BroadcastReceiver broadcastReceiver;

    static BeanContainer container = BeanContainerImpl.instance();

    /**
     * Note default ctor will not be generated for subclass.
     */
    public AbstractDownloadService(Context context) {
        this.context = context;
    }

    protected void init() {
        if (inited)
            return;

        LOG.info("=== AbstractDownloadService.init ===");

        broadcastReceiver = getNewBroadcastReceiver();

        // the receiver is registered for retry broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getRetryBroadcastMsg());
        context.registerReceiver(broadcastReceiver, intentFilter);

        inited = true;
    }

    protected abstract BroadcastReceiver getNewBroadcastReceiver();

    protected abstract String getRetryBroadcastMsg();

    @Override
    public void cancel(long id) {
        // Only signals the downloader; the map entry stays until the finish handling removes it.
        Cancelable downloader = downloaderMap.get(id);
        if (downloader == null) {
            LOG.warn("no downloader found");
            return;
        }

        LOG.debug("=== cancel " + id);

        downloader.cancel();
    }

    @Override
    public void registerListener(DownloadListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is never notified twice.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<DownloadListener> getListeners() {
        // Returns the live list, not a copy.
        return listeners;
    }

    @Override
    public boolean isDownloading(long id) {
        return downloaderMap.containsKey(id);
    }



    /**
     * Static, so it works only on the context and map passed in. Only FAILED produces a broadcast,
     * and its "SectionDetail" extra is the key DownloadBroadcastMessageHelper reads; any other
     * result just clears state.
     */
    static void processFinished(AbstractSectionDetail sectionDetail, ResultType result, Context context, ResourceType resourceType, ConcurrentHashMap<Long, Cancelable> downloaderMap) {
        AssertException.assertNotNull(sectionDetail);

        long sectionId = sectionDetail.getId();

        if (ResultType.FAILED.equals(result)) {
            // the failure intent is built and broadcast
            Intent intent = new Intent(SectionDownloadServiceHelper.getFailBroadcastMsg(resourceType));
            intent.putExtra("SectionDetail", Parcels.wrap(sectionDetail));
            context.sendBroadcast(intent);
        }

        // remove status, id, reference
        SectionSummaryStateHolder.instance().updateDownloadingStatus(sectionId, resourceType, false);

        // Removal comes last, so the id counts as in progress until its status has been cleared.
        downloaderMap.remove(sectionId);
    }

}
