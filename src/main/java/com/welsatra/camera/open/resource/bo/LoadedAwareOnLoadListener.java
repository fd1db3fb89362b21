/*
 * OnLoadListener base that records whether onDataLoaded has run; subclasses still supply
 * onException.
 */
package com.welsatra.camera.open.resource.bo;

abstract class LoadedAwareOnLoadListener implements OnLoadListener {

	private boolean loaded = false;

	public boolean isLoaded() {
		return loaded;
	}

	protected void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public void onDataLoaded() {
		setLoaded(true);
	}
}
