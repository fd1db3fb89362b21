/*
 * Receives either a deeplink string or an error string.
 */
package com.mobileapptracker;

public interface MATDeeplinkListener {
	public void didReceiveDeeplink(String deeplink);
	public void didFailDeeplink(String error);
}
