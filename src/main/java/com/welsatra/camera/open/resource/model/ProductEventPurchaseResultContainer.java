/*
 * Result container whose typed result is a ProductEventPurchase.
 */
package com.welsatra.camera.open.resource.model;

public class ProductEventPurchaseResultContainer
extends ResultContainer<ProductEventPurchase> {

}
