/*
 * Holds beauty editing state (a filter type holder, a face region, edited and entered flags, and
 * an effect model) and flattens it to a Parcel so it can pass between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back by position alone.
 */
package com.welsatra.camera.open.activity.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.nhn.android.common.image.filter.CosmeticFilter;

public class BeautyModel implements Parcelable {
	public FilterTypeHolder filterTypeHolder;
	public CosmeticFilter.FaceRegion faceRegion;
	public boolean isEdited;
	public boolean isEntered;
	public Fx2Model fx2Model;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire format: serializable, parcelable, two bytes, parcelable.
		// Adding or reordering a field means changing the Parcel constructor to match.
		dest.writeSerializable(this.filterTypeHolder);
		dest.writeParcelable(this.faceRegion, 0);
		// Each boolean travels as one byte, 1 or 0. The reader treats any non-zero byte as true.
		dest.writeByte(this.isEdited ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isEntered ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.fx2Model, 0);
	}

	public BeautyModel() {
	}

	protected BeautyModel(Parcel in) {
		this.filterTypeHolder = (FilterTypeHolder) in.readSerializable();
		this.faceRegion = (CosmeticFilter.FaceRegion) in.readParcelable(CosmeticFilter.FaceRegion.class.getClassLoader());
		this.isEdited = in.readByte() != 0;
		this.isEntered = in.readByte() != 0;
		this.fx2Model = (Fx2Model) in.readParcelable(Fx2Model.class.getClassLoader());
	}

	public static final Creator<BeautyModel> CREATOR = new Creator<BeautyModel>() {
		@Override
		public BeautyModel createFromParcel(Parcel source) {
			return new BeautyModel(source);
		}

		@Override
		public BeautyModel[] newArray(int size) {
			return new BeautyModel[size];
		}
	};
}
