/*
 * Fetches the stamp series for one product in a section and hands the list to a caller's subject.
 * Each call builds a request with locale, occ, display width, fixed mrs and mrss values, and the
 * single product id. It creates its own HTTP subject, whose items and errors are relayed on the
 * given scheduler, and then runs a cached POST on a single background thread.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.resource.api.StampSectionSeriesApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.SectionProductRequest;
import com.welsatra.camera.open.resource.model.stamp.StampSectionSeriesResultContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSeries;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.naver.android.common.container.BeanContainerImpl;

import rx.Observer;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class StampSectionSeriesBo extends BaseBo {

    private static final String TAG = StampSectionSeriesBo.class.getSimpleName();

    /**
     * A single-thread executor runs requests one at a time, in the order they are submitted.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    @VisibleForTesting
    JsonWithEtagCacher cache = BeanContainerImpl.instance().getBean(JsonWithEtagCacher.class);
    @VisibleForTesting
    HttpFacade.Builder<StampSectionSeriesApi, StampSectionSeriesResultContainer> httpFacadeBuilder = HttpFacade.<StampSectionSeriesApi, StampSectionSeriesResultContainer>builder()
            .serviceClazz(StampSectionSeriesApi.class)
            .responseClazz(StampSectionSeriesResultContainer.class);

    /**
     * Public form that delivers results on the Android main thread; the other overload lets tests
     * pick the scheduler.
     */
    public void loadAsync(long sectionId, String productId, final PublishSubject<List<StampSeries>> subject) {
        loadAsync(sectionId, productId, AndroidSchedulers.mainThread(), subject);
    }

    @VisibleForTesting
    void loadAsync(long sectionId, String productId, Scheduler scheduler, final PublishSubject<List<StampSeries>> subject) {
        SectionProductRequest request = new SectionProductRequest();
        request.locale = getLocale();
        request.occ = getOcc();
        request.displayWidth = getDisplayWidth();
        request.mrs = 4;
        request.mrss = 4;
        // The request carries exactly one product id, in an immutable one-element list.
        request.productIds = Collections.singletonList(productId);

        PublishSubject<Pair<EventType.Source, StampSectionSeriesResultContainer>> httpSubject = PublishSubject.create();
        httpSubject.observeOn(scheduler).subscribe(new Observer<Pair<EventType.Source, StampSectionSeriesResultContainer>>() {
            // Completion isn't forwarded, so the caller's subject receives series lists or an
            // error but never onCompleted.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                subject.onError(e);
            }

            @Override
            public void onNext(Pair<EventType.Source, StampSectionSeriesResultContainer> pair) {
                // Only the series list from the result is passed on; the caller never sees the
                // container or its error field.
                subject.onNext(pair.second.result.series);
            }
        });

        HttpFacade<StampSectionSeriesApi, StampSectionSeriesResultContainer> httpFacade = httpFacadeBuilder.cache(cache)
                .action(api -> api.post(sectionId, request))
                .subject(httpSubject)
                .build();
        executor.execute(httpFacade::loadAsync);
    }
}
