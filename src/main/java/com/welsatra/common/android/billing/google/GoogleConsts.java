/*
 * Holds the log tag, billing version numbers, and step values stored in local purchase records.
 */
package com.welsatra.common.android.billing.google;

public class GoogleConsts {
	public static final String TAG = "billing_plugin_google";
	public static final int IAB_VER_2 = 2;
	public static final int IAB_VER_3 = 3;

	/**
	 * Equals IAB_VER_3 (3), so it must stay distinct from the confirm step (4).
	 */
	public static final int STEP_IAB_PURCHASE_COMPLETE = IAB_VER_3;
	public static final int STEP_NHN_CONFIRM_COMPLETE = 4;
}
