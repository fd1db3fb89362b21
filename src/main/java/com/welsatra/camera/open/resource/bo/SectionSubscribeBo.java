/*
 * Base for business objects that read from or publish through a shared OverallContainer, which is
 * supplied once at construction.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.resource.model.OverallContainer;

public abstract class SectionSubscribeBo extends BaseBo {
    protected final OverallContainer overallContainer;

    public SectionSubscribeBo(OverallContainer overallContainer) {
        this.overallContainer = overallContainer;
    }
}
