package com.welsatra.camera.open.common.preference;

import com.welsatra.camera.open.edit.filter.FilterModel;

/**
 * Opacity store keyed per filter; values are ints passed as "alpha".
 */
public interface FilterPreference {
    /**
     * Returns the previously stored opacity of the given filter.
     */
    public int getFilterOpacity(FilterModel filter);

    /**
     * Stores the opacity of the given filter.
     */
    public void setFilterOpacity(FilterModel filter, int alpha);
}
