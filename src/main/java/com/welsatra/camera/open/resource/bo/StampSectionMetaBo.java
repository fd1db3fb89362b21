/*
 * Binds the shared section meta logic to the STAMP resource type.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.model.ResourceType;

public class StampSectionMetaBo extends SectionMetaBo {

    public StampSectionMetaBo() {
        super(ResourceType.STAMP);
    }
}
