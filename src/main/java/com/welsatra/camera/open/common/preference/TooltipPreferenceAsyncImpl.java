/*
 * Keeps per-id HashMap caches of tooltip show flags, smart tooltip view counts and first-time
 * flags in front of TooltipPreferenceImpl. A read fills its cache from storage on a miss. A write
 * updates or drops the cache entry on the calling thread and persists through HandyExecutor. Smart
 * tooltip ids become plain ids by adding SMART_TOOLTIP_OFFSET, so smart flags share tooltipCache
 * and storage keys with plain tooltips. setContext must come before instance(), because the
 * constructor reads the static context.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.receiver.SettingsChangedReceiver;
import com.welsatra.camera.open.common.tooltip.SmartTooltipType;
import com.welsatra.camera.open.edit.bottom.StampTooltipHelper;
import com.welsatra.common.android.utils.helper.HandyExecutor;

import java.util.HashMap;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class TooltipPreferenceAsyncImpl implements TooltipPreference, TooltipPreferenceBo,
        Refreshable {

    static final LogObject LOG = new LogObject(TooltipPreference.class.getSimpleName());

    /**
     * Keyed by plain tooltip id, which for smart tooltips already includes the offset.
     */
    HashMap<Integer, Boolean> tooltipCache = new HashMap<Integer, Boolean>();
    /**
     * Keyed by the raw smart id, without the offset.
     */
    HashMap<Integer, Integer> smartTooltipCountCache = new HashMap<Integer, Integer>();
    HashMap<Integer, Boolean> timeToShowAtFirstTimeCache = new HashMap<Integer, Boolean>();

    static TooltipPreferenceAsyncImpl instance = null;

    public static TooltipPreferenceAsyncImpl instance() {
        if (instance == null) {
            instance = new TooltipPreferenceAsyncImpl();
        }
        return instance;
    }

    static Context context = null;

    public static void setContext(Context c) {
        context = c;
    }

    public TooltipPreferenceImpl pref;

    TooltipPreferenceAsyncImpl() {
        pref = new TooltipPreferenceImpl(context);
    }

    // -----------------------------------------------------------------------------------------
    // For Tooltip

    @Override
    public boolean getNeedToShowTooltipFlag(final int tooltipId) {
        return getNeedToShowTooltipFlag(tooltipId, true);
    }

    @Override
    public void clearNeedToShowTooltipFlag(final int tooltipId) {
        
        // An already-false flag needs no write, and this read also loads the cache entry when it
        // is missing.
        if (!getNeedToShowTooltipFlag(tooltipId)) {
            return;
        }
        
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pref.clearNeedToShowTooltipFlag(tooltipId);
            }
        });
        // Set on the calling thread so that reads right after return false, even before the
        // background write runs.
        tooltipCache.put(tooltipId, false);
    }

    @Override
    public void refresh() {
        // Only drops the caches, so each later read reloads from storage.
        tooltipCache.clear();
        smartTooltipCountCache.clear();
        timeToShowAtFirstTimeCache.clear();
    }

    @Override
    public void sendBroadcast() {
        SettingsChangedReceiver.sendBroadcast(context,
                SettingsChangedReceiver.SettingsType.CAMERA_PREFERENCE);
    }

    @Override
    public void reset() {
        // Also clears the stamp tooltip state, then the caches, then schedules wiping the whole
        // stored file.
        new StampTooltipHelper(context).clear();
        tooltipCache.clear();
        smartTooltipCountCache.clear();
        timeToShowAtFirstTimeCache.clear();
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pref.reset();
            }
        });
        // Sent on the calling thread without waiting for the background pref.reset.
        sendBroadcast();
    }

    @Override
    public void clearNeedToShowSmartTooltipFlag(final int smartTooltipId) {
        if (AppConfig.isDebug()) {
            LOG.info("clearNeedToShowSmartTooltipFlag  : " + smartTooltipId);
        }
        clearNeedToShowTooltipFlag(getTooltipIdFromSmartTooltipId(smartTooltipId));
    }
    
    @Override
    public void updateTimeToShowSmartTooltip(SmartTooltipType type) {
        final int smartTooltipId  = type.tooltipId;
        final int[] thresholdCounts = type.thresholdCounts;
        // The last threshold is taken as the limit; an empty thresholdCounts array throws here.
        int maxCount = thresholdCounts[thresholdCounts.length - 1];
        if (!getNeedToShowSmartTooltipFlag(smartTooltipId, true)) {
            return;
        }
    
        // Example with thresholds {1, 3, 5}: a stored count of 5 becomes 6, which is over 5, so
        // the flag is cleared and later calls return at the check above.
        final int count = getCheckedSmartTooltipCount(smartTooltipId) + 1;
        HandyExecutor.execute((new Runnable() {
            @Override
            public void run() {
                pref.updateCheckedSmartTooltipCount(smartTooltipId, count);
            }
        }));
        smartTooltipCountCache.put(smartTooltipId, count);
    
        if (AppConfig.isDebug()) {
            LOG.info(String.format("updateTimeToShowSmartTooltip (%d) = %d -> %d", smartTooltipId, count - 1,
                    count));
        }
        
        if (count > maxCount) {
            clearNeedToShowSmartTooltipFlag(smartTooltipId);
        }
    }
    
    @Override
    public boolean getNeedToShowSmartTooltipFlag(final int smartTooltipId, final boolean defValue) {
        int tooltipId = getTooltipIdFromSmartTooltipId(smartTooltipId);
        return getNeedToShowTooltipFlag(tooltipId, defValue);
    }
    
    @Override
    public boolean isTimeToShowSmartTooltip(int smartTooltipId, int[] thresholdCounts) {
        if (!getNeedToShowSmartTooltipFlag(smartTooltipId, true)) {
            return false;
        }
    
        int count = getCheckedSmartTooltipCount(smartTooltipId);
        // Only an exact match with a threshold counts, e.g. with thresholds {1, 3, 5} a count of 3
        // shows the tooltip and a count of 4 does not.
        for (int countForShowingHint : thresholdCounts) {
            if (count == countForShowingHint) {
                return true;
            }
        }
        return false;
    }

        
    public boolean isTimeToShowSmartTooltipAtFirstTime(final int smartTooltipId) {
        if (!getNeedToShowSmartTooltipFlag(smartTooltipId, true)) {
            return false;
        }

        boolean isTimeToShowSmartTooltipAtFirstTime;
        // Cached per smart id; storage defaults to true until the first-time flag is cleared.
        if (!timeToShowAtFirstTimeCache.containsKey(smartTooltipId)) {
            isTimeToShowSmartTooltipAtFirstTime = pref.isTimeToShowSmartTooltipAtFirstTime(smartTooltipId);
            timeToShowAtFirstTimeCache.put(smartTooltipId, isTimeToShowSmartTooltipAtFirstTime);
        } else {
            isTimeToShowSmartTooltipAtFirstTime = timeToShowAtFirstTimeCache.get(smartTooltipId);
        }

        return isTimeToShowSmartTooltipAtFirstTime;
    }

    public void clearTimeToShowSmartTooltipAtFirstTime(SmartTooltipType tooltipType) {
        final int smartTooltipId  = tooltipType.tooltipId;
        if (!getNeedToShowSmartTooltipFlag(smartTooltipId, true)) {
            return;
        }
    
        // Cache updated before the background write, so reads right after already see false.
        timeToShowAtFirstTimeCache.put(smartTooltipId, false);
    
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                pref.clearTimeToShowSmartTooltipAtFirstTime(smartTooltipId);
            }
        });
    }
    
    public int getCheckedSmartTooltipCount(final int smartTooltipId) {
        int checkedSmartTooltipCount;
        if (!smartTooltipCountCache.containsKey(smartTooltipId)) {
            checkedSmartTooltipCount = pref.getCheckedSmartTooltipCount(smartTooltipId);
            smartTooltipCountCache.put(smartTooltipId, checkedSmartTooltipCount);
        } else {
            checkedSmartTooltipCount = smartTooltipCountCache.get(smartTooltipId);
        }
    
        return checkedSmartTooltipCount;
    }
    
    @Override
    public boolean getNeedToShowTooltipFlag(final int tooltipId, final boolean defValue) {
        boolean needToShowTooltipFlag;
        // The first defValue used for an id decides the cached result, e.g. a miss with false
        // caches false even when later calls pass true.
        if (tooltipCache.get(tooltipId) == null) {
            needToShowTooltipFlag = pref.getNeedToShowTooltipFlag(tooltipId, defValue);
            tooltipCache.put(tooltipId, needToShowTooltipFlag);
        } else {
            needToShowTooltipFlag = tooltipCache.get(tooltipId);
        }
    
        return needToShowTooltipFlag;
    }
    
    @Override
    public void setNeedToShowSmartTooltipFlag(int smartTooltipId, boolean showValue) {
        int tooltipId = getTooltipIdFromSmartTooltipId(smartTooltipId);
        setNeedToShowTooltipFlag(tooltipId, showValue);
    }
    
    private void setNeedToShowTooltipFlag(final int tooltipId, final boolean showValue) {
        HandyExecutor.execute((new Runnable() {
            @Override
            public void run() {
                pref.setNeedToShowTooltipFlag(tooltipId, showValue);
            }
        }));
    
        // The entry is dropped instead of set, so the next read goes back to storage.
        tooltipCache.remove(tooltipId);
    }
    
    private int getTooltipIdFromSmartTooltipId(int smartTooltipId) {
        // Example: smart id 7 becomes tooltip id 1007.
        return smartTooltipId + TooltipPreference.SMART_TOOLTIP_OFFSET;
    }
}
