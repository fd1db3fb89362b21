/*
 * Exposes an Otto Bus instance from whatever object implements it.
 */
package com.welsatra.camera.open.common.attribute;

import com.squareup.otto.Bus;

public interface BusAware {
	Bus getBus();
}
