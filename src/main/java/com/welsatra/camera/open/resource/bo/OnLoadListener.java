/*
 * Callback for a load that ends with data or with an exception.
 */
package com.welsatra.camera.open.resource.bo;

public interface OnLoadListener {
	public void onDataLoaded();

	public void onException(Exception e);
}
