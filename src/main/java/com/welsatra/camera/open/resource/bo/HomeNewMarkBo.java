/*
 * Fetches new-mark items from the server and puts them into a NewmarkOverallContainer. Each update
 * is announced as a NEWMARK event on the container's subject, which callers reach through
 * subscribe. Each loadAsync runs on the shop sub executor, builds a facade with a fresh subject
 * and observes it on the main thread. After completion it stores the facade's ETag in the
 * container.
 */
package com.welsatra.camera.open.resource.bo;

import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.welsatra.camera.open.resource.api.NewmarkApi;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.NewmarkOverallContainer;
import com.welsatra.camera.open.resource.model.NewmarkResultContainer;
import com.welsatra.camera.open.resource.net.HttpFacade;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.util.List;
import java.util.concurrent.Executor;

import jp.naver.android.commons.lang.LogObject;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class HomeNewMarkBo extends BaseBo {
	private static final String TAG = "HomeNewMarkBo";
	private static final LogObject LOG = new LogObject(TAG);
	/**
	 * Runs only the setup and start of each load; observer callbacks move to the main thread.
	 */
	private Executor executor = ThreadingPolicy.SHOP_SUB_EXECUTOR;

	protected NewmarkOverallContainer overallContainer;
	/**
	 * The same object as overallContainer.subject, so events reach every subscriber of that
	 * container.
	 */
	protected PublishSubject<EventType> changedEventSubject;

	@VisibleForTesting
	PublishSubject<Pair<EventType.Source, NewmarkResultContainer>> httpSubject;

	@VisibleForTesting
	HttpFacade.Builder<NewmarkApi, NewmarkResultContainer> httpFacadeBuilder;

	public HomeNewMarkBo(NewmarkOverallContainer overallContainer) {
		changedEventSubject = overallContainer.subject;
		this.overallContainer = overallContainer;
		this.httpSubject = PublishSubject.create();
		httpFacadeBuilder = HttpFacade.<NewmarkApi, NewmarkResultContainer> builder()
		                              .serviceClazz(NewmarkApi.class)
		                              .responseClazz(NewmarkResultContainer.class)
		                              .action((api) -> {
			                              return api.get(getLocale(), getOcc(), getDisplayWidth());
		                              });
	}

	@SuppressWarnings("unchecked")
	public void loadAsync() {
		executor.execute(() -> {
			final PublishSubject<Pair<EventType.Source, NewmarkResultContainer>> subject = PublishSubject.create();
			httpSubject = subject;
			final HttpFacade<NewmarkApi, NewmarkResultContainer> facade = httpFacadeBuilder.subject(subject).build();

			// Each call uses a fresh subject, so a load's results reach only that load's observer.
			subject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Pair<EventType.Source, NewmarkResultContainer>>() {
				List list;

				@Override
				public void onCompleted() {
					// The ETag is saved only on completion, after onNext has already filled the
					// container.
					overallContainer.newApiEtag = facade.getEtag();
				}

				@Override
				public void onError(Throwable e) {
					// The error is not forwarded, so the container's subject stays open for its listeners.
				}

				@Override
				public void onNext(Pair<EventType.Source, NewmarkResultContainer> sourceListResultContainerPair) {
					list = sourceListResultContainerPair.second.result.items;
					overallContainer.populate(sourceListResultContainerPair.second.result.items);
					// The event carries the pair's source, so listeners can tell where the items
					// came from.
					changedEventSubject.onNext(EventType.of(EventType.Data.NEWMARK, sourceListResultContainerPair.first));
				}
			});

			facade.loadAsync();
		});
	}

	public Subscription subscribe(Subscriber<EventType> subscriber) {
		// subscribeOn only moves the subscribe call to the main thread; events arrive on the
		// thread that calls onNext, which is the main thread for loads started here.
		return changedEventSubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
	}
}
