/*
 * No-op TabRefreshable: refresh does nothing and addListener discards the listener it is given.
 */
package com.welsatra.camera.open.common.attribute;

public class NullTabRefreshableImpl implements TabRefreshable {
	
	@Override
	public void refresh() {
		
	}

	@Override
	public void addListener(String className, OnRefreshListener refreshListener) {
		
	}

	
}
