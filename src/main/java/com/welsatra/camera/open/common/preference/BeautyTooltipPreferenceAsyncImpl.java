/*
 * Wraps BeautyTooltipPreferenceImpl in a process-wide singleton that answers reads from in-memory
 * maps and hands disk writes to HandyExecutor. setContext must run before the first instance()
 * call, because the constructor builds the disk-backed impl from the static context. Each value is
 * read from disk at most once, and after that the map copy is what callers see.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.common.android.utils.helper.HandyExecutor;

import java.util.HashMap;
import java.util.Map;

public class BeautyTooltipPreferenceAsyncImpl implements BeautyTooltipPreference {
    
    static Context context;
    static BeautyTooltipPreferenceAsyncImpl instance;
    
    BeautyTooltipPreferenceImpl impl;
    
    Map<String, Integer> cache = new HashMap<String, Integer>();
    Map<String, Boolean> cacheSmartGuide = new HashMap<String, Boolean>();
    
    BeautyTooltipPreferenceAsyncImpl() {
        impl = new BeautyTooltipPreferenceImpl(context);
    }
    
    /**
     * Creates the single instance lazily without locking; a later setContext call does not affect
     * an instance that has already been built.
     */
    public static BeautyTooltipPreferenceAsyncImpl instance() {
        if (instance == null) {
            instance = new BeautyTooltipPreferenceAsyncImpl();
        }
        return instance;
    }
    
    public static void setContext(Context context) {
        BeautyTooltipPreferenceAsyncImpl.context = context;
    }
    
    @Override
    public int getDecoImageCount() {
        int count = 0;
        if (cache.get("decoImageCount") == null) {
            count = impl.getDecoImageCount();
            cache.put("decoImageCount", count);
        } else {
            count = cache.get("decoImageCount").intValue();
        }
        return count;
    }

    @Override
    public void increaseDecoImageCount() {
        int count = 0;
        if (cache.get("decoImageCount") == null) {
            count = impl.getDecoImageCount();
        } else {
            count = cache.get("decoImageCount").intValue();
        }
        // The cache is bumped before the disk write. For example, if the disk holds 3 and the
        // cache is empty, the cache becomes 4 now, and the disk becomes 4 when the queued task
        // runs its own read-and-increment.
        cache.put("decoImageCount", ++count);
        
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.increaseDecoImageCount();
            }});
    }

    @Override
    public boolean isSmartGuideShown(final Integer beautyTooltipId) {
        boolean flag = false;
        if (cacheSmartGuide.get(beautyTooltipId.toString()) == null) {
            flag = impl.isSmartGuideShown(beautyTooltipId);
            cacheSmartGuide.put(beautyTooltipId.toString(), flag);
        } else {
            flag = cacheSmartGuide.get(beautyTooltipId.toString()).booleanValue();
        }
        return flag;
    }

    @Override
    public void setSmartGuideShown(final Integer beautyTooltipId, final boolean flag) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setSmartGuideShown(beautyTooltipId, flag);
            }});
        // The cache takes the new flag without waiting for the queued commit, so isSmartGuideShown
        // returns it at once.
        cacheSmartGuide.put(beautyTooltipId.toString(), flag);
    }

}
