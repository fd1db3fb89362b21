package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.ResultContainer;

/**
 * Specializes the generic result wrapper to carry a StampSectionSummariesContainer.
 */
public class StampSectionSummariesResultContainer extends ResultContainer<StampSectionSummariesContainer> {
}
