/*
 * Lets a caller ask whether market info has finished loading.
 */
package com.welsatra.camera.open.resource.bo;

public interface MarketInfoLoadedAware {
	boolean isMarketInfoLoaded();
}
