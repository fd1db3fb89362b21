/*
 * Carries photo metadata as public fields and passes it between Android components as a
 * Parcelable. writeToParcel and readFromParcel must keep the same field order, because a Parcel is
 * read back strictly in the order it was written. Numeric fields with no reading hold
 * UNDEFINED_VALUE, which keeps them apart from a real zero.
 */
package com.welsatra.camera.open.shooting.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.util.OrientationUtil;
import com.welsatra.common.android.utils.model.BaseModel;

public class ExifInfo extends BaseModel implements Parcelable {

	public static final int UNDEFINED_VALUE = Integer.MAX_VALUE;

	public String aperture = "";
	public String dateTime = "";
	public String exposureTime = "";
	public int flash = UNDEFINED_VALUE;
	/**
	 * Stored as Integer.MAX_VALUE rounded to a float (2147483648). Comparing it with
	 * UNDEFINED_VALUE still matches, because the int is widened to float in the same way.
	 */
	public float focalLength = UNDEFINED_VALUE;
	public int imageLength = 0;
	public int imageWidth = 0;
	public String iso = "";
	public ExifLocation location;

	public String make = "";
	public String model = "";
	private int orientation = 0;
	public int whiteBalance = UNDEFINED_VALUE;

	public ExifInfo() {
	}

	public ExifInfo(Parcel in) {
		super();
		readFromParcel(in);
	}

	/**
	 * The setter normalises the value, but readFromParcel assigns the field directly. The value
	 * read back was written from this field, so it was already normalised.
	 */
	public void setOrientation(int orientation) {
		this.orientation = OrientationUtil.getNormalizedOrientation(orientation);
	}

	public int getOrientation() {
		return this.orientation;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("aperture = " + aperture + ", ");
		sb.append("dateTime = " + dateTime + ", ");
		sb.append("exposureTime = " + exposureTime + ", ");

		sb.append("flash = " + flash + ", ");
		sb.append("focalLength = " + focalLength + ", ");
		sb.append("imageLength = " + imageLength + ", ");
		sb.append("imageWidth = " + imageWidth + ", ");
		sb.append("iso = " + iso + ", ");

		sb.append("make = " + make + ", ");
		sb.append("model = " + model + ", ");
		sb.append("orientation = " + orientation + ", ");
		sb.append("whiteBalance = " + whiteBalance + ", ");
		// The location is appended only when set, after the other fields, with no separator in
		// between.
		if (location != null)
			sb.append(location.toString());
		return sb.toString();
	}

	public static final Parcelable.Creator<ExifInfo> CREATOR = new Parcelable.Creator<ExifInfo>() {
		@Override
		public ExifInfo createFromParcel(Parcel in) {
			return new ExifInfo(in);
		}

		@Override
		public ExifInfo[] newArray(int size) {
			return new ExifInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write here must line up with the read at the same position in readFromParcel, so a
		// new field has to be added at the same spot in both.
		dest.writeString(aperture);
		dest.writeString(dateTime);
		dest.writeString(exposureTime);

		dest.writeInt(flash);
		dest.writeFloat(focalLength);
		dest.writeInt(imageLength);
		dest.writeInt(imageWidth);
		dest.writeString(iso);

		dest.writeString(make);
		dest.writeString(model);
		dest.writeInt(this.orientation);
		dest.writeInt(whiteBalance);
		dest.writeParcelable(location, flags);
	}

	private void readFromParcel(Parcel in) {
		aperture = in.readString();
		dateTime = in.readString();
		exposureTime = in.readString();

		flash = in.readInt();
		focalLength = in.readFloat();
		imageLength = in.readInt();
		imageWidth = in.readInt();
		iso = in.readString();

		make = in.readString();
		model = in.readString();
		orientation = in.readInt();
		whiteBalance = in.readInt();
		// Written with writeParcelable and read back with ExifLocation's class loader, so it is
		// expected to be an ExifLocation. It is null when unset.
		location = in.readParcelable(ExifLocation.class.getClassLoader());
	}
}
