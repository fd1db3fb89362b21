/*
 * A mutable record for one filter: a usage count tallied from shot history, and a weight that
 * first holds a raw value and then a percentage. isEnable() returns true, so no filter is ever
 * skipped.
 */
package com.welsatra.camera.open.shooting.live.model;

import com.welsatra.camera.open.edit.filter.FilterModel;

public class FilterWeightModel {

	private final FilterModel filterType;
	private int usageCount;
	private float weight;

	public FilterWeightModel(FilterModel filterType) {
		this.filterType = filterType;
		this.usageCount = 0;
		this.weight = 0.0f;
	}

	public FilterModel getFilterType() {
		return filterType;
	}

	public int getUsageCount() {
		return usageCount;
	}

	public void setUsageCount(int usageCount) {
		this.usageCount = usageCount;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public boolean isEnable() {
		return true;
	}
}
