/*
 * Reads and writes save settings in a HandyPreference file named SavePreference, one key per
 * setting. Save location is stored as the enum ordinal, the two GPS flags as booleans that default
 * to false, and the resolution per photo type as a string under a key built from the type. Reading
 * External while external storage is blocked rewrites the stored value to Internal.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.strategy.ResolutionType;
import com.welsatra.camera.open.common.util.ExternalStorageChecker;

public class SavePreferenceImpl implements SavePreference  {
    public static final String PREFERENCE_FILE_NAME = "SavePreference";

    private static final String PREF_SAVE_LOCATION  = "prefSaveLocation";  

    private static final String PREF_KEY_SAVE_TAKEN_PHOTO_GPS_INFO  = "saveTakenPhotoGPSInfo";  
    /**
     * The stored key text differs from the constant's name; changing it would make existing saved
     * values unreadable.
     */
    private static final String PREF_KEY_SAVE_EDITED_PHOTO_GPS_INFO  = "saveTakenEditedGPSInfo";  

    private static final String PREF_KEY_RESOLUTION_TYPE = "savedResolutionType";
    
    private final HandyPreference preference;

    SavePreferenceImpl(Context context) {
        preference = new HandyPreference(context, PREFERENCE_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
    }

    @Override
    public SaveLocationType getSaveLocationType() {
        // The value is stored as an ordinal, so reordering SaveLocationType changes what saved
        // numbers mean; a missing key reads as Internal.
        SaveLocationType type = SaveLocationType.values()[preference.getInt(PREF_SAVE_LOCATION,
                SaveLocationType.Internal.ordinal())];

        // If external storage is blocked and saveLocation is not Internal
        // we need to fix saveLocation value
        if (type.equals(SaveLocationType.External) && ExternalStorageChecker.isExternalStorageBlocked()) {
            // The fallback is persisted, so later reads return Internal without repeating the
            // storage check result.
            type = SaveLocationType.Internal;
            setSaveLocationType(type);
        }

        return type;
    }

    @Override
    public void setSaveLocationType(SaveLocationType type) {
        preference.putInt(PREF_SAVE_LOCATION, type.ordinal());
    }

    @Override
    public boolean isTakenPhotoGPSInfoSaving() {
        return preference.getBoolean(PREF_KEY_SAVE_TAKEN_PHOTO_GPS_INFO, false);
    }

    @Override
    public void setTakePhotoGPSInfoSaving(boolean saving) {
        preference.putBoolean(PREF_KEY_SAVE_TAKEN_PHOTO_GPS_INFO, saving);
    }

    @Override
    public boolean isEditedPhotoGPSInfoSaving() {
        return preference.getBoolean(PREF_KEY_SAVE_EDITED_PHOTO_GPS_INFO, false);
    }

    @Override
    public void setEditedPhotoGPSInfoSaving(boolean saving) {
        preference.putBoolean(PREF_KEY_SAVE_EDITED_PHOTO_GPS_INFO, saving);
    }
    
    private String getKey(PhotoType photoType) {
        // Builds the key from the prefix, an underscore and photoType's string form, giving one
        // key per photo type.
        return PREF_KEY_RESOLUTION_TYPE + "_" + photoType;
    }
    
    @Override
    public ResolutionType getPhotoResolution(PhotoType photoType) {
        String key = getKey(photoType);
        String resolution = preference.getString(key, null);  
        // A type with no saved value reads as HIGH.
        if (resolution == null) {
            return ResolutionType.HIGH;
        }
        return ResolutionType.get(resolution);
    }

    @Override
    public void setPhotoResolution(PhotoType photoType, ResolutionType resolutionType) {
        String key = getKey(photoType);
        // Stored through toString and read back through ResolutionType.get, so those two
        // conversions must stay in step.
        preference.putString(key, resolutionType.toString());
    }
}
