/*
 * Maps text to Y or N case-insensitively; null or unknown text yields N.
 */
package com.welsatra.common.android.bbshelp.limited;

public enum YesNo {
	Y, N;
	
	public static YesNo getYesNo(String value) {
		try {
			return YesNo.valueOf(value.toUpperCase());
		} catch (Exception e) {
			return N;
		}
	}
}
