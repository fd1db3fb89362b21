/*
 * Checks the stamp section overview list from the server for updates. load() renews httpSubject if
 * an earlier load ended it, points the builder at that subject, subscribes an observer, and starts
 * the async GET with locale and occ. The observer keeps the list it receives and passes it to
 * checkUpdate once the stream completes. If the request fails or brings no items, nothing is
 * checked.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.api.StampSectionOverviewApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.SectionOverview;
import com.welsatra.camera.open.resource.model.SectionOverviewListContainer;
import com.welsatra.camera.open.resource.model.SectionOverviewResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;

import java.util.List;

import jp.naver.android.commons.lang.LogObject;

import rx.Observer;
import rx.subjects.PublishSubject;

public class StampSectionOverviewBo extends SectionOverviewBo {

    private static final String TAG = StampSectionOverviewBo.class.getSimpleName();
    private static final LogObject LOG = new LogObject(TAG);

    /**
     * The initializer passes the inherited httpSubject as it is at construction time; load() sets
     * the subject again on each call because that field may be replaced.
     */
    @VisibleForTesting
    HttpFacade.Builder<StampSectionOverviewApi, SectionOverviewResultContainer> httpFacadeBuilder = HttpFacade.<StampSectionOverviewApi, SectionOverviewResultContainer>builder()
            .serviceClazz(StampSectionOverviewApi.class)
            .responseClazz(SectionOverviewResultContainer.class)
            .action(api -> api.get(getLocale(), getOcc()))
            .subject(httpSubject);

    public StampSectionOverviewBo() {
        super(ResourceType.STAMP);
    }

    @Override
    public void load() {
        // A subject already ended by an earlier load would complete a new observer at once with
        // no data, so a new subject takes that one's place.
        if (httpSubject.hasCompleted() || httpSubject.hasThrowable()) {
            httpSubject = PublishSubject.create();
        }
        HttpFacade<StampSectionOverviewApi, SectionOverviewResultContainer> httpFacade = httpFacadeBuilder.subject(httpSubject).build();
        httpSubject.subscribe(new Observer<Pair<EventType.Source, SectionOverviewResultContainer>>() {
            // Holds the sections from the latest reply; if onNext fires more than once, only the
            // last list is kept.
            public List<SectionOverview> updateList;

            @Override
            public void onCompleted() {
                if (updateList == null) {
                    return;
                }
                checkUpdate(updateList);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Pair<EventType.Source, SectionOverviewResultContainer> pair) {
                updateList = pair.second.result.sections;
            }
        });

        httpFacade.loadAsync();
    }
}
