/*
 * Binds the generic category list container to StampCategory elements.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.CategoryListContainer;

public class StampCategoryListContainer extends CategoryListContainer<StampCategory> {
}
