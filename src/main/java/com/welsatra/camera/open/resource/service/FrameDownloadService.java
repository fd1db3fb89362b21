/*
 * Singleton download service for frame sections. All three download overloads lead to the
 * three-argument one. With purchase set, it first records the purchase and the detail in one
 * database transaction and refreshes the frame container. It then runs a ZipDownloaderRx on the
 * pool that reports to the progress subject, marks the section as downloading in
 * SectionSummaryStateHolder, and posts a list refresh and a start event to the main thread.
 * onFinished runs the shared finish handling and then emits a complete event.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.bo.FrameSectionMetaBo;
import com.welsatra.camera.open.resource.bo.FrameSectionOverallBo;
import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.common.android.utils.attribute.Cancelable;

import rx.subjects.PublishSubject;

public class FrameDownloadService extends SectionDownloadService<AbstractSectionDetail> {

    private FrameDownloadService() {
        super(ResourceType.FRAME);
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once by the JVM's class initialisation.
     */
    public static SectionDownloadService<AbstractSectionDetail> instance() {
        return SINGLETON_HOLDER.INSTANCE;
    }

    private static class SINGLETON_HOLDER {
        private static FrameDownloadService INSTANCE = new FrameDownloadService();
    }

    @Override
    public void download(AbstractSectionDetail async) {
        // Gives callers without a subject one that ignores progress and logs errors.
        PublishSubject ps = PublishSubject.create();
        ps.subscribe(
                (downloadProgress) -> {}
                , (err) -> LOG.warn(((Throwable) err).getMessage(), (Throwable) err)
        );

        download(async, ps);
    }

    @Override
    public void download(final AbstractSectionDetail async, PublishSubject<DownloadProgress> progressSubject) {
        // Plain downloads do no purchase bookkeeping.
        download(async, progressSubject, false);
    }

    @Override
    public void download(final AbstractSectionDetail async, PublishSubject<DownloadProgress> progressSubject, boolean purchase) {
        LOG.debug(String.format("%s.download (%d) at (thread = %s)",
                this.getClass().getSimpleName(), async.getId(), Thread.currentThread().toString())
        );

        // A second request for an id that is still in the map is dropped.
        if (downloaderMap.containsKey(async.getId())) {
            LOG.warn("duplicated request");
            return;
        }

        // The purchase record, the detail insert, the container refresh and the meta reload all
        // complete before the download is created.
        if (purchase) {
            DBContainer.instance().transaction(
                    (db) -> {
                        FrameSectionMetaBo metaBo = new FrameSectionMetaBo();
                        metaBo.insertPurchase(async);
                        db.frameSectionDetailDao.insert(async);

                        FrameOverallContainer container = FrameOverallContainer.instance();
                        container.populateDetail(async);
                        new FrameSectionOverallBo(container).loadMetaDb();
                    }
            );
        }

        // async must be a FrameSectionDetail, or this cast throws.
        ZipDownloaderRx downloader = new ZipDownloaderRx(this, async.getId(), progressSubject, new ZipFrameSectionDownloaderStrategy((FrameSectionDetail) async));

        // Marks the section in the shared holder that isDownloading reads.
        SectionSummaryStateHolder.instance().updateDownloadingStatus(async.getId(), resourceType, true);

        // The map entry is added before execute, so the finished handling, which removes it,
        // always runs after the put.
        downloaderMap.put(async.getId(), downloader);

        executor.execute(downloader);

        // Posted to the main thread; it refreshes the frame list and announces the start.
        MainHandler.post(() -> {
            resourceType.getOverallContainer().refreshList();
            resourceType.getOverallContainer().getSubject().onNext(EventType.of(EventType.Data.FRAME_START_DOWNLOAD, EventType.Source.CONTAINER));
        });
    }

    @Override
    public boolean isDownloading(long id) {
        // Unlike the base class, this reads the shared state holder rather than the downloader
        // map.
        return SectionSummaryStateHolder.instance().isDownloading(id, resourceType);
    }

    @Override
    public void cancel(long id) {
        // Only signals the downloader; the map entry is removed later by the finish handling.
        Cancelable downloader = downloaderMap.get(id);
        if (downloader == null) {
            LOG.warn("no downloader found");
            return;
        }

        LOG.debug("=== cancel " + id);

        downloader.cancel();
    }

    @Override
    public void onFinished(long sectionId, ResultType result) {
        // The complete event below follows the shared finish handling for every result, including
        // failures.
        processFinished(sectionId, ResourceType.FRAME);

        resourceType.getOverallContainer().getSubject().onNext(EventType.of(EventType.Data.FRAME_COMPLETE_DOWNLOAD, EventType.Source.CONTAINER));
    }
}
