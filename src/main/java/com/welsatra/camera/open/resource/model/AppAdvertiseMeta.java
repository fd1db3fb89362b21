/*
 * Holds the name, description, id and download id of an advertised app, and can be passed as a
 * Serializable or a Parcelable. The Parcel constructor reads the four strings in the same order
 * that writeToParcel writes them.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppAdvertiseMeta implements Serializable, Parcelable {

	private static final long serialVersionUID = -4926267392116515946L;

	public String appName;

	public String appDescription;

	public String appId;

	public String appDownloadId;

	public AppAdvertiseMeta() {}

	/**
	 * Copies the scheme, download link and description from the promotion; appName is not set here
	 * and stays null.
	 */
	public AppAdvertiseMeta(PromotionModel promo) {
		appId = promo.appScheme;
		appDownloadId = promo.appDownloadLink;
		appDescription = promo.appDescription;
	}

	/**
	 * The read order must match writeToParcel, or the strings end up in the wrong fields.
	 */
	public AppAdvertiseMeta(Parcel in) {
		appName = in.readString();
		appDescription = in.readString();
		appId = in.readString();
		appDownloadId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(appDescription);
		dest.writeString(appId);
		dest.writeString(appDownloadId);
	}

	public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

		@Override
		public AppAdvertiseMeta createFromParcel(Parcel source) {
			return new AppAdvertiseMeta(source);
		}

		@Override
		public AppAdvertiseMeta[] newArray(int size) {
			return new AppAdvertiseMeta[size];
		}

	};

}
