/*
 * Keeps save-related settings in memory in front of SavePreferenceImpl. Getters fill volatile
 * fields from storage on first use. Setters update the field on the calling thread and hand the
 * write to HandyExecutor, which persists the value and then broadcasts a SAVE_PREFERENCE settings
 * change. setContext must be called before the first instance() call, because the constructor
 * builds its SavePreferenceImpl from the static context. refresh reloads the cached values on the
 * executor, and the GPS getters force their flag to false whenever the matching permission check
 * fails.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.receiver.SettingsChangedReceiver;
import com.welsatra.camera.open.common.strategy.ResolutionType;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.common.android.utils.helper.HandyExecutor;

import java.util.EnumMap;

public class SavePreferenceAsyncImpl implements SavePreference, Refreshable {

    /**
     * Null until the first getSaveLocationType call or a completed refresh fills it from storage.
     */
    volatile SaveLocationType saveLocationType;
    volatile Boolean[] saveAllowedArray = new Boolean[PhotoType.values().length];
    
    /**
     * Resolution per photo type; a missing entry makes getPhotoResolution load that type from
     * storage.
     */
    private volatile EnumMap<PhotoType, ResolutionType> resolutionTypeEnumMap = new EnumMap<SavePreference.PhotoType, ResolutionType>(PhotoType.class);

    /**
     * Built on the first instance() call, using whatever context setContext stored by then.
     */
    static SavePreferenceAsyncImpl instance = null;
    static Context context = null;

    SavePreferenceImpl impl;

    private SavePreferenceAsyncImpl() {
        // Reads the static context, so a null context here means setContext was not called before
        // instance().
        impl = new SavePreferenceImpl(context);
    }

    public static SavePreferenceAsyncImpl instance() {
        if (instance == null) {
            instance = new SavePreferenceAsyncImpl();
        }
        return instance;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /* SaveLocationType */
    @Override
    public SaveLocationType getSaveLocationType() {
        if (saveLocationType == null) {
            saveLocationType = impl.getSaveLocationType();
        }
        return saveLocationType;
    }

    @Override
    public void setSaveLocationType(final SaveLocationType type) {
        // Only the disk write and the broadcast run in the background; the field below is set
        // right away, so later reads on this object see the new type before the write finishes.
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setSaveLocationType(type);
                sendBroadcast();
            }
        });
        saveLocationType = type;
    }

    @Override
    public void refresh() {
        // The whole reload runs on the executor, so getters keep returning the old cached values
        // until it finishes.
        HandyExecutor.execute(new Runnable(){
            @Override
            public void run() {
                Boolean[] tempSaveAllowedArray = new Boolean[PhotoType.values().length];
                for (PhotoType photoType : PhotoType.values()) {
                    resolutionTypeEnumMap.put(photoType, impl.getPhotoResolution(photoType));
                }

                saveAllowedArray = tempSaveAllowedArray;
                saveLocationType = impl.getSaveLocationType();
                // Runs after saveLocationType has been reloaded from storage.
                CameraBitmapSaver.updateSaveDirectory();
                saveTakenPhotoGPSInfo = impl.isTakenPhotoGPSInfoSaving();
                saveEditedPhotoGPSInfo = impl.isEditedPhotoGPSInfoSaving();
            }
        });
    }
    
    @Override
    public void sendBroadcast() {
        SettingsChangedReceiver.sendBroadcast(context, SettingsChangedReceiver.SettingsType.SAVE_PREFERENCE);
    }
    
    /* Save EXIF */
    Boolean saveTakenPhotoGPSInfo;
    Boolean saveEditedPhotoGPSInfo;

    @Override
    public boolean isTakenPhotoGPSInfoSaving() {
        // A null Boolean means the flag has not been loaded yet; storage defaults it to false.
        if(saveTakenPhotoGPSInfo == null) {
            saveTakenPhotoGPSInfo = impl.isTakenPhotoGPSInfoSaving();
        }
        // If the flag is on but CAMERA_GPS permission is missing, the stored flag is switched off
        // through the setter (async write plus broadcast) and false is returned, so this never
        // answers true without that permission.
        if (saveTakenPhotoGPSInfo && !PermissionHelper.checkOnlyPermission(context, PermissionHelper.Entry.CAMERA_GPS)) {
            setTakePhotoGPSInfoSaving(false);
            saveTakenPhotoGPSInfo = false;
        }
        return saveTakenPhotoGPSInfo;
    }

    @Override
    public void setTakePhotoGPSInfoSaving(final boolean saving) {
        HandyExecutor.execute(new Runnable(){
            @Override
            public void run() {
                impl.setTakePhotoGPSInfoSaving(saving);
                sendBroadcast();
            }
        });
        saveTakenPhotoGPSInfo = saving;
    }

    @Override
    public boolean isEditedPhotoGPSInfoSaving() {
        if(saveEditedPhotoGPSInfo == null) {
            saveEditedPhotoGPSInfo = impl.isEditedPhotoGPSInfoSaving();
        }
        // Same rule as for taken photos, but checked against the EDIT_GPS permission.
        if (saveEditedPhotoGPSInfo && !PermissionHelper.checkOnlyPermission(context, PermissionHelper.Entry.EDIT_GPS)) {
            setEditedPhotoGPSInfoSaving(false);
            saveEditedPhotoGPSInfo = false;
        }
        return saveEditedPhotoGPSInfo;
    }

    @Override
    public void setEditedPhotoGPSInfoSaving(final boolean saving) {
        
        HandyExecutor.execute(new Runnable(){
            @Override
            public void run() {
                impl.setEditedPhotoGPSInfoSaving(saving);
                sendBroadcast();
            }
        });
        saveEditedPhotoGPSInfo = saving;
    }

    // for resolution
    @Override
    public ResolutionType getPhotoResolution(PhotoType photoType) {
        // Loads and caches the stored resolution for this type only on a cache miss.
        if(resolutionTypeEnumMap.get(photoType) == null){
            resolutionTypeEnumMap.put(photoType, impl.getPhotoResolution(photoType));
        }
        return resolutionTypeEnumMap.get(photoType);
    }


    @Override
    public void setPhotoResolution(PhotoType photoType, ResolutionType resolutionType) {
        // Unlike the other setters, this writes to storage on the calling thread and sends no
        // broadcast.
        impl.setPhotoResolution(photoType, resolutionType);
        resolutionTypeEnumMap.put(photoType, resolutionType);
    }

}
