/*
 * Abstract base for loaders of recommendation details: it keeps the resource type given at
 * construction and passes the shared overall container up to SectionSubscribeBo, and subclasses
 * supply load().
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.OverallContainer;

public abstract class RecommendDetailBo extends SectionSubscribeBo {

    protected final ResourceType resourceType;

    public RecommendDetailBo(ResourceType resourceType, OverallContainer overallContainer) {
        super(overallContainer);
        this.resourceType = resourceType;
    }

    protected abstract void load();
}
