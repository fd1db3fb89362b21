/*
 * Kinds of stamp, parcelled by ordinal, so reordering the constants changes the meaning of stored
 * values.
 */
package com.welsatra.camera.open.resource.model.stamp;

import android.os.Parcel;
import android.os.Parcelable;

public enum StampType implements Parcelable {

	
	
	IMAGE,
	DATE,
	TIME,
	ANIMATED;
	
	public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

		@Override
		public StampType createFromParcel(Parcel source) {
			// An ordinal outside values() throws ArrayIndexOutOfBoundsException here.
			return StampType.values()[source.readInt()];
		}

		@Override
		public StampType[] newArray(int size) {
			return new StampType[size];
		}
	};
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
	}
	
	
	/**
	 * Unlike createFromParcel, an unknown ordinal such as 7 falls back to IMAGE instead of
	 * throwing.
	 */
	public static StampType getStampTypeFromOrdinal(int ordinal){
	    if (DATE.ordinal() == ordinal) return DATE;
	    if (TIME.ordinal() == ordinal) return TIME;
	    if (ANIMATED.ordinal() == ordinal) return ANIMATED;
	    
	    return IMAGE;
	}
	
	
}
