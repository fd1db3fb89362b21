/*
 * Runs stamp section downloads as ZipDownloaderRx tasks on the executor shared from
 * SectionDownloadService, reporting progress through an Rx PublishSubject. download first flags
 * the section as downloading and registers the downloader in downloaderMap, then queues it. It
 * also posts a list refresh and a start event on the main thread. When purchase is true, the
 * purchase is written to the database before the download starts. cancel only signals the
 * registered downloader, while onFinished clears the flag and the map entry through
 * processFinished and emits a complete event.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.bo.StampSectionMetaBo;
import com.welsatra.camera.open.resource.bo.StampSectionOverallBo;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.utils.attribute.Cancelable;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * DownloadService 의 impl
 */
public class StampDownloadService extends SectionDownloadService<AbstractSectionDetail> {

    private static class SINGLETON_HOLDER {
        private static StampDownloadService INSTANCE = new StampDownloadService();
    }

    private StampDownloadService() {
        // prevent construct
        super(ResourceType.STAMP);
    }

    public static StampDownloadService instance() {
        return SINGLETON_HOLDER.INSTANCE;
    }

    @Override
    public void download(AbstractSectionDetail detail) {
        // The subscriber ignores progress and logs errors, so an error pushed on the subject is at
        // least logged.
        PublishSubject progress = PublishSubject.create();
        progress.subscribe((Action1<DownloadProgress>) downloadProgress -> {
        }, (Action1<Throwable>) throwable -> LOG.warn(throwable.getMessage(), throwable));
        download(detail, progress);
    }

    @Override
    public void download(AbstractSectionDetail detail, PublishSubject<DownloadProgress> progress) {
        download(detail, progress, false);
    }

    @Override
    public void download(AbstractSectionDetail detail, PublishSubject<DownloadProgress> progress, boolean purchase) {
        LOG.debug(
                String.format("StampDownloadService.download (%d) at (thread = %s)", detail.id, Thread.currentThread().toString()));
        // 이 detail의 작업을 큐에 넣기전에 중복 여부를 체크해야 한다.
        if (downloaderMap.containsKey(detail.id)) {
            LOG.warn("duplicated request");
            return;
        }

        if (purchase) {
            // Purchase record, detail row, container population and meta reload all happen in one
            // transaction, before the downloader is created.
            DBContainer.instance().transaction(container -> {
                StampSectionMetaBo stampSectionMetaBo = new StampSectionMetaBo();
                stampSectionMetaBo.insertPurchase(detail);

                container.stampSectionDetailDao.insert(detail);
                StampOverallContainer.instance().populateDetail(detail);
                new StampSectionOverallBo(StampOverallContainer.instance()).loadMetaDb();
            });
        }

        // The detail must be a StampSectionDetail; any other subtype fails this cast before the
        // flag or map entry is set.
        ZipDownloaderRx downloader = new ZipDownloaderRx(
                this,
                detail.id,
                progress,
                new ZipStampSectionDownloaderStrategy((StampSectionDetail) detail));

        SectionSummaryStateHolder.instance().updateDownloadingStatus(detail.id, resourceType, true);
        // The map put comes before the task is queued, so a very fast finish still finds the entry
        // to remove.
        downloaderMap.put(detail.id, downloader);
        // The executor is static and single-threaded in SectionDownloadService, so queued
        // downloads run one after another.
        this.executor.execute(downloader);

        // 다운로드가 시작하거나 취소하거나 끝나면 list의 변동이 생기므로 리프래쉬한다.
        MainHandler.post(() -> {
            resourceType.getOverallContainer().refreshList();
            resourceType.getOverallContainer().getSubject().onNext(EventType.of(EventType.Data.STAMP_START_DOWNLOAD, EventType.Source.CONTAINER));
        });
    }

    @Override
    public boolean isDownloading(long sectionId) {
        // Answers from the shared summary state, not from downloaderMap, so it reflects the last
        // flag set through updateDownloadingStatus.
        return SectionSummaryStateHolder.instance().isDownloading(sectionId, resourceType);
    }

    @Override
    public void cancel(long sectionId) {
        Cancelable cancelable = downloaderMap.get(sectionId);
        if (cancelable == null) {
            LOG.warn("no downloader found");
            return;
        }
        LOG.debug("=== cancel " + sectionId);
        // Only signals the downloader; the map entry stays until processFinished removes it.
        cancelable.cancel();
    }

    @Override
    public void onFinished(long sectionId, ResultType resultType) {
        // Every result, including FAILED and CANCELLED, emits the complete event. The refresh is
        // posted to the main thread, but this event is emitted on the calling thread, so it can
        // arrive first.
        processFinished(sectionId, ResourceType.STAMP);
        resourceType.getOverallContainer().getSubject().onNext(EventType.of(EventType.Data.STAMP_COMPLETE_DOWNLOAD, EventType.Source.CONTAINER));
    }
}
