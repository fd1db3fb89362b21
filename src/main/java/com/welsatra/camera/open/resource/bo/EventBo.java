/*
 * Contract for loading an event's result container by event id.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.resource.model.ProductEventResultContainer;

public interface EventBo {

	ProductEventResultContainer load(long eventId);
}
