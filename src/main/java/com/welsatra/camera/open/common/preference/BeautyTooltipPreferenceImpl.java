/*
 * Stores the decoration image count and per-tooltip shown flags in one multi-process preference
 * file. It fetches the SharedPreferences on every call and commits writes synchronously. Tooltip
 * flags are keyed by the id's decimal string, alongside the count's own key.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BeautyTooltipPreferenceImpl implements BeautyTooltipPreference {

    public static final String PREFERENCE_FILE_NAME = "beautyTooltip";
    public static final String KEY_DECO_IMAGE_COUNT = "decoImageCount";
    
    private Context context;
    
    public BeautyTooltipPreferenceImpl(Context context) {
        this.context = context;
    }
    
    @Override
    public int getDecoImageCount() {
        SharedPreferences preference = this.context.getSharedPreferences(PREFERENCE_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        return preference.getInt(KEY_DECO_IMAGE_COUNT, 0);
    }

    @Override
    public void increaseDecoImageCount() {
        SharedPreferences preference = this.context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
        // A missing count reads as 0, so the first increase stores 1.
        int count = preference.getInt(KEY_DECO_IMAGE_COUNT, 0);
        
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(KEY_DECO_IMAGE_COUNT, ++count);
        editor.commit();
    }
    
    @Override
    public boolean isSmartGuideShown(Integer beautyTooltipId) {
        SharedPreferences preference = this.context.getSharedPreferences(PREFERENCE_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        // An id that was never set reads false; a null id throws NullPointerException on toString.
        return preference.getBoolean(beautyTooltipId.toString(), false);
    }
    
    @Override
    public void setSmartGuideShown(Integer beautyTooltipId, boolean flag) {
        SharedPreferences preference = this.context.getSharedPreferences(PREFERENCE_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
        
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(beautyTooltipId.toString(), flag);
        // commit blocks until the value is stored and reports the outcome as a boolean, which is
        // ignored here; the async wrapper calls this from a HandyExecutor task.
        editor.commit();
    }

}
