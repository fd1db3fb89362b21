/*
 * Starts zip downloads of stamp sections through AbstractDownloadService and re-runs them when a
 * stamp retry broadcast arrives. download rejects an id already in downloaderMap. Otherwise it
 * sets the downloading flag, stores the downloader and queues it on the executor. onFinished hands
 * the finished detail to the base processFinished together with the context and the same map. The
 * single instance comes from a lazily initialized holder class.
 */
package com.welsatra.camera.open.resource.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;

import jp.naver.android.common.exception.AssertException;

public class StampSectionDownloadServiceImpl extends AbstractDownloadService<StampSectionDetail> {

    private static class SINGLETON_HOLDER {
        private static AbstractDownloadService<StampSectionDetail> INSTANCE = new StampSectionDownloadServiceImpl();
    }

    public StampSectionDownloadServiceImpl() {
        super(null);
    }

    public static AbstractDownloadService<? super StampSectionDetail> instance() {
        return SINGLETON_HOLDER.INSTANCE;
    }

    /**
     * Static and fixed to STAMP; it keys the downloading flag and builds the retry action.
     */
    private static final ResourceType resourceType = ResourceType.STAMP;

    @Override
    public synchronized void download(StampSectionDetail sectionDetail) {
        init();
        final long sectionId = sectionDetail.getId();
        // An id is ignored while a downloader for it is registered. synchronized keeps this check
        // and the put below atomic with respect to other download calls.
        if (downloaderMap.containsKey(sectionId)) {
            LOG.warn("duplicated request");
            return;
        }
        LOG.debug(String.format(
                "SectionDownloadServiceImpl.download (%d) at (thread = %s)", sectionId,
                Thread.currentThread().toString()));

        ZipDownloader<StampSectionDetail> downloader = new ZipDownloader<StampSectionDetail>
                (sectionDetail, this, new ZipStampSectionDownloaderStrategy(sectionDetail));
        // The flag and map entry are set before queuing, so a second request is rejected even
        // before the task starts.
        SectionSummaryStateHolder.instance().updateDownloadingStatus(sectionId, resourceType, true);
        downloaderMap.put(sectionId, downloader);
        executor.execute(downloader);
    }

    @Override
    protected String getRetryBroadcastMsg() {
        return SectionDownloadServiceHelper.getRetryBroadcastMsg(getResourceType());
    }

    @Override
    protected android.content.BroadcastReceiver getNewBroadcastReceiver() {
        return new MyBroadcastReceiver();
    }

    @Override
    public void onFinished(StampSectionDetail sectionDetail, ResultType resultType) {
        processFinished(sectionDetail, resultType, context, getResourceType(), downloaderMap);
    }

    ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * 다운로드 실패시 발송되는 메시지로 생성되는 다운로드를 다시 실행할 수 있는 BroadcastReceiver
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.info("SectionDownloadServiceImpl.onReceive intent " + intent);
            // Broadcasts with any other action are ignored.
            if (!getRetryBroadcastMsg().equals(intent.getAction())) {
                return;
            }
            try {
                StampSectionDetail sectionDetail = intent.getParcelableExtra(SectionDownloadServiceHelper
                                                                                     .EXTRA_NAME);
                // A null extra throws here and is only logged by the catch, so nothing is
                // downloaded.
                AssertException.assertNotNull(sectionDetail);
                download(sectionDetail);
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
    }

}
