/*
 * Model holding a single remaining count as a long.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.common.android.utils.model.BaseModel;

public class RemainCount
extends BaseModel {
	public long remainCount;
}
