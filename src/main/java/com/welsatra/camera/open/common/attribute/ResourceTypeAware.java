/*
 * Exposes which ResourceType the implementer works with.
 */
package com.welsatra.camera.open.common.attribute;

import com.welsatra.camera.open.common.model.ResourceType;

public interface ResourceTypeAware {
    ResourceType getResourceType();
}
