/*
 * Lists the four adjustment controls in the order brightness, hue, saturation, transparency. Each
 * one pairs a seekbar view id with the string code that identifies it.
 */
package com.welsatra.camera.open.common.model;

import com.welsatra.camera.open.R;

/**
 * 밝기/색조/채도/투명도 enum
 * 
 * 
 */
public enum BHST {
	
	BRI(R.id.detail_brightness_seekbar, "brightness"),
	HUE(R.id.detail_hue_seekbar, "hue"),
	SAT(R.id.detail_saturation_seekbar, "saturation"),
	TRA(R.id.detail_transparency_seekbar, "transparency");
	
	public int resourceId;
	public String nClickCode;
	
	/**
	 * 
	 * @param resourceId id 지정
	 * @param nClickCode nClick 코드
	 */
	private BHST(int resourceId, String nClickCode) {
		this.resourceId = resourceId;
		this.nClickCode = nClickCode;
	}
}
