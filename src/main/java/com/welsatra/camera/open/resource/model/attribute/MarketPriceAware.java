/*
 * Lets a purchasable item expose its product IDs and receive a looked-up market price.
 */
package com.welsatra.camera.open.resource.model.attribute;

import com.welsatra.camera.open.common.billing.MarketPrice;

public interface MarketPriceAware {
    public String getProductId();
    public String getRegularPriceProductId();
    public void setMarketPrice(MarketPrice marketPrice);
}
