/*
 * Specializes the generic result wrapper to carry a StampCategoryListContainer.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.ResultContainer;

public class StampResultContainer extends ResultContainer<StampCategoryListContainer> {
}
