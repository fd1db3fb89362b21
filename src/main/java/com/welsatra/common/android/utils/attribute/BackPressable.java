/*
 * Lets an object handle a back press and report a boolean result.
 */
package com.welsatra.common.android.utils.attribute;

public interface BackPressable {
	
	public boolean onBackPressed();

}
