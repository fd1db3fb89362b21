/*
 * Base model for a downloadable section that carries market pricing, purchase state and section
 * metadata on top of BaseSection. The copy constructor gives the copy its own MarketPrice,
 * PurchaseMeta and SectionMeta objects, and the price accessors turn marketInfo into display
 * strings. Purchase checks combine saleType with purchaseMeta, and isLimited compares the year of
 * downloadableDateTimestamp against a fixed threshold using a Calendar shared by all instances.
 */
package com.welsatra.camera.open.resource.model;

import android.content.Context;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.billing.MarketPrice;
import com.welsatra.camera.open.common.db.table.PurchaseTable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.attribute.AbleToClone;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import jp.naver.android.commons.lang.StringUtils;

public abstract class AbstractMarketAwareSection extends BaseSection implements Serializable, AbleToClone {

	/**
	 * One Calendar for the whole class, created on the first isLimited call by getCalendar and
	 * reused after that; each call resets its time before reading it.
	 */
	private static Calendar CALENDAR;

	/**
	 * A downloadable timestamp whose year is below this value counts as limited;
	 * AbstractSectionDetail declares its own 2100 and uses that in its override.
	 */
	public static final int UNLIMITED_DOWNLOADABLE_YEAR = 2099;

	public int version;

	public String productId;

	public MarketPrice marketInfo;

	public SectionMeta sectionMeta;

	public PurchaseMeta purchaseMeta;

	public AbstractMarketAwareSection() {
		super();
	}

	/**
	 * Nested meta objects are rebuilt through their own copy constructors when present, so later
	 * changes to the copy's marketInfo, purchaseMeta or sectionMeta objects do not reach the
	 * source; a null stays null.
	 */
	public AbstractMarketAwareSection(AbstractMarketAwareSection source) {
		super(source);
		if (source.marketInfo != null) {
			marketInfo = new MarketPrice(source.marketInfo);
		}
		if (source.purchaseMeta != null) {
			purchaseMeta = new PurchaseMeta(source.purchaseMeta);
		}
		if (source.sectionMeta != null) {
			sectionMeta = new SectionMeta(source.sectionMeta);
		}
		productId = source.productId;
		version = source.version;
	}

	/**
	 * Built lazily from id and getResourceType, so the result is non-null only if the subclass's
	 * getResourceType returns normally.
	 */
	public SectionMeta getSectionMeta() {

		if (sectionMeta == null) {
			this.sectionMeta = new SectionMeta(id, getResourceType());
		}

		return sectionMeta;
	}

	/**
	 * A null argument keeps the current or lazily created meta, and in both branches the meta's
	 * section id is then set to this section's id, so it always matches id.
	 */
	public void setSectionMeta(SectionMeta sectionMeta) {
		if (sectionMeta == null) {
			getSectionMeta().setSectionId(id);
		} else {
			try {
				this.sectionMeta = sectionMeta;
			} finally {
				getSectionMeta().setSectionId(id);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		// Equality of two AbstractMarketAwareSection instances is decided by BaseSection.equals.
		// hashCode is not overridden here.
		if (o == null || !(o instanceof AbstractMarketAwareSection)) {
			return false;
		}
		AbstractMarketAwareSection other = (AbstractMarketAwareSection) o;
		return super.equals(other);
	}

	public boolean isPaid() {
		return false;
	}

	public boolean isPromotion() {
		return false;
	}

	/**
	 * This should return true to purchased stamp.
	 */
	public boolean isPurchased() {
		// True for any PAID section that has purchaseMeta, whatever its status;
		// isPurchasedAndValid also checks the status.
		return SaleType.PAID.equals(saleType) && purchaseMeta != null;
	}

	public DownloadType getDownloadType() {
		// A missing download type is treated as AUTO.
		return downloadType == null ? DownloadType.AUTO : downloadType;
	}

	/**
	 * This should return true to just exist stamp.
	 */
	public boolean isPurchasedAndValid() {
		if (SaleType.PAID.equals(saleType) && purchaseMeta != null) {
			PurchaseTable.Status status = purchaseMeta.status;
			// Only PURCHASED and RESTORED count; any other status, or a null one, gives false.
			if (status == PurchaseTable.Status.PURCHASED || status == PurchaseTable.Status.RESTORED) {
				return true;
			}
		}
		return false;
	}

	public PurchaseMeta getPurchaseMeta() {
		return purchaseMeta;
	}

	public void setPurchaseMeta(PurchaseMeta purchaseMeta) {
		this.purchaseMeta = purchaseMeta;
	}

	public String getPriceStr() {
		// Returns null both when prices are not loaded and when the current price is blank;
		// getPriceText tells these two cases apart.
		if (marketInfo == null || StringUtils.isBlank(marketInfo.currentPrice)) {
			return null;
		}

		return marketInfo.currentPrice;
	}

	/**
	 * Three outcomes: an ellipsis while no market info exists, the error string resource when it
	 * exists but the current price is blank, and otherwise the price itself.
	 */
	public String getPriceText(Context context) {
		if (this.marketInfo == null) {
			return "…";
		}
		if (StringUtils.isBlank(this.marketInfo.currentPrice)) {
			return context.getString(R.string.price_info_error);
		} else {
			return this.marketInfo.currentPrice;
		}
	}

	public boolean isPriceWellLoading() {
		return marketInfo != null && !StringUtils.isBlank(marketInfo.currentPrice);
	}

	public String getRegularPriceText() {
		if (marketInfo == null || StringUtils.isBlank(marketInfo.regularPrice)) {
			// An empty string, not null, when there is no regular price.
			return "";
		}
		return marketInfo.regularPrice;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Date getDownloadableDate() {
		return new Date(downloadableDateTimestamp);
	}

	private Calendar getCalendar() {
		if (CALENDAR == null) {
			CALENDAR = Calendar.getInstance();
		}
		return CALENDAR;
	}

	public boolean isLimited() {
		// Reads the year in the default time zone; for example, a timestamp in 2050 gives true,
		// and one in 2099 or later gives false.
		getCalendar().setTimeInMillis(downloadableDateTimestamp);
		return getCalendar().get(Calendar.YEAR) < UNLIMITED_DOWNLOADABLE_YEAR;
	}

	public abstract ResourceType getResourceType();

	public boolean isAppDownload() {
		return false;
	}

	public abstract int getBgColor();

	public int getBackgroundColorCode() {
		return 0;
	}

	public int getEndBackgroundColorCode() {
		return 0;
	}
}
