/*
 * Provides the FilterTypeHolder with the parameters to use for a given filter.
 */
package com.welsatra.camera.open.edit.filter;

public interface FilterParamAware {
	public FilterTypeHolder getFilterTypeHolder(FilterModel model);
}
