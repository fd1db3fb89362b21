/*
 * Summary of a purchased stamp or frame section. It is built either from a full section detail or
 * from a product section summary plus a shop type. It keeps display fields and a list of
 * representative item identifiers, which getRepresentativeNames returns when no names are set.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.model.ShopType;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchasedSectionSummary
extends BaseModel {
	
	public String backgroundColor;
	public String endBackgroundColor;
	public Date downloadableDate;
	public long id;
	public String name;
	public String productId;
	public String regularPriceProductId;
	public boolean discounted;
	public String representative;

	/**
	 * The no-argument constructor leaves this default of STAMP in place.
	 */
	public ResourceType resourceType = ResourceType.STAMP;

	private List<String> representativeStamps = new ArrayList<>();
	private List<String> representativeNames  = new ArrayList<>();

	public PurchasedSectionSummary() {
	}

	/**
	 * Any detail that is not a StampSectionDetail is cast to FrameSectionDetail, so a detail of
	 * any other type throws ClassCastException.
	 */
	public PurchasedSectionSummary(AbstractSectionDetail sectionDetail) {
		this.resourceType      = sectionDetail.getResourceType();
		this.backgroundColor   = sectionDetail.backgroundColor;
		this.endBackgroundColor = sectionDetail.getEndBackgroundColor();
		this.downloadableDate  = sectionDetail.getDownloadableDate();
		this.id                = sectionDetail.id;
		this.name              = sectionDetail.name;
		this.productId         = sectionDetail.productId;
		this.regularPriceProductId = sectionDetail.getRegularPriceProductId();
		this.discounted        = sectionDetail.discounted;
		representativeStamps = new ArrayList<>();
		if (sectionDetail instanceof StampSectionDetail) {
			// Stamps contribute their ids, while frames contribute their names, to the same list.
			for (Stamp stamp : ((StampSectionDetail) sectionDetail).stamps) {
				representativeStamps.add(stamp.id);
			}
		} else {
			for (Frame frame : ((FrameSectionDetail) sectionDetail).frames) {
				representativeStamps.add(frame.getName());
			}
		}
	}

	public PurchasedSectionSummary(
		ProductSectionSummary sectionSummary, ShopType type) {
		// Maps the shop type to a resource type by constant name. ResourceType must have a
		// constant named like the given ShopType, or valueOf throws IllegalArgumentException.
		this.resourceType = ResourceType.valueOf(type.name());
		this.downloadableDate = sectionSummary.getDownloadableDate();
		this.id = sectionSummary.id;
		this.name = sectionSummary.name;
		this.productId = sectionSummary.productId;
		this.representative = sectionSummary.representative;
		// Assigns the summary's list reference itself, so later changes through either object show
		// in both.
		this.representativeStamps = sectionSummary.representatives;
	}

	/**
	 * Returns the representative names, falling back to the
	 * representative stamps when no names are set.
	 * @return List of representative names.
	 */
	public List<String> getRepresentativeNames() {
		// An empty names list makes the stamps list the result. For example, names [] and stamps
		// ["a","b"] return ["a","b"].
		if (representativeNames.isEmpty()) {
			return representativeStamps;
		}
		return representativeNames;
	}
}
