/*
 * Carries the inputs and results of a border edit: the chosen shape, the original, working and
 * output image URIs, the last border edit, whether the flow came from live mode, and the edit
 * mode. writeToParcel and the private Parcel constructor together define a positional format, so
 * any field added to one must go into the other at the same position.
 */
package com.welsatra.camera.open.activity.param;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.crop.model.BorderLastEdit;
import com.welsatra.camera.open.crop.resource.ShapeItem;
import com.welsatra.common.android.utils.model.BaseModel;

public class BorderParam extends BaseModel implements Parcelable {

	public static final String PARAM_BORDER = "border";

	public ShapeItem shapeItem;

	public Uri originImageUri;

	public Uri imageUri;

	public Uri outImageUri;

	/**
	 * Unlike the shape and URIs, which start null, a fresh instance starts with an empty
	 * BorderLastEdit and EDIT mode. A parcel read replaces both with whatever was written.
	 */
	public BorderLastEdit borderLastEdit = new BorderLastEdit();

	public boolean fromLiveMode;
	
	public EditMode editMode = EditMode.EDIT;

	public BorderParam() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is shape, three URIs, last edit, live-mode int, edit mode. The private
		// constructor reads them back in exactly this order.
		dest.writeSerializable(shapeItem);
		dest.writeParcelable(originImageUri, flags);
		dest.writeParcelable(imageUri, flags);
		dest.writeParcelable(outImageUri, flags);
		dest.writeParcelable(borderLastEdit, flags);
		// fromLiveMode is stored as an int, and the reader takes only exactly 1 as true.
		dest.writeInt(fromLiveMode ? 1 : 0);
		dest.writeSerializable(editMode);
	}

	private BorderParam(Parcel in) {
		shapeItem = (ShapeItem) in.readSerializable();
		originImageUri = in.readParcelable(Uri.class.getClassLoader());
		imageUri = in.readParcelable(Uri.class.getClassLoader());
		outImageUri = in.readParcelable(Uri.class.getClassLoader());
		borderLastEdit = in.readParcelable(BorderLastEdit.class.getClassLoader());
		fromLiveMode = in.readInt()==1;
		editMode = (EditMode) in.readSerializable();
	}

	public static final Creator<BorderParam> CREATOR = new Creator<BorderParam>() {
		@Override
		public BorderParam createFromParcel(Parcel source) {
			return new BorderParam(source);
		}

		@Override
		public BorderParam[] newArray(int size) {
			return new BorderParam[size];
		}
	};
}
