/*
 * Fetches the recommended stamp sections from the server and publishes them to the shared
 * OverallContainer. The builder is set up once per instance with a GET action using locale, occ
 * and display width, and its results go to httpSubject. load() subscribes an observer to that
 * subject and then starts the async request. Each reply is reversed and stored on the main thread,
 * followed by a STAMP_RECOMMEND_LIST event.
 */
package com.welsatra.camera.open.resource.bo;

import android.util.Pair;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.api.StampRecommendDetailApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetailListResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;

import java.util.Collections;
import java.util.List;

import rx.Observer;
import rx.subjects.PublishSubject;

public class StampRecommendDetailBo extends RecommendDetailBo {

    private final String TAG = "StampPromotion";
    private PublishSubject<Pair<EventType.Source, StampSectionDetailListResultContainer>> httpSubject = PublishSubject.create();
    private HttpFacade.Builder<StampRecommendDetailApi, StampSectionDetailListResultContainer> httpFacadeBuilder;

    {
        httpFacadeBuilder = HttpFacade.<StampRecommendDetailApi, StampSectionDetailListResultContainer>builder()
                .serviceClazz(StampRecommendDetailApi.class)
                .responseClazz(StampSectionDetailListResultContainer.class)
                .action(api -> api.get(getLocale(), getOcc(), getDisplayWidth()))
                .subject(httpSubject);
    }

    public StampRecommendDetailBo(OverallContainer overallContainer) {
        super(ResourceType.STAMP, overallContainer);
    }

    @Override
    protected void load() {
        HttpFacade<StampRecommendDetailApi, StampSectionDetailListResultContainer> httpFacade = httpFacadeBuilder.build();

        // Subscribing before loadAsync matters: a PublishSubject delivers only items emitted after
        // subscription, so a reply that arrived earlier would be lost.
        httpSubject.subscribe(new Observer<Pair<EventType.Source, StampSectionDetailListResultContainer>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Pair<EventType.Source, StampSectionDetailListResultContainer> pair) {
                String str = "onNext() called with: pair = [" + pair.first + "]";
                final List<StampSectionDetail> recommendStampSectionDetailList = pair.second.result.sections;
                // The list is reversed in place on the main thread, so the container holds the
                // sections in the opposite order to the server's. The event is sent after
                // populating so that listeners see the new list.
                MainHandler.post(() -> {
                    Collections.reverse(recommendStampSectionDetailList);
                    overallContainer.populateRecommendList(recommendStampSectionDetailList);
                    overallContainer.getSubject().onNext(EventType.of(EventType.Data.STAMP_RECOMMEND_LIST, EventType.Source.SERVER));
                });
            }
        });

        httpFacade.loadAsync();
    }
}
