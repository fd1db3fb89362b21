/*
 * Ties the shared section meta logic to the FRAME resource type.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.model.ResourceType;

public class FrameSectionMetaBo extends SectionMetaBo {

	public FrameSectionMetaBo() {
		super(ResourceType.FRAME);
	}
}
