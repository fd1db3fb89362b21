/*
 * Contract for handing an Exception to an object through a setter.
 */
package com.welsatra.common.android.utils.attribute;

public interface ExceptionAware {
	public void setException(Exception e);
}
