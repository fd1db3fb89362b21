/*
 * Bundles the inputs for applying one filter: the filter type holder, the source bitmap and an
 * optional Fx2Model.
 */
package com.nhn.android.common.image.filter;

import android.graphics.Bitmap;

import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.linecorp.b612.android.filter.oasis.FilterOasisList;

public class FilterParam {
	/**
	 * One shared instance used only as the field default below; both constructors overwrite that
	 * default.
	 */
	static FilterTypeHolder ORIGINAL = new FilterTypeHolder(FilterModel.ORIGINAL);

	public FilterTypeHolder holder = FilterParam.ORIGINAL;
	public Bitmap bitmap;
	public Fx2Model fx2Model;

	public FilterParam(FilterTypeHolder holder, Bitmap bitmap, Fx2Model fx2Model) {
		this.holder = holder;
		this.bitmap = bitmap;
		this.fx2Model = fx2Model;
	}

	public FilterParam(FilterTypeHolder holder, Bitmap bitmap) {
		// Leaves fx2Model null.
		this(holder, bitmap, null);
	}

	/**
	 * Reads through holder.filterModel, so holder must not be null when this is called.
	 */
	public FilterOasisList.FilterType getFilterType() {
		return holder.filterModel.getFilterType();
	}
}
