/*
 * Loads the frame section overview list from the server and passes it to checkUpdate once the
 * request completes. The constructor sets the builder's service, response type and action once.
 * Each load call attaches a new observer to httpSubject, which is inherited from the base class.
 * It then builds a facade with that subject and starts the request.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.api.FrameSectionOverviewApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.SectionOverview;
import com.welsatra.camera.open.resource.model.SectionOverviewResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;

import java.util.List;

import jp.naver.android.commons.lang.LogObject;

import rx.Observer;
import rx.subjects.PublishSubject;

public class FrameSectionOverviewBo extends SectionOverviewBo {

	private static final String TAG = "FrameSectionOverviewBo";
	private final static LogObject LOG = new LogObject(TAG);

	@VisibleForTesting
	HttpFacade.Builder<FrameSectionOverviewApi, SectionOverviewResultContainer> httpFacadeBuilder;

	public FrameSectionOverviewBo() {
		super(ResourceType.FRAME);
		// The subject passed here is the one at construction time; load passes the current subject
		// again before each build.
		httpFacadeBuilder = HttpFacade.<FrameSectionOverviewApi, SectionOverviewResultContainer> builder()
		                              .serviceClazz(FrameSectionOverviewApi.class)
		                              .responseClazz(SectionOverviewResultContainer.class)
		                              .action((api) -> {
			                              return api.get(getLocale(), getOcc());
		                              })
		                              .subject(httpSubject);
	}

	@Override
	public void load() {
		// A new observer is added on every load; a subject already ended by an earlier load would
		// complete it at once with no data, so a new subject takes that one's place.
		if (httpSubject.hasCompleted() || httpSubject.hasThrowable()) {
			httpSubject = PublishSubject.create();
		}
		HttpFacade<FrameSectionOverviewApi, SectionOverviewResultContainer> facade = httpFacadeBuilder.subject(httpSubject).build();
		httpSubject.subscribe(new Observer<Pair<EventType.Source, SectionOverviewResultContainer>>() {
			// Holds the sections from the latest onNext; null means no data arrived, so
			// onCompleted skips checkUpdate.
			List<SectionOverview> updateList;

			@Override
			public void onCompleted() {
				if (updateList == null) {
					return;
				}
				checkUpdate(updateList);
			}

			@Override
			public void onError(Throwable e) {
				// Errors are only logged and checkUpdate is not called.
				LOG.warn(e.getMessage(), e);
			}

			@Override
			public void onNext(Pair<EventType.Source, SectionOverviewResultContainer> sourceSectionOverviewListResultContainerPair) {
				// Each onNext replaces the list before it, so checkUpdate sees only the last one
				// emitted.
				updateList = sourceSectionOverviewListResultContainerPair.second.result.sections;
			}
		});
		// There is no executor or observeOn here, so the request starts on the caller's thread and
		// checkUpdate runs on whatever thread the subject emits on.
		facade.loadAsync();

	}
}
