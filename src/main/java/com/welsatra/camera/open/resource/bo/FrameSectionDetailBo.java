/*
 * Fetches one frame section's detail from the server through an HttpFacade, in three ways that
 * share one builder. loadServerAsync passes the detail, or the server's error, to a caller's
 * subject on the main thread. loadServerAsyncForUpdate puts fresh data into the overall container
 * and raises a FRAME_DETAIL event. It then stores the detail and starts its download on the
 * executor. load fetches in a blocking call with no cache, and sync writes a detail to the frame
 * detail table.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.resource.api.FrameSectionDetailApi;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetailResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.camera.open.resource.service.FrameDownloadService;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class FrameSectionDetailBo extends SectionDetailBo {

	private static final String TAG = "FrameSectionDetailBo";

	/**
	 * init sets the service and response types once; each load path then sets cache, action and
	 * subject on it right before build.
	 */
	@VisibleForTesting
	HttpFacade.Builder<FrameSectionDetailApi, FrameSectionDetailResultContainer> httpFacadeBuilder;

	public FrameSectionDetailBo(OverallContainer overallContainer) {
		super(overallContainer);
		init();
	}

	private void init() {
		httpFacadeBuilder = HttpFacade.<FrameSectionDetailApi, FrameSectionDetailResultContainer> builder()
		                              .serviceClazz(FrameSectionDetailApi.class)
		                              .responseClazz(FrameSectionDetailResultContainer.class);
	}

	@Override
	public void loadServerAsync(long sectionId, PublishSubject<AbstractSectionDetail> subject) {
		// The facade emits pairs of source and response container, so this subject unwraps them
		// and the caller's subject gets only the detail model.
		PublishSubject<Pair<EventType.Source, FrameSectionDetailResultContainer>> httpSubject = PublishSubject.create();
		httpSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Pair<EventType.Source, FrameSectionDetailResultContainer>>() {
			@Override
			public void onCompleted() {
				subject.onCompleted();
			}

			@Override
			public void onError(Throwable e) {
				subject.onError(e);
			}

			@Override
			public void onNext(Pair<EventType.Source, FrameSectionDetailResultContainer> pair) {
				// A response that carries an error object becomes onError on the caller's subject
				// instead of data, which ends that subject for further events.
				if (pair.second.error == null) {
					subject.onNext(pair.second.result);
				} else {
					subject.onError(pair.second.error.buildException());
				}
			}
		});
		// The action reads locale, occ and display width when it runs, not when the facade is
		// built.
		HttpFacade<FrameSectionDetailApi, FrameSectionDetailResultContainer> facade = httpFacadeBuilder.cache(cache).action((api) -> {
			return api.get(sectionId, getLocale(), getOcc(), getDisplayWidth());
		}).subject(httpSubject).build();
		// The request runs on the executor, off the caller's thread; the observer above gets its
		// results on the main thread through observeOn.
		executor.execute(facade::loadAsync);
	}

	@Override
	protected void loadServerAsyncForUpdate(long sectionId, SectionDetailBo.LoadReason refreshReason) {
		httpFacadeBuilder.onlyFromServer(true);
		PublishSubject<Pair<EventType.Source, FrameSectionDetailResultContainer>> httpSubject = PublishSubject.create();
		httpSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Pair<EventType.Source, FrameSectionDetailResultContainer>>() {

			// Holds the last onNext result so that onCompleted can store it once the stream ends;
			// if no data arrived it stays null and nothing is written.
			private FrameSectionDetail detail;

			@Override
			public void onCompleted() {
				if (detail != null) {
					// The database write and the download run on the executor because this
					// observer runs on the main thread.
					executor.execute(() -> {
						sync(detail);
						FrameDownloadService.instance().download(detail);
					});
				}
			}

			@Override
			public void onError(Throwable e) {
				// Failures are only logged, so the container's subject gets no event for them.
				ELog.w(e.getMessage());
			}

			@Override
			public void onNext(Pair<EventType.Source, FrameSectionDetailResultContainer> pair) {
				detail = pair.second.result;
				if (SectionOverviewBo.UPDATE_TEST_STAMP_SECTION_ID != -1) {
					detail.name += "!@#";
				}
				// The container is filled before the event is sent, so listeners that react to
				// FRAME_DETAIL read the new detail.
				overallContainer.populateDetail(detail);

				overallContainer.getSubject().onNext(EventType.of(EventType.Data.FRAME_DETAIL, EventType.Source.CONTAINER));
			}
		});
		HttpFacade<FrameSectionDetailApi, FrameSectionDetailResultContainer> facade = httpFacadeBuilder.cache(cache).action((api) -> {
			return api.get(sectionId, getLocale(), getOcc(), getDisplayWidth());
		}).subject(httpSubject).build();
		executor.execute(facade::loadAsync);
	}

	@Override
	public void sync(AbstractSectionDetail detail) {
		DBContainer.instance().frameSectionDetailDao.insertOrUpdate(detail);
	}

	@Override
	public FrameSectionDetail load(long sectionId) {
		// cache(null) makes this call skip the cache; load() runs in the calling thread and
		// returns the response's result field.
		return httpFacadeBuilder.cache(null).action((api) -> {
			ELog.d(TAG + " action: " + sectionId);
			return api.get(sectionId, getLocale(), getOcc(), getDisplayWidth());
		}).build().load().result;
	}
}
