/*
 * Persists edit-screen settings (stamp handle toggles, an animation toggle, the text stamp input
 * size and the last chosen watermark with its black flag) as key-value pairs in the
 * SharedPreferences file named decoSettings. Every accessor opens that file anew through the
 * stored Context in multi-process mode and reads or writes one key, so this object caches no
 * values. Getters supply a built-in default whenever a key has never been written, and setters
 * take effect on the next getter call.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsatra.camera.open.edit.watermark.WatermarkType;

import java.util.Map;

public class EditPreferenceImpl implements EditPreference
{
    /**
     * Public so other code can open the same file; renaming it makes every previously saved edit
     * setting read back as its default.
     */
    public static final String PREFERENCE_FILE_NAME = "decoSettings";
    
    /**
     * Keys inside the decoSettings file; in this class each is used only by its matching getter
     * and setter, and the two watermark keys are written together.
     */
    static final String PREF_KEY_ENABLE_LEFT_STAMP_HANDLE          = "enableLeftStampHandle";        
    static final String PREF_KEY_ENABLE_BOTTOM_STAMP_HANDLE        = "enableBottomStampHandle";      
    static final String PREF_KEY_ENABLE_GNB_ANIMATION              = "enableGnbAnimation";           
    static final String PREF_KEY_ENABLE_LEFT_TEXT_STAMP_HANDLE     = "enableLeftTextStampHandle";    
    static final String PREF_KEY_ENABLE_BOTTOM_TEXT_STAMP_HANDLE   = "enableBottomTextStampHandle";  
    static final String PREF_KEY_TEXT_STAMP_INPUT_SIZE             = "textStampInputSize";
    static final String PREF_KEY_LAST_WATERMARK_ID                 = "edit.lastLCWatermarkId";
    static final String PREF_KEY_LAST_WATERMARK_IS_BLACK           = "edit.lastLCWatermarkIsBlack";
    
    private Context context;

    EditPreferenceImpl(Context context) {
        this.context = context;
    }
    
    /**
     * True when the file holds no key at all, which is also the case before any setter has ever
     * run.
     */
    private boolean isEmpty() {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
        Map<String, ?> all = sp.getAll();
        return all.isEmpty();
    }
    
    @Override
    public boolean getLeftStampHandleEnable() {
        // Defaults to true when unset, unlike the bottom stamp handle, which defaults to false.
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(PREF_KEY_ENABLE_LEFT_STAMP_HANDLE, true);
    }
    @Override
    public void setLeftStampHandleEnable(boolean enable) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean(PREF_KEY_ENABLE_LEFT_STAMP_HANDLE, enable);
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded; that result is ignored here.
        edit.commit();
    }
    
    @Override
    public boolean getBottomStampHandleEnable() {
    	return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(PREF_KEY_ENABLE_BOTTOM_STAMP_HANDLE, false);
    }
    @Override
    public void setBottomStampHandleEnable(boolean enable) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean(PREF_KEY_ENABLE_BOTTOM_STAMP_HANDLE, enable);
        edit.commit();
    }
    
    @Override
    public boolean getGNBAnimationEnable()
    {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(PREF_KEY_ENABLE_GNB_ANIMATION, true);
    }
    @Override
    public void setGNBAnimationEnable(boolean enable) 
    {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean(PREF_KEY_ENABLE_GNB_ANIMATION, enable);
        edit.commit();
    }
    @Override
    public boolean getLeftTextStampHandleEnable() {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(PREF_KEY_ENABLE_LEFT_TEXT_STAMP_HANDLE, true);
    }
    @Override
    public void setLeftTextStampHandleEnable(boolean enable) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean(PREF_KEY_ENABLE_LEFT_TEXT_STAMP_HANDLE, enable);
        edit.commit();
    }
    @Override
    public boolean getBottomTextStampHandleEnable() {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(PREF_KEY_ENABLE_BOTTOM_TEXT_STAMP_HANDLE, true);
    }
    @Override
    public void setBottomTextStampHandleEnable(boolean enable) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).edit();
        edit.putBoolean(PREF_KEY_ENABLE_BOTTOM_TEXT_STAMP_HANDLE, enable);
        edit.commit();
    }
    
    @Override
    public float getTextStampInputSize() {
        // Returns 24 when unset; the value is stored as a float.
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).getFloat(PREF_KEY_TEXT_STAMP_INPUT_SIZE, 24);
    }
    @Override
    public void setTextStampInputSize(float size) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).edit();
        edit.putFloat(PREF_KEY_TEXT_STAMP_INPUT_SIZE, size);
        edit.commit();
    }
    
    @Override
    public WatermarkType getLastWatermark() {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
        // A missing id falls back to 0, which WatermarkType.findById then turns into a
        // WatermarkType.
        int watermarkId = sp.getInt(PREF_KEY_LAST_WATERMARK_ID, 0);
        return WatermarkType.findById(watermarkId);
    }
    
    @Override
    public boolean getLastWatermarkIsBlack() {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS).getBoolean(PREF_KEY_LAST_WATERMARK_IS_BLACK, false);
    }
 
    @Override
    public void setLastWatermark(WatermarkType watermark, boolean isBlack) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        // A null watermark throws NullPointerException here, before anything is written.
        edit.putInt(PREF_KEY_LAST_WATERMARK_ID, watermark.getId());
        edit.putBoolean(PREF_KEY_LAST_WATERMARK_IS_BLACK, isBlack);
        // Both keys go through one editor, so the id and the black flag are applied together;
        // apply() updates memory at once and writes to disk in the background, unlike the commit()
        // used by the other setters.
        edit.apply();
    }
}
