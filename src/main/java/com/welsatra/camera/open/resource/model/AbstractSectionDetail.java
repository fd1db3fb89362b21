/*
 * Full detail model for one section, adding descriptive text, sample images, country rules,
 * promotion data and download size to the market-aware base. Many presentation methods throw
 * UnsupportedOperationException here, so usable results come only from subclasses that override
 * them. Locale, price, paid and promotion checks are derived from the public fields. The class is
 * annotated for Parceler, and AbstractSectionDetail$$Parcelable reads and writes these fields in a
 * fixed order.
 */
package com.welsatra.camera.open.resource.model;

import android.content.Context;
import android.os.Parcelable;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.billing.MarketPrice;
import com.welsatra.camera.open.common.db.table.PurchaseTable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.edit.util.ImageUrlRuleUtil;
import com.welsatra.camera.open.resource.model.attribute.MarketPriceAware;
import com.welsatra.camera.open.resource.model.attribute.ZipDownloadable;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.utils.helper.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

import org.parceler.Parcel;

/**
 * Fields added here must also be added to the write and read sequences in
 * AbstractSectionDetail$$Parcelable to survive parceling.
 */
@Parcel
public class AbstractSectionDetail extends AbstractMarketAwareSection implements ZipDownloadable, MarketPriceAware {

	public static final long INVALID_SIZE = -1L;
	/**
	 * Hides the parent's 2099, and isLimited here uses 2100, so a timestamp in 2099 counts as
	 * limited for a detail but not in the base class.
	 */
	public static final int UNLIMITED_DOWNLOADABLE_YEAR = 2100;

	public AppAdvertiseMeta advertisedApp = new AppAdvertiseMeta();

	public String author;

	public int availableDays;

	public String appDescription;

	/**
	 * -1 marks an unknown package size.
	 */
	public long packageSize = INVALID_SIZE;

	public String link;

	public String description;

	public boolean discounted;

	public SampleImageType sampleImageType;

	/**
	 * Starts empty, but a parcel read can set it to null, which getSampleImageListSize treats as
	 * size 0.
	 */
	public List<String> sampleImageList = new ArrayList<String>();

	public int serialLength;

	public String backgroundColor;

	public String copyright;

	public int lastProgress = 0;

	public int purchasedCount;

	public long updated;

	public String mustUrl;

	public PromotionModel promotionModel;

	public String designatedCountries;

	public String bannedCountries;

	public String regularPriceProductId;

	public boolean detailControlEnabled;

	public int missionCount;

	/**
	 * Calendar for downloadable limitation check
	 */
	private transient Calendar cal = Calendar.getInstance();

	/**
	 * Throws unless a subclass overrides it.
	 */
	public void populate() {
		throw new UnsupportedOperationException();
	}

	public boolean getExistSeries() {
		throw new UnsupportedOperationException();
	}

	/**
	 * A null designated list allows every country, and a null banned list bans none. Both checks
	 * are substring matches on the country from SuffixedUrlBuilder; for example, designated
	 * "JP,TW" with country "KR" gives false.
	 */
	public boolean isDownloadableInLocale() {
		boolean predDesignatedCountries = true;
		boolean predBannedCountries = false;
		if (designatedCountries != null && !designatedCountries.contains(SuffixedUrlBuilder.getCountry())) {
			predDesignatedCountries = false;
		}
		if (bannedCountries != null && bannedCountries.contains(SuffixedUrlBuilder.getCountry())) {
			predBannedCountries = true;
		}

		return (predDesignatedCountries) && !(predBannedCountries);
	}

	public String getRepresentativeUrl() {
		throw new UnsupportedOperationException();
	}

	public String getRepresentativeThumbnailUrl() {
		throw new UnsupportedOperationException();
	}

	public String getRepresentativeAdaptiveThumbnailUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getLastProgress() {
		return lastProgress;
	}

