/*
 * OnLoadListener that does nothing; the shared NULL_LISTENER instance serves where no callback is
 * needed.
 */
package com.welsatra.camera.open.resource.bo;

public class NullOnLoadListener implements OnLoadListener {
	public static OnLoadListener NULL_LISTENER = new NullOnLoadListener();

	@Override
	public void onDataLoaded() {
	}

	@Override
	public void onException(Exception e) {
	}
}
