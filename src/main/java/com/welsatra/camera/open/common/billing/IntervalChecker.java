/*
 * Limits a recurring job to one run per interval milliseconds, using both an in-memory last time
 * and a timestamp stored under prefKey in the shared billing preferences. The expected order is
 * startInMain on the main thread, then checkInWork and updateLastTimeInWork on a worker thread,
 * then endInMain. Through isRunning, startInMain also refuses a run while one is already in
 * progress.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;
import android.content.SharedPreferences;

import jp.naver.android.commons.lang.LogObject;

public class IntervalChecker {

	private static final LogObject LOG = BillingFacade.LOG;

	private final Context context;
	private final String prefKey;

	private final long interval;

	/**
	 * The currentTime captured by startInMain is reused by the worker calls, so the stored
	 * timestamp is the start time, not the finish time.
	 */
	private volatile long currentTime;
	private volatile long lastTime;

	private boolean isRunning;

	public IntervalChecker(Context context, String prefKey, long interval) {
		super();
		this.context = context;
		this.interval = interval;
		this.prefKey = prefKey;
	}

	/**
	 * Lets the next startInMain pass, because a lastTime of 0 always counts as elapsed. The stored
	 * preference is left unchanged.
	 */
	public void clear() {
		isRunning = false;
		this.lastTime = 0;
		currentTime = System.currentTimeMillis();
	}

	//call in main thread
	public boolean startInMain() {
		//run only one helper
		if (isRunning) {
			return false;
		}

		currentTime = System.currentTimeMillis();

		if (isElapsed(lastTime, currentTime)) {
			isRunning = true;
			return true;
		}

		LOG.debug("IntervalCheckHelper(" + prefKey + ") skipped1. elapsed " + (currentTime - lastTime));
		return false;
	}

	//call in working thread
	public boolean checkInWork() {
		//check against the last time stored in preferences
		long lastTime2 = getPref();
		if (isElapsed(lastTime2, currentTime)) {
			return true;
		}

		LOG.debug("IntervalCheckHelper(" + prefKey + ") skipped2. elapsed " + (currentTime - lastTime2));
		return false;
	}

	public void updateLastTimeInWork() {
		putPref(currentTime);
	}

	public void endInMain() {
		isRunning = false;
	}

	/**
	 * Zero means the job has never run and counts as elapsed. Otherwise a non-positive interval
	 * never elapses. With interval 60000, last 1000 and current 61000, the gap of 60000 is not yet
	 * enough.
	 */
	private boolean isElapsed(long lastTime, long currentTime) {
		if (lastTime != 0) {
			if (interval <= 0 || currentTime - lastTime <= interval) {
				return false;
			}
		}
		return true;
	}

	private void putPref(long value) {
		SharedPreferences pref = context.getSharedPreferences(BillingFacade.PREF_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(prefKey, value);
		editor.commit();
		lastTime = value;
	}

	private long getPref() {
		SharedPreferences pref = context.getSharedPreferences(BillingFacade.PREF_NAME, Context.MODE_MULTI_PROCESS);
		// Also refreshes the in-memory lastTime, so a later startInMain compares against the
		// stored value.
		lastTime = pref.getLong(prefKey, 0);
		return lastTime;
	}
}
