/*
 * A banner image reference with a rate, parceled as one string followed by one int.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BannerImage implements Serializable, Parcelable {

	public String bannerImage;
	/**
	 * Defaults to 1 for instances built with the no-arg constructor; the Parcel constructor
	 * replaces it with the parceled value.
	 */
	public int rate = 1;

	public BannerImage() {}

	/**
	 * Reads the string and then the int, the same order writeToParcel writes them.
	 */
	public BannerImage(Parcel in) {
		bannerImage = in.readString();
		rate = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bannerImage);
		dest.writeInt(rate);
	}

	public static final Creator<BannerImage> CREATOR = new Creator<BannerImage>() {

		@Override
		public BannerImage createFromParcel(Parcel source) {
			return new BannerImage(source);
		}

		@Override
		public BannerImage[] newArray(int size) {
			return new BannerImage[size];
		}
	};

}
