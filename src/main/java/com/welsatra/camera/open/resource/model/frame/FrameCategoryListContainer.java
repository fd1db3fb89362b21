/*
 * Wraps the list of frame categories, empty by default, and reports whether it is empty.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class FrameCategoryListContainer extends BaseModel {
	
	public List<FrameCategory> categories = new ArrayList<FrameCategory>(); 

	public boolean isEmpty() {
		return categories.isEmpty();
	}
}
