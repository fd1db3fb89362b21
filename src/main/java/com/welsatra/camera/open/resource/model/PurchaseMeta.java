/*
 * Holds an immutable record of one purchase: product id, status and date. It can be passed through
 * Java serialization or an Android Parcel; the Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.db.table.PurchaseTable;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class PurchaseMeta
implements Serializable, Parcelable {
	private static final long serialVersionUID = -5805632294774237415L;

	public final String productId;
	public final PurchaseTable.Status status;
	public final Date purchaseDate;

	/**
	 * purchaseDate is epoch milliseconds, wrapped in a new Date.
	 */
	public PurchaseMeta(String productId, PurchaseTable.Status status, long purchaseDate) {
		this.productId = productId;
		this.status    = status;
		this.purchaseDate = new Date(purchaseDate);
	}

	/**
	 * Builds a fresh Date from the source's time, so the copy never shares the mutable Date object
	 * with the original.
	 */
	public PurchaseMeta(PurchaseMeta meta) {
		this.productId    = meta.productId;
		this.status       = meta.status;
		this.purchaseDate = new Date(meta.purchaseDate.getTime());
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them (string, parcelable status, serializable
	 * date); changing one order without the other misreads the parcel.
	 */
	public PurchaseMeta(Parcel in) {
		productId    = in.readString();
		status       = (PurchaseTable.Status) in.readParcelable(PurchaseTable.Status.class.getClassLoader());
		purchaseDate = (Date) in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeParcelable(status, flags);
		dest.writeSerializable(purchaseDate);
	}

	/**
	 * Android uses CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PurchaseMeta> CREATOR
		= new Parcelable.Creator<PurchaseMeta>() {

		@Override
		public PurchaseMeta createFromParcel(Parcel in) {
			return new PurchaseMeta(in);
		}

		@Override
		public PurchaseMeta[] newArray(int size) {
			return new PurchaseMeta[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder string = new StringBuilder();
		string.append("PurchaseMeta ");
		string.append(productId).append(", ");
		string.append(status).append(", ");
		string.append(purchaseDate);

		return string.toString();
	}
}
