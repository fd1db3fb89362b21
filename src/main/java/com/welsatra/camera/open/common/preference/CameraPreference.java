/*
 * Declares the persisted camera settings as setter and getter pairs. They cover flash, separate
 * camera ids and aspect ratios for picture and video, the touch-shot mode, on/off toggles, direct
 * edit, and the Uri of the last saved image.
 */
package com.welsatra.camera.open.common.preference;

import android.net.Uri;

import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.FlashType;
import com.welsatra.camera.open.shooting.model.TouchShotType;

public interface CameraPreference {
	static final Uri EMPTY_URI = Uri.parse("");

	/* setter */
	void setFlashType(final FlashType flash);

	/**
	 * Picture and video each keep their own camera id and aspect ratio, so setting one mode's
	 * value leaves the other's untouched.
	 */
	void setPictureCameraId(final Integer cameraId);

	void setVideoCameraId(final Integer cameraId);

	void setPictureAspectRatioType(final AspectRatioType aspect);

	void setVideoAspectRatioType(final AspectRatioType aspect);

	void setTouchShotType(final TouchShotType type);

	void setGridOn(final boolean on);

	void setZoomOn(final boolean on);

	void setExposureOn(final boolean on);

	void setFocusSoundOn(final boolean on);

	void setSavedImageUri(final Uri uri);

	void setDirectEdit(final boolean directEdit);

	void setMirrorMode(final boolean on);

	void setLevelOn(final boolean on);

	void setMuteOn(boolean on);
	
	void setPreviewCaptureOn(final boolean on);

	/* getter */
	FlashType getFlashType();

	Integer getPictureCameraId();

	Integer getVideoCameraId();

	AspectRatioType getPictureAspectRatioType();

	AspectRatioType getVideoAspectRatioType();

	TouchShotType getTouchShotType();

	boolean isGridOn();

	boolean isZoomOn();

	boolean isExposureOn();

	/**
	 * Unlike the other toggles, this getter uses a get prefix; it pairs with setFocusSoundOn.
	 */
	boolean getFocusSoundOn();

	Uri getSavedImageUri();

	boolean isDirectEdit();

	boolean isMirrorMode();

	boolean isLevelOn();
	
	boolean isMuteOn();
	
	boolean isPreviewCaptureOn();
}
