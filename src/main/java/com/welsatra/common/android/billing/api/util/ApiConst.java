/*
 * String keys for confirm response fields. The message key is "msg" and the retry key is
 * "retriable", which differ from the field names in the result classes.
 */
package com.welsatra.common.android.billing.api.util;

public class ApiConst {
	//confirm
	public static final String paramConfirmStatus = "status";
	public static final String paramConfirmError = "errorCode";
	public static final String paramConfirmMsg = "msg";
	public static final String paramConfirmReturn = "returnParam";
	public static final String paramConfirmLevel = "level";
	public static final String paramConfirmRetry = "retriable";
	public static final String paramConfirmProducts = "products";
}
