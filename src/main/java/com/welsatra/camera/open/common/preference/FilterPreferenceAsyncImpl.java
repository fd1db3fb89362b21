/*
 * Wraps FilterPreferenceImpl in a process-wide singleton that keeps filter opacities in an
 * in-memory map keyed by each filter's toString. A read fills the map from storage on first use
 * for that key. A write updates the map at once and hands the storage write to HandyExecutor.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.common.android.utils.helper.HandyExecutor;

import java.util.HashMap;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public class FilterPreferenceAsyncImpl implements FilterPreference {

    public static final LogObject LOG = new LogObject("FilterPreference");

    static FilterPreferenceAsyncImpl instance;
    static Context context;

    public static FilterPreferenceAsyncImpl instance() {
        if (instance == null) {
            instance = new FilterPreferenceAsyncImpl();
        }
        return instance;
    }

    public static void setContext(Context context) {
        FilterPreferenceAsyncImpl.context = context;
    }

    Map<String, Integer> cache = new HashMap<String, Integer>();
    /**
     * Built from the static context when the singleton is first created, so setContext must run
     * before the first instance() call; later setContext calls do not reach this object.
     */
    FilterPreferenceImpl impl = new FilterPreferenceImpl(context);

    FilterPreferenceAsyncImpl() {
    }

    @Override
    public int getFilterOpacity(FilterModel filter) {
        LOG.debug("getFilterOpacity");
        if (filter == null) {
            // A null filter yields fully opaque 255 without touching the cache or storage.
            return 255;
        }
        if (this.cache.get(filter.toString()) == null) {
            int opacity = this.impl.getFilterOpacity(filter);
            this.cache.put(filter.toString(), opacity);
            LOG.debug("getFilterOpacity:" + filter + opacity);
            return opacity;
        }
        int ret = this.cache.get(filter.toString()).intValue();
        LOG.debug("getFilterOpacity:" + filter + ret);
        return ret;
    }

    @Override
    public void setFilterOpacity(final FilterModel type, final int opacity) {
        LOG.debug("setFilterOpacity");
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FilterPreferenceAsyncImpl.this.impl.setFilterOpacity(type, opacity);
            }
        });
        // Updated on the caller's thread, so a following getFilterOpacity returns the new value
        // even before the background write finishes.
        this.cache.put(type.toString(), opacity);
    }
}
