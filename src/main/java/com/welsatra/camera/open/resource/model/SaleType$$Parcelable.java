/*
 * Wraps a SaleType so it can travel in an Android Parcel, writing it as an int key followed by its
 * constant name. An IdentityCollection tracks values within one write or read pass. A value
 * already seen in that pass is written as its key alone, and read returns the stored instance for
 * it.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SaleType$$Parcelable implements Parcelable, ParcelWrapper<com.welsatra.camera.open.resource.model.SaleType> {

	private com.welsatra.camera.open.resource.model.SaleType saleType$$0;

	public SaleType$$Parcelable(com.welsatra.camera.open.resource.model.SaleType saleType$$2) {
		saleType$$0 = saleType$$2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags) {
		write(saleType$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(com.welsatra.camera.open.resource.model.SaleType saleType$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0) {
		// getKey returns -1 for an unseen value; any other key means the value was already
		// written, so only the key goes out.
		int identityKey$$0 = identity$$0.getKey(saleType$$1);
		if (identityKey$$0 !=  -1) {
			parcel$$1.writeInt(identityKey$$0);
		} else {
			// An unseen value writes the new key from put, then its name, or a null string when
			// the value is null.
			parcel$$1.writeInt(identity$$0.put(saleType$$1));
			parcel$$1.writeString(saleType$$1 == null?(String) null:saleType$$1.name());
		}
	}

	public static com.welsatra.camera.open.resource.model.SaleType read(Parcel parcel$$2, IdentityCollection identity$$1) {
		int identityKey$$1 = parcel$$2.readInt();
		com.welsatra.camera.open.resource.model.SaleType saleType$$3;
		// A known key reuses the earlier instance. A reserved key means that instance is still
		// being built, which the code treats as a loop and rejects.
		if (identity$$1.containsKey(identityKey$$1)) {
			if (identity$$1.isReserved(identityKey$$1)) {
				throw new ParcelerRuntimeException("An instance lo" + "op was detected whild building Parcelable and deseralization cannot continue." + "  This error is most likely due to using @ParcelConstructor or" + " @ParcelFactory.");
			} else {
				saleType$$3 = (com.welsatra.camera.open.resource.model.SaleType) identity$$1.get(identityKey$$1);
			}
		} else {
			String string$$0 = parcel$$2.readString();
			// Enum.valueOf throws IllegalArgumentException if the name matches no SaleType
			// constant.
			saleType$$3 = string$$0 == null ? (com.welsatra.camera.open.resource.model.SaleType) null : (com.welsatra.camera.open.resource.model.SaleType) Enum.valueOf(com.welsatra.camera.open.resource.model.SaleType.class, string$$0);
			identity$$1.put(identityKey$$1, saleType$$3);
		}
		return saleType$$3;
	}

	@Override
	public com.welsatra.camera.open.resource.model.SaleType getParcel() {
		return saleType$$0;
	}

	public static final Parcelable.Creator<SaleType$$Parcelable> CREATOR = new Creator<SaleType$$Parcelable>() {


		@Override
		public SaleType$$Parcelable[] newArray(int size) {
			return new SaleType$$Parcelable[size];
		}

		@Override
		public SaleType$$Parcelable createFromParcel(Parcel parcel$$3) {
			// Each top-level read starts with a fresh IdentityCollection, matching the fresh one
			// used by writeToParcel.
			return new SaleType$$Parcelable(read(parcel$$3, new IdentityCollection()));
		}

	};
}
