/*
 * Carries one touch stroke's position, radius, power, color and index, and can be copied or sent
 * through a Parcel.
 */
package com.nhn.android.common.image.filter;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchParams implements Parcelable{
	public int X;
	public int Y;
	public int radius;
	public int power;
	public int index;
	public int color;

	public TouchParams(int x, int y, int r, int p) {
		// Color and index both default to 0.
		this(x, y, r, p, 0, 0);
	}

	/**
	 * In this argument order color comes fifth and index sixth, which differs from the field
	 * order.
	 */
	public TouchParams(int x, int y, int r, int p, int c, int idx) {
		X = x;
		Y = y;
		radius = r;
		power = p;
		index = idx;
		color = c;
	}

	/**
	 * Copies each field; all of them are ints, so the copy shares nothing with the source.
	 */
	public TouchParams(TouchParams clone) {
		X = clone.X;
		Y = clone.Y;
		radius = clone.radius;
		power = clone.power;
		index = clone.index;
		color = clone.color;
	}

	@Override
	public String toString() {
		// Color is printed as unpadded hex, so 0x00FF00 shows as #ff00 and -1 as #ffffffff.
		return "TouchParams (x = " + X + ", y = " + Y + "), (r = " + radius + ", p = " + power + "), (c = #"
			+ Integer.toHexString(color) + "), idx = " + index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is index, X, Y, radius, power, color; the Parcel constructor reads in
		// this same order, so the two must change together.
		dest.writeInt(index);
		dest.writeInt(X);
		dest.writeInt(Y);
		dest.writeInt(radius);
		dest.writeInt(power);
		dest.writeInt(color);
	}

	private TouchParams(Parcel in) {
		index = in.readInt();
		X = in.readInt();
		Y = in.readInt();
		radius = in.readInt();
		power = in.readInt();
		color = in.readInt();
	}

	public static final Parcelable.Creator<TouchParams> CREATOR = new Parcelable.Creator<TouchParams>() {
		@Override
		public TouchParams createFromParcel(Parcel source) {
			return new TouchParams(source);
		}

		@Override
		public TouchParams[] newArray(int size) {
			return new TouchParams[size];
		}
	};

}
