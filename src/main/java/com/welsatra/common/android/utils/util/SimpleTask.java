/*
 * Chains tasks: start runs this task, and the next task starts only when onComplete is called.
 */
package com.welsatra.common.android.utils.util;

public abstract class SimpleTask {
	private SimpleTask onNext;
	
	public SimpleTask(SimpleTask onNext) {
		this.onNext = onNext;
	}
	
	public abstract void run();
	
	public void onComplete() {
		if (onNext != null) {
			onNext.start();
		}
	}

	public void start() {
		run();
	}
}
