/*
 * Short string codes for ad item, doc-ID and area keys, kept in static fields that are not final.
 */
package com.welsatra.camera.open.common.constant;

@SuppressWarnings("unused")
public class Ad {
	public static String ITEM_PHOTO_LIST = "pht";
	public static String ITEM_SHARE = "shr";
	
	public static String DOCID_GOOGLE = "gl";
	public static String DOCID_FACEBOOK = "fb";
	
	public static String AREA_CODE = "ad";
}
