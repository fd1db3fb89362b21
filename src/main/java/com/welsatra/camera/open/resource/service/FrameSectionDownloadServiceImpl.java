/*
 * Starts zip downloads of frame sections, at most one per section id, and re-runs them when asked.
 * download marks the section as downloading in the shared summary state, records the downloader in
 * downloaderMap keyed by id, and then hands it to the executor. A nested broadcast receiver
 * listens for the frame retry action and passes the section detail carried in the intent back into
 * download. The single instance is created lazily through the holder class when instance() is
 * first called.
 */
package com.welsatra.camera.open.resource.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;

import jp.naver.android.common.exception.AssertException;

public class FrameSectionDownloadServiceImpl extends AbstractDownloadService<FrameSectionDetail> implements FrameSectionDownloadService,
        ServiceAware<FrameSectionDetail> {

    /**
     * Fixed to FRAME; keys the downloading flag and builds the retry action string.
     */
    private final ResourceType resourceType = ResourceType.FRAME;

    private static class SINGLETON_HOLDER {
        private static AbstractDownloadService<FrameSectionDetail> INSTANCE = new FrameSectionDownloadServiceImpl();
    }

    public FrameSectionDownloadServiceImpl() {
        super(null);
    }

    public static AbstractDownloadService<? super FrameSectionDetail> instance() {
        return SINGLETON_HOLDER.INSTANCE;
    }

    ResourceType getResourceType() {
        return resourceType;
    }

    @Override
    public synchronized void download(FrameSectionDetail detail) {
        init();
        final long sectionId = detail.getId();
        // A second request for an id still in downloaderMap is dropped. The method is
        // synchronized, so the check and the put below cannot interleave between callers.
        if (downloaderMap.containsKey(sectionId)) {
            LOG.warn("duplicated request");
            return;
        }
        LOG.debug(String.format("FrameSectionDownloadServiceImpl.download (%d) at (thread = %s)", sectionId, Thread.currentThread()
                .toString()));

        ZipDownloader<FrameSectionDetail> downloader =
                new ZipDownloader<>(detail, this, new ZipFrameSectionDownloaderStrategy(detail));
        SectionSummaryStateHolder.instance().updateDownloadingStatus(sectionId, resourceType, true);
        downloaderMap.put(sectionId, downloader);
        executor.execute(downloader);

    }

    @Override
    protected String getRetryBroadcastMsg() {
        return SectionDownloadServiceHelper.getRetryBroadcastMsg(getResourceType());
    }

    @Override
    protected BroadcastReceiver getNewBroadcastReceiver() {
        return new MyBroadcastReceiver();
    }

    @Override
    public void onFinished(FrameSectionDetail detail, ResultType resultType) {
    }

    /**
     * 다운로드 실패시 발송되는 메시지로 생성되는 다운로드를 다시 실행할 수 있는 BroadcastReceiver
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.info("FrameSectionDownloadServiceImpl.onReceive intent " + intent);
            // Any other action reaching this receiver is ignored.
            if (!getRetryBroadcastMsg().equals(intent.getAction())) {
                return;
            }
            try {
                FrameSectionDetail sectionDetail = intent.getParcelableExtra(SectionDownloadServiceHelper.EXTRA_NAME);
                // A missing extra makes the assert throw, and the catch below only logs it instead
                // of downloading.
                AssertException.assertNotNull(sectionDetail);
                download(sectionDetail);
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
    }
}
