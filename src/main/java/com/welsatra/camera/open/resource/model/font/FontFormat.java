/*
 * Lists the supported font file formats, each with a stored integer code and a file extension.
 */
package com.welsatra.camera.open.resource.model.font;

public enum FontFormat {
	TTF (0, ".ttf"),
	OTF (1, ".otf");
	
	public int idx;
	public String extension;
	
	private FontFormat(int idx, String extension) {
		this.idx = idx;
		this.extension = extension;
	}
	
	public int getValue() {
		return idx;
	}
	
	public static FontFormat getFontFormatFromValue(int value) {
		for (FontFormat type : FontFormat.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		
		// Unknown codes fall back to TTF; for example, value 5 returns TTF.
		return FontFormat.TTF;
	}
}
