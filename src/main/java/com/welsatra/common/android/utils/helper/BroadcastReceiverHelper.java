/*
 * Unregisters a broadcast receiver and logs failures instead of throwing, such as when the
 * receiver was never registered or was already removed.
 */
package com.welsatra.common.android.utils.helper;

import android.content.BroadcastReceiver;
import android.content.Context;

import jp.naver.android.commons.lang.LogObject;

public class BroadcastReceiverHelper {
	public static final LogObject LOG = new LogObject("njapp");
	
	public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			LOG.warn(e);
		}
	}
}
