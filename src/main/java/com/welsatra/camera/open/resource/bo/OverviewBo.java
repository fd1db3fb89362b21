/*
 * Contract for loading, refreshing and expiry checks on a container, with results reported to an
 * OnLoadListener.
 */
package com.welsatra.camera.open.resource.bo;

public interface OverviewBo<T> {

	boolean load(final OnLoadListener listener);

	void refresh(OnLoadListener onLoadListener);

	T getContainer();

	boolean isContainerEmpty();

	boolean checkExpired(OnLoadListener listener);

}
