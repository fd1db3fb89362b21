/*
 * Result container whose typed result is a ProductEvent.
 */
package com.welsatra.camera.open.resource.model;

public class ProductEventResultContainer
extends ResultContainer<ProductEvent> {

}
