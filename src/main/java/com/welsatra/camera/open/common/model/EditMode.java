/*
 * Names the edit screen modes. BEAUTY and COLLAGE rewrite an area code so it starts with their own
 * prefix, while EDIT and SHARE return it unchanged.
 */
package com.welsatra.camera.open.common.model;

/**
 * EDIT에서 사용하는 EDIT, BEAUTY, COLLAGE, SHARE 모드를 나타냅니다.
 * 
 *
 */
public enum EditMode {
	EDIT {
		@Override
		public String getNewAreaCode(String areaCode) {
			return areaCode;
		}
	},
	BEAUTY {
		static final String BEAUTY_PREFIX_AREA_CODE = "bty";

		@Override
		public String getNewAreaCode(String areaCode) {
			return getFixedAreaCode(areaCode, BEAUTY_PREFIX_AREA_CODE);
		}
	},
	COLLAGE {
		static final String COLLAGE_PREFIX_AREA_CODE = "clg";

		@Override
		public String getNewAreaCode(String areaCode) {
			return getFixedAreaCode(areaCode, COLLAGE_PREFIX_AREA_CODE);
		}
	},
	SHARE {
		@Override
		public String getNewAreaCode(String areaCode) {
			return areaCode;
		}
	};

	/**
	 * Overwrites the first characters of the code with the prefix rather than adding to it, so
	 * "abcdef" with "clg" gives "clgdef". Codes shorter than the prefix, such as "ab", and codes
	 * that already start with it come back unchanged.
	 */
	String getFixedAreaCode(String areaCode, String fixedAreaCodePrefix) {
		if (areaCode.length() < fixedAreaCodePrefix.length()) {
			return areaCode;
		}

		if (areaCode.startsWith(fixedAreaCodePrefix)) {
			return areaCode;
		}

		return fixedAreaCodePrefix + areaCode.substring(fixedAreaCodePrefix.length());
	}

	public boolean isEdit() {
		return this == EDIT;
	}

	public boolean isShare() {
		return this == SHARE;
	}

	public boolean isBeauty() {
		return equals(BEAUTY);
	}

	/**
	 * Every mode except COLLAGE transfers the preview.
	 */
	public boolean needToTransferPreview() {
		return equals(COLLAGE) == false;
	}

	public abstract String getNewAreaCode(String areaCode);
}
