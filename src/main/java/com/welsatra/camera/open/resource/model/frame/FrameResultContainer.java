/*
 * Binds the generic ResultContainer to FrameCategoryListContainer for frame results.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.resource.model.ResultContainer;

public class FrameResultContainer extends ResultContainer<FrameCategoryListContainer> {
}
