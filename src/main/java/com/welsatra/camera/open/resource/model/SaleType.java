/*
 * Lists sale types. isMustItem returns true only for the four MUST variants, and false for FREE,
 * APP_ADVERTISEMENT, PAID or null.
 */
package com.welsatra.camera.open.resource.model;

import org.parceler.Parcel;

@Parcel
public enum SaleType {
	FREE,
	APP_ADVERTISEMENT,
	PAID,
	MUSTBUY,
	MUST_SEE,
	MUST_REVIEW,
	MUSTBUY_CONTENTS;

	public static boolean isMustItem(SaleType type) {
		return type == MUSTBUY
			|| type == MUST_SEE
			|| type == MUST_REVIEW
			|| type == MUSTBUY_CONTENTS;
	}
}
