/*
 * Holds the aspect ratio, an effect aspect ratio and the camera id for one shooting mode, with
 * Picture and Video mapping the abstract accessors to their own preference getters and setters.
 * The aspect ratio is read lazily or loaded explicitly from preferences, and saved back on
 * request. The camera id is filled only by loadAllFromPref, saveAllToPref, set or restoreState.
 * onSaveState and restoreState carry all three values through a Bundle under matching keys.
 */
package com.welsatra.camera.open.shooting.model;

import android.os.Bundle;

import com.welsatra.camera.open.common.model.CameraIdHolder;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;

public abstract class TakeModeModel {

    private static final String KEY_ASPECT_RATIO_TYPE = "aspectRatioType";
    private static final String KEY_EFF_ASPECT_RATIO_TYPE = "effAspectRatioType";
    private static final String KEY_CAMERA_ID = "cameraId";

    /**
     * Null until a get, set, load or restoreState call fills it. onSaveState calls name() on it,
     * so it must be set before saving state.
     */
    AspectRatioType aspectRatioType;
    /**
     * Defaults to THREE_TO_FOUR and is never written to preferences here, only to and from the
     * Bundle.
     */
    private AspectRatioType effAspectRatioType = AspectRatioType.THREE_TO_FOUR;
    final transient CameraPreferenceAsyncImpl pref = CameraPreferenceAsyncImpl.instance();
    /**
     * Null until loadAllFromPref, saveAllToPref, set or restoreState fills it. getCameraId and
     * onSaveState unbox it, which throws NullPointerException while it is null.
     */
    protected Integer cameraId = null;

    public abstract AspectRatioType getAspectRatioType();

    public abstract void setAspectRatioType(AspectRatioType aspectRatioType, boolean saveTopPref);

    public abstract void saveRatioToPref();

    public abstract void saveAllToPref(int newCameraId);

    public abstract int getCameraId();

    public abstract void loadRatioFromPref();

    public abstract void loadAllFromPref(CameraModel model);

    public abstract int getSectionLayoutIndex();

    public abstract void setSectionLayoutIndex(int index);

    public static class Picture extends TakeModeModel {

        private final CameraStatePreferenceAsyncImpl statePref = CameraStatePreferenceAsyncImpl.instance();

        @Override
        public AspectRatioType getAspectRatioType() {
            // Only the first call reads the preference. Later writes to that preference are not
            // seen until loadRatioFromPref or loadAllFromPref runs.
            if (aspectRatioType == null) {
                aspectRatioType = pref.getPictureAspectRatioType();
            }
            return aspectRatioType;
        }

        public void setAspectRatioType(AspectRatioType aspectRatioType, boolean saveTopPref) {
            this.aspectRatioType = aspectRatioType;
            // With saveTopPref false, the new ratio lives only in this object until
            // saveRatioToPref or saveAllToPref writes it.
            if (saveTopPref) {
                pref.setPictureAspectRatioType(aspectRatioType);
            }
        }

        @Override
        public void setSectionLayoutIndex(int index) {
            // The index is kept only in the state preference, not in a field of this object.
            statePref.setSectionLayoutIndex(index);
        }

        @Override
        public int getSectionLayoutIndex() {
            return statePref.getSectionLayoutIndex();
        }

        public void saveRatioToPref() {
            pref.setPictureAspectRatioType(aspectRatioType);
        }

        public void saveAllToPref(int newCameraId) {
            pref.setPictureAspectRatioType(aspectRatioType);
            pref.setPictureCameraId(newCameraId);
            cameraId = newCameraId;
        }

        public int getCameraId() {
            return cameraId;
        }

        public void loadRatioFromPref() {
            aspectRatioType = pref.getPictureAspectRatioType();
        }

        public void loadAllFromPref(CameraModel cameraModel) {
            aspectRatioType = pref.getPictureAspectRatioType();
            cameraId = pref.getPictureCameraId();
            CameraLaunchType launchType = cameraModel.getCameraParam().getCameraLaunchType();
            // Overrides the stored camera id without writing it back to preferences. A sticker
            // scheme or beauty mode is checked first and picks the front camera; otherwise popup
            // mode picks the back camera.
            if (cameraModel.getCameraParam().isStickerScheme() || launchType.isBeautyMode()) {
                cameraId = CameraIdHolder.INSTANCE.getCameraId(CameraIdHolder.Type.FRONT);
            } else if (launchType.isPopupMode()) {
                cameraId = CameraIdHolder.INSTANCE.getCameraId(CameraIdHolder.Type.BACK);
            }
        }
    }

    public static class Video extends TakeModeModel {
        public AspectRatioType getAspectRatioType() {
            if (aspectRatioType == null) {
                aspectRatioType = pref.getVideoAspectRatioType();
            }
            return aspectRatioType;
        }

        public void setAspectRatioType(AspectRatioType aspectRatioType, boolean saveTopPref) {
            this.aspectRatioType = aspectRatioType;
            if (saveTopPref) {
                pref.setVideoAspectRatioType(aspectRatioType);
            }
        }

        /**
         * Video keeps no layout index: this setter ignores the value, and getSectionLayoutIndex
         * always returns -1.
         */
        @Override
        public void setSectionLayoutIndex(int index) {
        }

        public void saveRatioToPref() {
            pref.setVideoAspectRatioType(aspectRatioType);
        }

        public void saveAllToPref(int newCameraId) {
            pref.setVideoAspectRatioType(aspectRatioType);
            pref.setVideoCameraId(newCameraId);
            cameraId = newCameraId;
        }

        public int getCameraId() {
            return cameraId;
        }

        public void loadRatioFromPref() {
            aspectRatioType = pref.getVideoAspectRatioType();
        }

        /**
         * Unlike Picture, this ignores cameraModel, so the stored video camera id is used with no
         * launch-type override.
         */
        public void loadAllFromPref(CameraModel cameraModel) {
            aspectRatioType = pref.getVideoAspectRatioType();
            cameraId = pref.getVideoCameraId();
        }

        @Override
        public int getSectionLayoutIndex() {
            return -1;
        }
    }

    public AspectRatioType getEffAspectRatioType() {
        return effAspectRatioType;
    }

    public void setEffAspectRatioType(AspectRatioType effAspectRatioType) {
        this.effAspectRatioType = effAspectRatioType;
    }

    /**
     * Copies only cameraId; both aspect ratio fields keep their current values.
     */
    public void set(TakeModeModel model) {
        this.cameraId = model.cameraId;
    }

    public void onSaveState(Bundle outState) {
        outState.putString(KEY_ASPECT_RATIO_TYPE, aspectRatioType.name());
        outState.putString(KEY_EFF_ASPECT_RATIO_TYPE, effAspectRatioType.name());
        outState.putInt(KEY_CAMERA_ID, cameraId);
    }

    public void restoreState(Bundle outState) {
        // Enum.valueOf throws NullPointerException when the key is missing and
        // IllegalArgumentException for a name that matches no constant. getInt returns 0 for a
        // missing camera id.
        this.aspectRatioType = AspectRatioType.valueOf(outState.getString(KEY_ASPECT_RATIO_TYPE));
        this.effAspectRatioType = AspectRatioType.valueOf(outState.getString(KEY_EFF_ASPECT_RATIO_TYPE));
        this.cameraId = outState.getInt(KEY_CAMERA_ID);
    }
}
