/*
 * Builds the body of a product event purchase request from a section detail and a locale. The
 * device id comes from SNOHelper, and the event and category ids come from the section's promotion
 * model. appStoreCode defaults to "GOOGLE", and returnParam stays null unless it is set later.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.common.android.utils.model.BaseModel;

public class ProductEventPurchaseRequest extends BaseModel {
	public String appStoreCode = "GOOGLE";
	public long categoryId;
	public String deviceId;
	public long eventId;
	public String locale;
	public String productId;
	public String returnParam;
	public long sectionId;
	
	/**
	 * Requires sectionDetail.promotionModel to be non-null, because categoryId and eventId are
	 * read from it.
	 */
	public ProductEventPurchaseRequest(AbstractSectionDetail sectionDetail, String locale) {
		this.categoryId = sectionDetail.promotionModel.categoryId;
		this.deviceId = SNOHelper.getSNO();
		this.eventId = sectionDetail.promotionModel.eventId;
		this.locale = locale;
		this.productId = sectionDetail.getProductId();
		this.sectionId = sectionDetail.id;
	}
}
