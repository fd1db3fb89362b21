/*
 * Model for a product event purchase result: a return parameter string plus a completion result
 * type.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.bo.ProductEventPurchaseBo;
import com.welsatra.common.android.utils.model.BaseModel;

public class ProductEventPurchase extends BaseModel {
	public String returnParam;
	public ProductEventPurchaseBo.ResultType completeEvents;
}
