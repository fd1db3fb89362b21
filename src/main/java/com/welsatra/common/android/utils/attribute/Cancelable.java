/*
 * Single-method contract for objects whose pending work can be cancelled.
 */
package com.welsatra.common.android.utils.attribute;

public interface Cancelable {
	public void cancel();
}
