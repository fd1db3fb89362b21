/*
 * Runs tap actions through one shared throttled stream, so only the first action in each 200 ms
 * window runs and later ones are dropped.
 */
package com.welsatra.camera.open.common.util;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class RepeatedTapPreventor {
	
	/**
	 * Static and shared, so a tap on one control also blocks actions from any other control within
	 * the same window.
	 */
	private static BehaviorSubject<Action0> clickSubject = BehaviorSubject.create(); 

	static {
		//prevent double event trigger when tapping the button quickly
		clickSubject
		.throttleFirst(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
		.subscribe(new Action1<Action0>() {
			@Override
			public void call(Action0 action) {
				action.call();
			}
		});
	}
	
	public static void apply(final Action0 action) {
		clickSubject.onNext(action);
	}

}
