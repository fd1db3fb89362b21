/*
 * Holds the current and regular price strings for one item and whether a price was found, and can
 * be passed on as either Serializable or Parcelable.
 */
package com.welsatra.camera.open.common.billing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MarketPrice implements Serializable, Parcelable {

	private static final long serialVersionUID = -9022273186992109572L;

	public String currentPrice;
	public String regularPrice;

	/**
	 * Fixed at construction: it is true exactly when currentPrice was non-null then, and later
	 * changes to the public currentPrice do not update it.
	 */
	private final boolean isAvailable;

	public MarketPrice(String currentPrice, String regularPrice) {
		this.currentPrice = currentPrice;
		this.regularPrice = regularPrice;
		this.isAvailable = currentPrice != null;
	}
	
	public MarketPrice(MarketPrice in) {
		currentPrice = in.currentPrice;
		regularPrice = in.regularPrice;
		isAvailable = in.isAvailable;
	}

	/**
	 * Reads in the same order writeToParcel writes, the availability byte first, then the current
	 * price, then the regular price. Changing one order requires changing the other.
	 */
	public MarketPrice(Parcel in) {
		isAvailable = in.readByte() != 0x0;
		currentPrice = in.readString();
		regularPrice = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isAvailable ? 0x1: 0x0));
		dest.writeString(currentPrice);
		dest.writeString(regularPrice);
	}

	public static final Parcelable.Creator<MarketPrice> CREATOR = new Parcelable.Creator<MarketPrice>() {
		@Override
		public MarketPrice createFromParcel(Parcel in) {
			return new MarketPrice(in);
		}

		@Override
		public MarketPrice[] newArray(int size) {
			return new MarketPrice[size];
		}
	};
	
	public boolean isAvailble() {
		return isAvailable;
	}
}
