/*
 * Specializes the generic result wrapper to carry a StampSectionDetailListContainer.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.ResultContainer;

public class StampSectionDetailListResultContainer extends ResultContainer<StampSectionDetailListContainer> {
}
