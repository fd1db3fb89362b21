package com.welsatra.camera.open.common.model;

/**
 * EDIT MAIN TAB에서 새로 추가된 리소스에 표시되는 NEW 마크 노출을 위한 enum
 * 
 * 
 */
public enum NewMarkType {
	
	/**
	 * Each value string matches its constant name and is used for lookup.
	 */
	FILTER("FILTER"),
	BRUSH("BRUSH"),
	STAMP("STAMP"),
	TEXT("TEXT"),
	FRAME("FRAME"),
	TRANSFORM("TRANSFORM"),
	WATERMARK("WATERMARK"),
	FILTER_FX2("FILTER_FX2"),
	SKIN("SKIN"),
	SETTING("SETTING"),
	BEAUTY("BEAUTY");
	
	public final String value;
	
	private NewMarkType(String value) {
		this.value = value;
	}
	
	/**
	 * A null or unknown value falls back to FILTER instead of failing.
	 */
	public static NewMarkType getNewMarkTypeFromValue(String value) {
		for(NewMarkType type : NewMarkType.values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return FILTER;
	}
}
