/*
 * Builds test order IDs from a fixed prefix plus the current time in milliseconds, and recognizes
 * them by that prefix.
 */
package com.welsatra.common.android.billing.util;

public class DummyUtil {

	private static String orderIdPrefix = "NhnTestOrder";
	
	public static String makeTestOrderId() {
		return new StringBuilder().append(orderIdPrefix).append(System.currentTimeMillis()).toString();
	}
	
	public static boolean isTestOrderId(String orderId) {
		// A null orderId throws NullPointerException.
		return (orderId.startsWith(orderIdPrefix) ? true : false);
	}
}
