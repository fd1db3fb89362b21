package com.welsatra.camera.open.common.model;

/**
 * 전면 광고 유형 구분 enum
 * 
 * 
 */
public enum ADType {
	
	/**
	 * Declaration order does not follow typeNo, so look types up by number, not by ordinal.
	 */
	NATIVE_INSTALL(2),
	NATIVE_CONTENTS(3),
	HOUSE(1),
	NONE(0),
	/** 로딩중 90 */
	LOADING(90),
	ERROR(99);
	
	private int typeNo;
	
	private ADType(int typeNo) {
		this.typeNo = typeNo;
	}
	
	/**
	 * 
	 * @param typeNo
	 * @return type 번호에 맞는 {@code ADType}을 제공합니다.<br>
	 *         해당하는 번호가 없으면 {@code NONE}을 반환합니다.
	 */
	public static ADType getAdType(int typeNo) {
		// A linear search; any number not listed here maps to NONE.
		for (ADType type : ADType.values()) {
			if (type.typeNo == typeNo)
				return type; 
		}
		return NONE; 
	}
	
}
