/*
 * Loads stamp section details from the server, either for a caller's subject or to refresh stored
 * data. loadServerAsync relays each reply, or its error, to the given subject on the main thread.
 * loadServerAsyncForUpdate pushes the fetched detail into the OverallContainer, then on completion
 * saves it to the database and starts its download, while load fetches synchronously. All three
 * build from the same builder, set with the inherited cache and a GET action for the section id,
 * locale, occ and display width. The async methods run loadAsync on the inherited executor.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.resource.api.StampSectionDetailApi;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetailResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.camera.open.resource.service.StampDownloadService;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class StampSectionDetailBo extends SectionDetailBo {

    @VisibleForTesting
    HttpFacade.Builder<StampSectionDetailApi, StampSectionDetailResultContainer> httpFacadeBuilder;

    public StampSectionDetailBo(OverallContainer overallContainer) {
        super(overallContainer);
        // The builder is created here, after the super constructor returns, so it is ready before
        // any load method runs.
        init();
    }

    private void init() {
        httpFacadeBuilder = HttpFacade.<StampSectionDetailApi, StampSectionDetailResultContainer>builder()
                .serviceClazz(StampSectionDetailApi.class)
                .responseClazz(StampSectionDetailResultContainer.class);
    }

    @Override
    public void loadServerAsync(long sectionId, PublishSubject<AbstractSectionDetail> subject) {
        // A new subject for each call keeps replies for different sections apart. An error in the
        // result container becomes onError on the caller's subject rather than an item.
        PublishSubject<Pair<EventType.Source, StampSectionDetailResultContainer>> httpSubject = PublishSubject.create();
        httpSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Pair<EventType.Source, StampSectionDetailResultContainer>>() {
            @Override
            public void onCompleted() {
                subject.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subject.onError(e);
            }

            @Override
            public void onNext(Pair<EventType.Source, StampSectionDetailResultContainer> pair) {
                StampSectionDetailResultContainer resultContainer = pair.second;
                if (resultContainer.error == null) {
                    subject.onNext(resultContainer.result);
                } else {
                    subject.onError(resultContainer.error.buildException());
                }
            }
        });

        HttpFacade<StampSectionDetailApi, StampSectionDetailResultContainer> httpFacade = httpFacadeBuilder.cache(cache)
                .action(api -> api.get(sectionId, getLocale(), getOcc(), getDisplayWidth()))
                .subject(httpSubject)
                .build();
        executor.execute(httpFacade::loadAsync);
    }

    @Override
    protected void loadServerAsyncForUpdate(long sectionId, LoadReason loadReason) {
        httpFacadeBuilder.onlyFromServer(true);
        PublishSubject<Pair<EventType.Source, StampSectionDetailResultContainer>> httpSubject = PublishSubject.create();
        httpSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Pair<EventType.Source, StampSectionDetailResultContainer>>() {

            // Holds the last detail from onNext so that onCompleted can save and download it. It
            // stays null if no reply arrived, and then nothing is saved.
            private StampSectionDetail detail;

            @Override
            public void onCompleted() {
                if (detail != null) {
                    // The database write and the download request run on the executor, off the
                    // main thread where onCompleted is observed, and saving comes before the
                    // download.
                    executor.execute(() -> {
                        sync(detail);
                        StampDownloadService.instance().download(detail);
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                ELog.w(e.getMessage());
            }

            @Override
            public void onNext(Pair<EventType.Source, StampSectionDetailResultContainer> pair) {
                detail = pair.second.result;
                if (SectionOverviewBo.UPDATE_TEST_STAMP_SECTION_ID != -1) {
                    detail.name += "!@#";
                }
                // The container is updated and STAMP_DETAIL is sent on the main thread as soon as
                // the reply arrives, before the database sync in onCompleted.
                overallContainer.populateDetail(detail);
                overallContainer.getSubject().onNext(EventType.of(EventType.Data.STAMP_DETAIL, EventType.Source.CONTAINER));
            }
        });

        HttpFacade<StampSectionDetailApi, StampSectionDetailResultContainer> httpFacade = httpFacadeBuilder.cache(cache)
                .action(api -> api.get(sectionId, getLocale(), getOcc(), getDisplayWidth()))
                .subject(httpSubject)
                .build();
        executor.execute(httpFacade::loadAsync);
    }

    @Override
    public void sync(AbstractSectionDetail abstractDetail) {
        DBContainer.instance().stampSectionDetailDao.insertOrUpdate(abstractDetail);
    }

    @Override
    public StampSectionDetail load(long sectionId) {
        StampSectionDetailResultContainer resultContainer = httpFacadeBuilder.cache(cache)
                .action(api -> api.get(sectionId, getLocale(), getOcc(), getDisplayWidth()))
                .build()
                .load();
        // Unlike loadServerAsync, this path doesn't check the container's error field; only result
        // is returned.
        return resultContainer.result;
    }
}
