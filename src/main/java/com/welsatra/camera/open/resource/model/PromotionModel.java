/*
 * Serializable copy of a product event's promotion data, built from a ProductEvent with an
 * explicitly given event id. equals and hashCode both cover the same ten fields, so two instances
 * with identical data compare and hash equally.
 */
package com.welsatra.camera.open.resource.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PromotionModel
implements Serializable {
	public long   eventId;
	public long   storeId;
	public String appDescription;
	public String appDownloadLink;
	public String appScheme;
	public MissionType missionType;
	public int    maxDownloadCount;
	public boolean appDownloaded;
	public int remainCount;
	public long categoryId;
	
	/**
	 * Copies the description, link, scheme, mission type, remaining count and category from the
	 * event. eventId comes from the parameter, not the event. storeId, maxDownloadCount and
	 * appDownloaded keep their defaults of 0, 0 and false until assigned.
	 */
	public PromotionModel(ProductEvent event, long eventId) {
		super();
		this.eventId = eventId;
		this.appDescription = event.appDescription;
		this.appDownloadLink = event.appDownloadLink;
		this.appScheme = event.appScheme;
		this.missionType = event.missionType;
		this.remainCount = event.remainCount;
		this.categoryId = event.categoryId;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		// Requires an exact class match rather than instanceof, so an instance of a subclass never
		// equals a PromotionModel.
		if (PromotionModel.class != object.getClass()) {
			return false;
		}
		PromotionModel that = (PromotionModel) object;

		if (this.storeId != that.storeId) {
			return false;
		}
		if (this.eventId != that.eventId) {
			return false;
		}
		if (this.maxDownloadCount != that.maxDownloadCount) {
			return false;
		}
		if (this.appDownloaded != that.appDownloaded) {
			return false;
		}
		if (this.remainCount != that.remainCount) {
			return false;
		}
		if (this.categoryId != that.categoryId) {
			return false;
		}
		if (this.missionType != that.missionType) {
			return false;
		}
		// Null-safe string comparisons: two nulls count as equal, while null against non-null does
		// not.
		if (this.appScheme != null ? 
			!this.appScheme.equals(that.appScheme) : that.appScheme != null) {
			return false;
		}
		if (this.appDownloadLink != null ? 
			!this.appDownloadLink.equals(that.appDownloadLink) : that.appDownloadLink != null) {
			return false;
		}
		if (this.appDescription != null ? 
			!this.appDescription.equals(that.appDescription) : that.appDescription != null) {
			return false;
		}
				
		return true;
	}

	@Override
	public int hashCode() {
		// Folds each long into an int by XORing its high and low halves, then combines fields with
		// the multiplier 31. For example, storeId 0x100000002 gives (0x100000002 ^ 0x1) cast to
		// int, which is 3.
		int result = (int) (this.storeId ^ (this.storeId >>> 32));
		result = 31 * result + (int) (this.eventId ^ (this.eventId >>> 32));
		result = 31 * result + (this.missionType != null ? this.missionType.hashCode() : 0);
		result = 31 * result + this.maxDownloadCount;
		result = 31 * result + (this.appScheme != null ? this.appScheme.hashCode() : 0);
		result = 31 * result + (this.appDownloadLink != null ? this.appDownloadLink.hashCode() : 0);
		result = 31 * result + (this.appDescription != null ? this.appDescription.hashCode() : 0);
		result = 31 * result + (this.appDownloaded ? 1 : 0);
		result = 31 * result + this.remainCount;
		result = 31 * result + (int) (this.categoryId ^ (this.categoryId >>> 32));

		return result;
	}
}
