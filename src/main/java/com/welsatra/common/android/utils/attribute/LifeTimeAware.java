/*
 * Three no-argument lifecycle callbacks that an owner invokes on the implementer.
 */
package com.welsatra.common.android.utils.attribute;

public interface LifeTimeAware {
	public void onReady();
	public void onDestroyView();
	public void onDestroy();
}
