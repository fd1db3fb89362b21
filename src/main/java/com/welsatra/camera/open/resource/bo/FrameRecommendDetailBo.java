/*
 * Loads the recommended frame section list asynchronously and pushes it into the shared
 * OverallContainer. The constructor prepares an HttpFacade builder whose action calls get with
 * locale, occ and display width, and which publishes each response with its source on a
 * PublishSubject. load subscribes an observer to that subject and starts the async request. onNext
 * hands the sections to the main thread, which reverses them, stores them in the container and
 * emits a FRAME_RECOMMEND_LIST event marked as coming from the server. Errors are only printed.
 */
package com.welsatra.camera.open.resource.bo;

import android.util.Pair;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.resource.api.FrameRecommendDetailApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetailListResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;

import java.util.Collections;
import java.util.List;

import rx.Observer;
import rx.subjects.PublishSubject;

public class FrameRecommendDetailBo extends RecommendDetailBo {
    private final String TAG = "frameRecommend";
    private HttpFacade.Builder<FrameRecommendDetailApi, FrameSectionDetailListResultContainer> httpFacadeBuilder;
    private PublishSubject<Pair<EventType.Source, FrameSectionDetailListResultContainer>> httpSubject;

    public FrameRecommendDetailBo(OverallContainer overallContainer) {
        super(ResourceType.FRAME, overallContainer);
        this.httpSubject = PublishSubject.create();
        this.httpFacadeBuilder = HttpFacade.<FrameRecommendDetailApi, FrameSectionDetailListResultContainer>builder()
                .serviceClazz(FrameRecommendDetailApi.class)
                .responseClazz(FrameSectionDetailListResultContainer.class)
                .action(api -> api.get(getLocale(), getOcc(), getDisplayWidth()))
                .subject(httpSubject);
    }

    @Override
    protected void load() {
        HttpFacade<FrameRecommendDetailApi, FrameSectionDetailListResultContainer> httpFacade = httpFacadeBuilder.build();
        // The subscription is made before loadAsync because a PublishSubject delivers only to
        // observers already subscribed and would drop an earlier response.
        httpSubject.subscribe(new Observer<Pair<EventType.Source, FrameSectionDetailListResultContainer>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Pair<EventType.Source, FrameSectionDetailListResultContainer> pair) {
                final List<FrameSectionDetail> recommendList = pair.second.result.sections;
                // update the container on the main thread
                MainHandler.post(() -> {
                    // Reverses the response list in place on the main thread, so the container
                    // receives the sections in the opposite of server order.
                    Collections.reverse(recommendList);
                    overallContainer.populateRecommendList(recommendList);
                    overallContainer.getSubject().onNext(EventType.of(EventType.Data.FRAME_RECOMMEND_LIST, EventType.Source.SERVER));
                });
            }
        });
        httpFacade.loadAsync();
    }
}
