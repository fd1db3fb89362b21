/*
 * Holds the file-name pieces used to build frame image paths and the default background gradient
 * colours. It also has helpers that build absolute CDN addresses.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.resource.helper.ServerTypeHelper;

public class FrameConst {
	
	public static final String THUMB_IMG_POSTFIX = "_thumb.png";
	public static final String NINE_THUMB_IMG_POSTFIX = "_thumb.9.png";
	
	public static final String IMG_EXTENTION = ".png";
	public static final String NINE_IMG_EXTENTION = ".9.png";
	
	public static final String PATTERN_IMG_RULE = "_pattern_";
	
	public static final String STICKER_IMG_RULE = "_sticker_";
	
	public static final String ATTACHABLE_IMG_RULE = "_attach_";
	
	public static int BEGIN_BACKGROUND_COLOR = 0xFFF1F2F2;
	public static int END_BACKGROUND_COLOR = 0xFFE1E3E5;
	
	public static String getBaseUrl(long sectionId){
		return ServerTypeHelper.getCDNServer() + "frame/" + sectionId + "/";
	}
	
	/**
	 * Section 12, name "a" and VERTICAL_BIG give the CDN server followed by
	 * "frame/12/a_combine_vertical_big.png".
	 */
	public static String getCombinedUrl (long sectionId, String name, FrameCombinedType type) {
		return new StringBuilder(getBaseUrl(sectionId)).append(name).append(type.getSuffix()).append(IMG_EXTENTION).toString();
	}
}
