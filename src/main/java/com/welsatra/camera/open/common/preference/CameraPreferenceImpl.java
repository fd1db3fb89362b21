/*
 * Reads and writes the camera settings in one HandyPreference file named cameraSettings, with one
 * string key per setting. Each getter supplies a default used when nothing is stored: AUTO flash,
 * THREE_TO_FOUR pictures, NINE_TO_SIXTEEN video, camera ids taken from CameraLaunchType, mirror on
 * and the other flags off. Touch-shot and mute reads pick between an older and a newer key, so
 * values saved under either key are still read.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;
import android.net.Uri;

import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.resource.helper.LocaleHelper;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.FlashType;
import com.welsatra.camera.open.shooting.model.TouchShotType;

public class CameraPreferenceImpl implements CameraPreference {
    /**
     * Stored values live under these key strings, so renaming a key makes existing saved settings
     * read back as their defaults.
     */
    public static final String PREFERENCE_FILE_NAME = "cameraSettings";
    public static final String PREF_KEY_FLASH = "flash";
    public static final String PREF_KEY_FLIP_FLAG_FOR_SELF_CAMERA = "selfFlipOn";
    public static final String PREF_KEY_DIRECT_EDIT = "directEdit";
    public static final String PREF_KEY_FOCUS_SOUND_FLAG = "focusSoundOn";
    public static final String PREF_KEY_PICTURE_ASPECT_RATIO = "aspectRatio2";
    public static final String PREF_KEY_VIDEO_ASPECT_RATIO = "videoAspectRatio";
    public static final String PREF_KEY_PICTURE_CAMERA_ID = "pictureCameraId";
    public static final String PREF_KEY_VIDEO_CAMERA_ID = "videoCameraId";
    public static final String PREF_KEY_PICTURE_FACING_FRONT = "pictureFacingFront";
    public static final String PREF_KEY_VIDEO_FACING_FRONT = "videoFacingFront";
    public static final String PREF_KEY_TOUCH_SHOT_TYPE = "touchShotType";

    /**
     * for compatibility
     */
    public static final String PREF_KEY_TOUCH_SHOT_MODE_FLAG = "touchShotModeFlag";
    public static final String PREF_KEY_GRID_MODE_FLAG = "isGridOn";
    public static final String PREF_KEY_LEVEL_ON = "isInclinometerOn";
    public static final String PREF_KEY_MUTE_FLAG = "shutterSoundFlag";
    public static final String PREF_KEY_NEW_MUTE_FLAG = "muteFlag";
    public static final String PREF_KEY_PREVIEW_CAPTURE_FLAG = "previewCaptureFlag";
    public static final String PREF_KEY_SAVED_IMAGE_URI = "savedImageUri";

    public static final String PREF_KEY_ZOOM_ON = "zoomOn_12_1_0";
    public static final String PREF_KEY_EXPOSURE_ON = "exposureOn_12_1_0";

    private final HandyPreference pref;

    CameraPreferenceImpl(Context context) {
        // The file name and the value 4 are passed straight to HandyPreference.
        pref = new HandyPreference(context, PREFERENCE_FILE_NAME, 4);
    }

    @Override
    public void setFlashType(FlashType type) {
        // Flash is stored by its paramName, and getFlashType maps the string back through
        // FlashType.getType.
        pref.putString(PREF_KEY_FLASH, type.paramName);
    }

    @Override
    public FlashType getFlashType() {
        return FlashType.getType(pref.getString(PREF_KEY_FLASH, FlashType.AUTO.paramName));
    }

    @Override
    public AspectRatioType getPictureAspectRatioType() {
        return AspectRatioType.getType(pref.getString(PREF_KEY_PICTURE_ASPECT_RATIO,
                                                      AspectRatioType.THREE_TO_FOUR.toString()));
    }

    @Override
    public void setPictureAspectRatioType(AspectRatioType type) {
        pref.putString(PREF_KEY_PICTURE_ASPECT_RATIO, type.toString());
    }

    @Override
    public AspectRatioType getVideoAspectRatioType() {
        return AspectRatioType.getType(pref.getString(PREF_KEY_VIDEO_ASPECT_RATIO,
                                                      AspectRatioType.NINE_TO_SIXTEEN.toString()));
    }

    @Override
    public void setVideoAspectRatioType(AspectRatioType type) {
        pref.putString(PREF_KEY_VIDEO_ASPECT_RATIO, type.toString());
    }

    @Override
    public Integer getPictureCameraId() {
        return pref.getInt(PREF_KEY_PICTURE_CAMERA_ID, CameraLaunchType.HOME.getDefaultCameraId());
    }

    @Override
    public void setPictureCameraId(Integer cameraId) {
        pref.putInt(PREF_KEY_PICTURE_CAMERA_ID, cameraId);
    }

    @Override
    public Integer getVideoCameraId() {
        return pref.getInt(PREF_KEY_VIDEO_CAMERA_ID, CameraLaunchType.HOME_VIDEO.getDefaultCameraId());
    }

    @Override
    public void setVideoCameraId(Integer cameraId) {
        pref.putInt(PREF_KEY_VIDEO_CAMERA_ID, cameraId);
    }

    @Override
    public boolean isMirrorMode() {
        return pref.getBoolean(PREF_KEY_FLIP_FLAG_FOR_SELF_CAMERA, true);
    }

    @Override
    public void setMirrorMode(boolean on) {
        pref.putBoolean(PREF_KEY_FLIP_FLAG_FOR_SELF_CAMERA, on);
    }

    @Override
    public boolean isDirectEdit() {
        return pref.getBoolean(PREF_KEY_DIRECT_EDIT, false);
    }

    @Override
    public void setDirectEdit(boolean on) {
        pref.putBoolean(PREF_KEY_DIRECT_EDIT, on);
    }


    @Override
    public boolean getFocusSoundOn() {
        return pref.getBoolean(PREF_KEY_FOCUS_SOUND_FLAG, false);
    }

    @Override
    public void setFocusSoundOn(boolean on) {
        pref.putBoolean(PREF_KEY_FOCUS_SOUND_FLAG, on);
    }


    @Override
    public TouchShotType getTouchShotType() {
        // The legacy boolean is used only when the new key is absent and the old key is present;
        // true maps to ON and false to OFF. As soon as setTouchShotType writes the new key, the
        // old flag is no longer consulted.
        if (!pref.contains(PREF_KEY_TOUCH_SHOT_TYPE)
                && pref.contains(PREF_KEY_TOUCH_SHOT_MODE_FLAG)) {
            return (pref.getBoolean(PREF_KEY_TOUCH_SHOT_MODE_FLAG, false))
                    ? TouchShotType.ON : TouchShotType.OFF;
        }
        return TouchShotType.getType(pref.getString(PREF_KEY_TOUCH_SHOT_TYPE, TouchShotType.OFF.toString()));
    }

    @Override
    public void setTouchShotType(TouchShotType type) {
        pref.putString(PREF_KEY_TOUCH_SHOT_TYPE, type.toString());
    }

    @Override
    public boolean isGridOn() {
        return pref.getBoolean(CameraPreferenceImpl.PREF_KEY_GRID_MODE_FLAG, false);
    }

    @Override
    public void setGridOn(boolean gridModeFlag) {
        pref.putBoolean(CameraPreferenceImpl.PREF_KEY_GRID_MODE_FLAG, gridModeFlag);
    }


    @Override
    public boolean isLevelOn() {
        return pref.getBoolean(CameraPreferenceImpl.PREF_KEY_LEVEL_ON, false);
    }

    @Override
    public void setLevelOn(boolean isInclinometerOn) {
        pref.putBoolean(CameraPreferenceImpl.PREF_KEY_LEVEL_ON, isInclinometerOn);
    }

    @Override
    public void setMuteOn(boolean muteOn) {
        pref.putBoolean(getMuteKey(), muteOn);
    }

    /**
     * Chooses which key holds mute according to LocaleHelper.needToShowMuteAlert(). setMuteOn and
     * isMuteOn both go through it, so they agree as long as that check returns the same result.
     */
    private String getMuteKey() {
        return LocaleHelper.needToShowMuteAlert() ?
                CameraPreferenceImpl.PREF_KEY_NEW_MUTE_FLAG : CameraPreferenceImpl.PREF_KEY_MUTE_FLAG;
    }

    @Override
    public boolean isMuteOn() {
        return pref.getBoolean(getMuteKey(), false);
    }

    @Override
    public void setPreviewCaptureOn(boolean previewCaptureOn) {
        pref.putBoolean(PREF_KEY_PREVIEW_CAPTURE_FLAG, previewCaptureOn);
    }

    @Override
    public boolean isPreviewCaptureOn() {
        return pref.getBoolean(PREF_KEY_PREVIEW_CAPTURE_FLAG, false);
    }

    /**
     * Tells whether the preview-capture key has ever been written, which isPreviewCaptureOn cannot
     * show because an absent key also reads as false.
     */
    public boolean isPreviewCaptureConfigured() {
        return pref.contains(PREF_KEY_PREVIEW_CAPTURE_FLAG);
    }

    @Override
    public void setSavedImageUri(Uri uri) {
        // A null uri is stored as EMPTY_URI's string form rather than left unset.
        if (uri == null) {
            uri = CameraPreference.EMPTY_URI;
        }
        pref.putString(PREF_KEY_SAVED_IMAGE_URI, uri.toString());
    }

    @Override
    public Uri getSavedImageUri() {
        // A missing entry gives EMPTY_URI, so callers never receive null from this method.
        String uriString = pref.getString(PREF_KEY_SAVED_IMAGE_URI, null);
        if (uriString == null)
            return CameraPreference.EMPTY_URI;
        else
            return Uri.parse(uriString);
    }

    @Override
    public boolean isZoomOn(){
        return pref.getBoolean(PREF_KEY_ZOOM_ON, false);
    }

    @Override
    public void setZoomOn(boolean on){
        pref.putBoolean(PREF_KEY_ZOOM_ON, on);
    }

    @Override
    public boolean isExposureOn(){
        return pref.getBoolean(PREF_KEY_EXPOSURE_ON, false);
    }

    @Override
    public void setExposureOn(boolean on){
        pref.putBoolean(PREF_KEY_EXPOSURE_ON, on);
    }
}
