/*
 * Holds a filter plus the user adjustments applied with it: brightness, contrast, saturation,
 * opacity and a random-variant index. Instances are Serializable and can be copied. Two holders
 * compare equal when every one of these values matches. needToFilter() tells callers whether any
 * processing is needed at all.
 */
package com.welsatra.camera.open.edit.filter;

import com.welsatra.camera.open.common.util.RandomUtil;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;

import jp.naver.android.common.exception.AssertException;

public class FilterTypeHolder extends BaseModel implements Serializable {
	private static final long serialVersionUID = -2740555241856124392L;

	public FilterModel filterModel;

	public int brightness;

	public int contrast;

	public int saturation;

	/**
	 * The constructors overwrite this with the filter's default opacity; only the copy constructor
	 * takes the value from another holder.
	 */
	public int opacity = OPACITY_MAX;

	public static final int OPACITY_MAX = FilterOpacity.PERCENT_100.getValue();

	/**
	 * volatile so that a value set on one thread is seen by a thread reading it for rendering.
	 */
	volatile int curRandomParam = 0;

	public FilterTypeHolder(FilterModel filterModel) {
		this.filterModel = filterModel;
		opacity = filterModel.defaultOpacity;
	}

	public FilterTypeHolder(FilterModel filterModel, int curRandomParam) {
		this.filterModel = filterModel;
		opacity = filterModel.defaultOpacity;
		this.curRandomParam = curRandomParam;
	}

	public FilterTypeHolder(FilterTypeHolder p) {
		brightness = p.brightness;
		contrast = p.contrast;
		saturation = p.saturation;
		opacity = p.opacity;
		filterModel = p.filterModel;
		curRandomParam = p.curRandomParam;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FilterTypeHolder)) {
			return false;
		}
		FilterTypeHolder h = (FilterTypeHolder) o;
		return filterModel == h.filterModel && brightness == h.brightness && contrast == h.contrast && saturation == h.saturation && opacity == h.opacity
				&& curRandomParam == h.curRandomParam;
	}

	public void setBCS(int brightness, int contrast, int saturation) {
		this.brightness = brightness;
		this.contrast = contrast;
		this.saturation = saturation;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	/**
	 * Clears only the three adjustments; opacity and the random index are left as they are.
	 */
	public void reset() {
		saturation = 0;
		contrast = 0;
		brightness = 0;
	}

	public boolean isOriginal() {
		return filterModel.equals(FilterModel.ORIGINAL);
	}

	boolean isRandom() {
		return filterModel.isRandom();
	}

	/**
	 * Only for random-type filters, which need more than one variant. The next index is zero-based
	 * and below maxRandom, derived from the current one.
	 */
	void updateRandomParam() {
		if (!isRandom())
			return;

		AssertException.assertTrue(filterModel.maxRandom > 1);

		curRandomParam = RandomUtil.getNextZeroBasedRandom(curRandomParam, filterModel.maxRandom);
	}

	public int getCurRandomParam() {
		return curRandomParam;
	}

	public void setCurRandomParam(int curRandomParam) {
		this.curRandomParam = curRandomParam;
	}

	public boolean isBcsApplied() {
		return brightness != 0 || contrast != 0 || saturation != 0;
	}

	/**
	 * True for any filter other than the original, and for the original with a nonzero adjustment.
	 * Opacity is not considered.
	 */
	public boolean needToFilter() {
		if (!isOriginal())
			return true;
		if (isBcsApplied())
			return true;
		return false;
	}
}
