/*
 * Tab that can be refreshed and that accepts refresh listeners keyed by class name.
 */
package com.welsatra.camera.open.common.attribute;

public interface TabRefreshable {

	public interface OnRefreshListener {
		void onRefresh();
	}

	void refresh();

	void addListener(String className, OnRefreshListener refreshListener);
}
