/*
 * Which overlay popup is showing: none, filter or sticker.
 */
package com.welsatra.camera.open.shooting.model;

/**
 * 팝업 타입
 */
public enum PopupType {
	CLOSE, FILTER, STICKER;
	
	public enum PopupOpenStatus {
		STATUS;
	}
	
	public boolean opened() {
		return !this.equals(CLOSE);
	}
	
	public boolean isFilter() {
		return this.equals(FILTER);
	}
	
	public boolean isSticker() {
		return this.equals(STICKER);
	}
    
}
