/*
 * Holds a list of frames, empty by default, and reports whether it has any.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;

import java.util.ArrayList;
import java.util.List;

public class FrameListContainer implements EmptyCheckable{
	
	public List<Frame> list = new ArrayList<Frame>();

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}
}
