/*
 * Declares the contract for photo saving options: storage location, GPS info saving for taken and
 * edited photos, and a resolution for each PhotoType.
 */
package com.welsatra.camera.open.common.preference;

import com.welsatra.camera.open.common.strategy.ResolutionType;

public interface SavePreference {

    public enum PhotoType {
        /**
         * Each constant carries the preference key for its save flag and the key for its
         * resolution.
         */
        ORIGINAL("prefOriginalPhotoSave", "newPrefOriginalPhotoResolution"),
        DECORATED("prefDecoratedPhotoSave","prefDecoratedPhotoResolution"), 
        ;
        private boolean original;

        public final String saveFlagPreference;
        public final String resolutionPreference;
        
        PhotoType(String saveFlagPreference, String resolutionPreference) {
            this.saveFlagPreference = saveFlagPreference;
            this.resolutionPreference = resolutionPreference;
        }
        public boolean isOriginal() {
            // Identity comparison, so this is true only for ORIGINAL.
            return (PhotoType.ORIGINAL == this);
        }
    }
    public enum SaveLocationType {
        /**
         * Names the two choices passed through getSaveLocationType and setSaveLocationType.
         */
        Internal, External
    }
    public SaveLocationType getSaveLocationType();
    public void setSaveLocationType(SaveLocationType v);
    public boolean isEditedPhotoGPSInfoSaving();
    public void setEditedPhotoGPSInfoSaving(boolean enabled);
    public boolean isTakenPhotoGPSInfoSaving();
    public void setTakePhotoGPSInfoSaving(boolean enabled);
    public ResolutionType getPhotoResolution(PhotoType type);
    public void setPhotoResolution(PhotoType type, ResolutionType resolution);
}
