/*
 * Static switches and values used when testing billing, each off or empty by default. apiDelayTime
 * is ten seconds in milliseconds.
 */
package com.welsatra.common.android.billing.test;

public class BillingTestConfig {
	public static long apiDelayTime = 10 * 1000;
	public static boolean useApiDelay = false;
	
	public static boolean consumeFail = false;

	/**
	 * 가상으로 결제하도록.
	 */
	public static boolean virtualPurchase = false;
	public static String seller = "";
	
	/**
	 * 예약과정을 skip 해요.
	 */
	public static boolean skipReservation = false;
}
