/*
 * No-op listener that ignores both load completion and exceptions.
 */
package com.welsatra.camera.open.resource.bo;

public class EmptyOnLoadListener implements OnLoadListener {

	@Override
	public void onDataLoaded() {
		// do nothing
	}

	@Override
	public void onException(Exception e) {
		// do nothing
	}

}
