/*
 * Holds the frame and stamp section details of a restore result in two separate lists; either list
 * may be null if unset.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.List;

public class RestoreContainer
extends BaseModel {
	public List<FrameSectionDetail> frames;
	public List<StampSectionDetail> stamps;
}
