/*
 * Persists tooltip state in the HandyPreference file "tooltip", with one key per id made from a
 * prefix plus the decimal id. Show flags use "tooltip_", smart counts "tooltip_count_", generic
 * counts "generic_tooltip_count_" and first-time flags "smart_first_". Flags default to true and
 * counts to 0. reset wipes the whole file through PreferenceHelper.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.common.android.utils.helper.PreferenceHelper;

public class TooltipPreferenceImpl implements TooltipPreference {
    public static final String PREFERENCE_FILE_NAME = "tooltip";
    private Context context;
    HandyPreference pref;

    public TooltipPreferenceImpl(Context c) {
        context = c;
        pref = new HandyPreference(context, PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    private String getTooltipIdString(int tooltipId) {
        // Example: id 1007 gives the key "tooltip_1007".
        return "tooltip_" + Integer.toString(tooltipId);
    }

    @Override
    public boolean getNeedToShowTooltipFlag(int tooltipId) {
        return getNeedToShowTooltipFlag(tooltipId, true);
    }

    @Override
    public void clearNeedToShowTooltipFlag(int tooltipId) {
        // Clearing stores false instead of removing the key; only reset removes keys.
        setNeedToShowTooltipFlag(tooltipId, false);
    }

    public void setNeedToShowTooltipFlag(int tooltipId, boolean value) {
        pref.putBoolean(getTooltipIdString(tooltipId), value);
    }

    public void updateCheckedTooltipCount(int tooltipId, int count) {
        pref.putInt(getTooltipCountIdString(tooltipId), count);
    }

    private String getTooltipCountIdString(int tooltipId) {
        return "generic_tooltip_count_" + Integer.toString(tooltipId);
    }

    public int getCheckedTooltipCount(int tooltipId) {
        return pref.getInt(getTooltipCountIdString(tooltipId), 0);
    }

    @Override
    public void reset() {
        PreferenceHelper.clearPreference(context, PREFERENCE_FILE_NAME);
    }

    private String getSmartTooltipCountIdString(int smartTooltipId) {
        // Smart counts are keyed by the raw smart id, e.g. smart id 7 gives "tooltip_count_7",
        // while its show flag is reached through the offset id as "tooltip_1007".
        return "tooltip_count_" + Integer.toString(smartTooltipId);
    }

    public void updateCheckedSmartTooltipCount(int smartTooltipId, int count) {
        pref.putInt(getSmartTooltipCountIdString(smartTooltipId), count);
    }

    public int getCheckedSmartTooltipCount(int smartTooltipId) {
        return pref.getInt(getSmartTooltipCountIdString(smartTooltipId), 0);
    }

    @Override
    public boolean getNeedToShowTooltipFlag(int smartTooltipId, boolean needToShowTooltipFlag) {
        // Uses the same key as setNeedToShowTooltipFlag despite the parameter name, so callers
        // pass the already-offset id.
        return pref.getBoolean(getTooltipIdString(smartTooltipId), needToShowTooltipFlag);
    }

    private String getSmartTooltipFirstIdString(int smartTooltipId) {
        return "smart_first_" + Integer.toString(smartTooltipId);
    }

    public boolean isTimeToShowSmartTooltipAtFirstTime(int smartTooltipId) {
        String pref_key = getSmartTooltipFirstIdString(smartTooltipId);
        // Defaults to true: a tooltip counts as shown for the first time until
        // clearTimeToShowSmartTooltipAtFirstTime stores false.
        return pref.getBoolean(pref_key, true);
    }

    public void clearTimeToShowSmartTooltipAtFirstTime(int smartTooltipId) {
        String key = getSmartTooltipFirstIdString(smartTooltipId);
        pref.putBoolean(key, false);
    }
}
