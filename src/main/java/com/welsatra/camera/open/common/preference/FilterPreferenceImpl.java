/*
 * Stores one opacity per filter in the private filterOpacity2 file through HandyPreference, using
 * the filter's toString as the key.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.edit.filter.FilterModel;

public class FilterPreferenceImpl implements FilterPreference {

    public static final String PREFERENCE_FILE_NAME = "filterOpacity2";
    HandyPreference pref;

    public FilterPreferenceImpl(Context context) {
        this.pref = new HandyPreference(context, PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getFilterOpacity(FilterModel filter) {
        // A filter that was never saved reads back its own getDefaultOpacity value.
        return this.pref.getInt(filter.toString(), filter.getDefaultOpacity());
    }

    @Override
    public void setFilterOpacity(FilterModel filter, int alpha) {
        // Filters whose toString values are equal overwrite each other's stored value.
        this.pref.putInt(filter.toString(), alpha);
    }
}
