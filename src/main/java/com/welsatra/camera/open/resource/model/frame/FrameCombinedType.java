/*
 * Lists the combined-image layouts. Each one carries the suffix that FrameConst adds after a frame
 * name when it builds a combined image URL.
 */
package com.welsatra.camera.open.resource.model.frame;

public enum FrameCombinedType {
	VERTICAL_BIG("_combine_vertical_big"),
	VERTICAL_MEDIUM("_combine_vertical_medium"),
	VERTICAL_SMALL("_combine_vertical_small"),
	HORIZONTAL_BIG("_combine_horizontal_big"),
	HORIZONTAL_SMALL("_combine_horizontal_small")
	;
	
	private final String suffix;
	
	FrameCombinedType(String prefix){
		this.suffix = prefix;
	}
	
	public String getSuffix() {
		return suffix;
	}
}
