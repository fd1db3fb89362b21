/*
 * Loads the automatically provided stamp sections once, stores them, and starts their downloads.
 * load() first checks a preference flag, and if it is set, it only resumes pending downloads.
 * Otherwise it subscribes to httpSubject and starts an async GET. Each reply is written to the
 * detail DAO and the section meta. Then, on the main thread, the flag is set, the container is
 * filled and marked DOWNLOADED, and a STAMP_AUTO event is sent, while downloads start on the
 * receiving thread when Wi-Fi is available. A failed request resets the container status to INIT.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.api.StampSectionAutoDetailApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetailListResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.common.android.utils.util.NetworkUtils;

import java.util.List;

import jp.naver.android.commons.lang.LogObject;

import rx.Observer;
import rx.subjects.PublishSubject;

public class StampSectionAutoDetailBo extends SectionAutoDetailBo {

    /**
     * Cuts the class name to its first 23 characters, the longest log tag Android accepts; this
     * name is 24 characters long, so one is dropped.
     */
    private static final String TAG = StampSectionAutoDetailBo.class.getSimpleName().substring(0, 23);
    private static final LogObject LOG = new LogObject(TAG);

    @VisibleForTesting
    PublishSubject<Pair<EventType.Source, StampSectionDetailListResultContainer>> httpSubject = PublishSubject.create();
    @VisibleForTesting
    HttpFacade.Builder<StampSectionAutoDetailApi, StampSectionDetailListResultContainer> httpFacadeBuilder = HttpFacade.<StampSectionAutoDetailApi, StampSectionDetailListResultContainer>builder()
            .serviceClazz(StampSectionAutoDetailApi.class)
            .responseClazz(StampSectionDetailListResultContainer.class)
            .action(api -> api.get(getLocale(), getOcc(), getDisplayWidth()))
            .subject(httpSubject);


    public StampSectionAutoDetailBo(OverallContainer overallContainer) {
        super(ResourceType.STAMP, overallContainer);
    }

    @Override
    protected void load() {
        // Once a server reply has been handled, the flag stays true, so later calls skip the
        // request and only resume downloads.
        if (checkLoadedPref()) {
            ELog.d("auto detail list is already loaded, request downloads remains auto stamp");
            resumeDownload();
            return;
        }

        HttpFacade<StampSectionAutoDetailApi, StampSectionDetailListResultContainer> httpFacade = httpFacadeBuilder.build();

        httpSubject.subscribe(new Observer<Pair<EventType.Source, StampSectionDetailListResultContainer>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LOG.warn(e.getMessage(), e);
                // Resetting to INIT marks the load as not done after a failed request.
                overallContainer.setStatus(OverallContainer.Status.INIT);
            }

            @Override
            public void onNext(Pair<EventType.Source, StampSectionDetailListResultContainer> pair) {
                String str = "onNext() called with: pair = [" + pair.first + "]";
                List<StampSectionDetail> sectionDetailList = pair.second.result.sections;
                // Rows are written on the thread that delivers the reply, before the main-thread
                // post, so the database already holds the sections when the loaded flag is set.
                DBContainer.instance().stampSectionDetailDao.insertOrUpdate(sectionDetailList);
                new StampSectionMetaBo().insertAuto(sectionDetailList);
                MainHandler.post(() -> {
                    BasicPreferenceAsyncImpl.instance().setStampAutoDetailListLoaded(true);
                    overallContainer.populateAutoDetailList(sectionDetailList);
                    overallContainer.setStatus(OverallContainer.Status.DOWNLOADED);
                    overallContainer.getSubject().onNext(EventType.of(EventType.Data.STAMP_AUTO, EventType.Source.SERVER));
                });
                // This runs right after posting, not after the main-thread block, so downloads may
                // start before the container is populated.
                downloadAuto(sectionDetailList);
            }
        });

        httpFacade.loadAsync();
    }

    private void downloadAuto(List<StampSectionDetail> sectionDetailList) {
        // Without Wi-Fi nothing is downloaded here. The list is still stored and the flag still
        // set, so a later load takes the resumeDownload path instead.
        if (!NetworkUtils.isWifiAvailiable()) {
            return;
        }
        for (StampSectionDetail rawDetail : sectionDetailList) {
            // populate before the download is requested
            rawDetail.populate();

            StampDownloadService.instance().download(rawDetail);
        }
    }

    @Override
    public boolean checkLoadedPref() {
        return BasicPreferenceAsyncImpl.instance().isStampAutoDetailListLoaded();
    }
}