	@Override
	public void setLastProgress(int progress) {
		lastProgress = progress;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public String getRegularPriceProductId() {
		return regularPriceProductId;
	}

	@Override
	public void setMarketPrice(MarketPrice marketInfo) {
		this.marketInfo = marketInfo;
	}

	public SampleImageType getSampleImageType() {
		// A missing sample image type falls back to TYPE1.
		return sampleImageType == null ? SampleImageType.TYPE1 : sampleImageType;
	}

	/**
	 * return always exist instance.
	 */
	@Override
	public SectionMeta getSectionMeta() {

		if (sectionMeta == null) {
			sectionMeta = new SectionMeta(id, getResourceType());
		}

		return sectionMeta;
	}

	public int getSampleImageListSize() {
		return sampleImageList == null ? 0 : sampleImageList.size();
	}

	public String getSampleThumbnailImage(int index) {
		// index must be valid for sampleImageList; an out-of-range index throws, and
		// getResourceType must be overridden for this to return.
		return ImageUrlRuleUtil.getThmbnailSampleUrl(getId(), getResourceType(), getSampleImageType(),
				sampleImageList.get(index));
	}

	public String getSampleVideoUrl(int index) {
		return ImageUrlRuleUtil.getSampleVideoUrl(getId(), getResourceType(), sampleImageList.get(index));
	}

	public String getSampleImage(int index) {
		return ImageUrlRuleUtil.getSampleUrl(getId(), getResourceType(), sampleImageList.get(index));
	}

	@Override
	public ResourceType getResourceType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPriceText(Context context) {
		if (marketInfo == null) {
			return "…";
		}
		if (StringUtils.isBlank(marketInfo.currentPrice)) {
			return context.getString(R.string.price_info_error);
		} else {
			return marketInfo.currentPrice;
		}
	}

	@Override
	public String getRegularPriceText() {
		if (marketInfo == null || StringUtils.isBlank(marketInfo.regularPrice)) {
			return "";
		}
		return marketInfo.regularPrice;
	}

	public String getRepresentativeZipThumbnailUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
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

	public boolean isPaid() {
		// Counts as paid if it is sold as PAID or if any promotion is attached, even when saleType
		// is something else.
		return saleType == SaleType.PAID || isPromotion();
	}

	public boolean isPromotion() {
		return promotionModel != null;
	}

	public boolean isAppAdvertisementPromition() {
		return promotionModel != null && promotionModel.missionType == MissionType.APP_ADVERTISEMENT;
	}

	@Override
	public boolean isAppDownload() {
		// True for an app-advertisement sale type, or for a promotion whose mission is app
		// advertisement.
		return saleType == SaleType.APP_ADVERTISEMENT
				|| (promotionModel != null && promotionModel.missionType == MissionType.APP_ADVERTISEMENT);
	}

	@Override
	public int getBgColor() {
		throw new UnsupportedOperationException();
	}

	public boolean isAnimatedStamp() {
		return false;
	}

	@Override
	public boolean isPurchased() {
		return SaleType.PAID.equals(saleType) && purchaseMeta != null;
	}

	@Override
	public boolean isPurchasedAndValid() {
		if (SaleType.PAID == this.saleType) {
			if (purchaseMeta != null) {
				PurchaseTable.Status status = purchaseMeta.status;
				if (status == PurchaseTable.Status.PURCHASED || status == PurchaseTable.Status.RESTORED) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDownloadableExpired() {
		// AUTO downloads never expire; for other types, DateHelper judges expiry from
		// downloadableDateTimestamp.
		if (DownloadType.AUTO.equals(getDownloadType())) {
			return false;
		}
		return DateHelper.isDownloadableExpired(getDownloadableDate());
	}

	@Override
	public boolean isPriceWellLoading() {
		// Without a product id there is no price to load, so it counts as loaded; otherwise a
		// non-blank current price is needed.
		if (productId == null) {
			return true;
		}
		return marketInfo != null && !StringUtils.isBlank(marketInfo.currentPrice);
	}

	public String getEndBackgroundColor() {
		return "#000000";
	}

	@Override
	public boolean isLimited() {
		// Uses the per-instance transient calendar rather than the shared static one in the base
		// class.
		cal.setTimeInMillis(downloadableDateTimestamp);
		return cal.get(Calendar.YEAR) < UNLIMITED_DOWNLOADABLE_YEAR;
	}

	public enum SampleImageType implements Parcelable {
		TYPE1("type1"),

		TYPE2("type2");

		public final String value;

		private SampleImageType(String value) {
			this.value = value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(android.os.Parcel dest, int flags) {
			// Stored by ordinal, and CREATOR indexes values() with it, so reordering the constants
			// changes what a parceled value means.
			dest.writeInt(ordinal());
		}

		public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

			@Override
			public SampleImageType createFromParcel(android.os.Parcel source) {
				return SampleImageType.values()[source.readInt()];
			}

			@Override
			public SampleImageType[] newArray(int size) {
				return new SampleImageType[size];
			}
		};
	}
}
