/*
 * Singleton that holds back TelephonyManager access until unlock has been called once.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.CountDownLatch;

public enum TelephonyManagerHelper {

	INSTANCE;

	/**
	 * Count of one: the first unlock releases all current and later waiters, and further unlocks
	 * change nothing.
	 */
	private CountDownLatch latch = new CountDownLatch(1);

	public void unlock() {

		latch.countDown();

	}

	public String getDeviceId(final Context context) {

		try{

			// Any exception on the way yields null.
			return getTelephonyManager(context).getDeviceId();

		}catch(Exception e){

			return null;

		}

	}

	public TelephonyManager getTelephonyManager(final Context context) {

		try {

			// Blocks the calling thread until unlock is called. If interrupted, it prints the
			// trace and carries on without waiting.
			latch.await();

		} catch (InterruptedException e) {

			e.printStackTrace();

		}

		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	}

}
