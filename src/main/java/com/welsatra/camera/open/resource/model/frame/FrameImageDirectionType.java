/*
 * Names the four sides of a frame. Each carries the lowercase word used in pattern and attachable
 * image file names.
 */
package com.welsatra.camera.open.resource.model.frame;

public enum FrameImageDirectionType {
	LEFT("left"),
	TOP("top"),
	RIGHT("right"),
	BOTTOM("bottom");
	
	public String direction;
	
	FrameImageDirectionType(String direction){
		this.direction = direction;
	}
	public String getDirection() {
		return direction;
	}
}
