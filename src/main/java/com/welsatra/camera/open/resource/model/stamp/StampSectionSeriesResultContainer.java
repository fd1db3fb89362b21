/*
 * Specializes the generic result wrapper to carry a StampSectionSeriesContainer.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.ResultContainer;

public class StampSectionSeriesResultContainer extends ResultContainer<StampSectionSeriesContainer> {
}
