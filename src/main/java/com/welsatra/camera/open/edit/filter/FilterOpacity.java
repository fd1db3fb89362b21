/*
 * Fixed opacity levels: full, at 100, and reduced, at 80.
 */
package com.welsatra.camera.open.edit.filter;

public enum FilterOpacity {
	PERCENT_100(100), PERCENT_80(80);

	public int value;

	FilterOpacity(int value) {
		this.value = value;
	}

	int getValue() {
		return value;
	}
}
