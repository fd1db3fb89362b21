/*
 * Wraps an android.hardware.Camera in a facade whose constructor picks a backing device object,
 * after which every public method forwards to that object. On an emulator build (brand "generic")
 * it uses DeviceEmulator. Otherwise it uses DeviceCamera and, unless an earlier instance already
 * set the shared support flag, probes the hardware by pushing a deliberately invalid aperture,
 * reading a rejection as proof of support. A failed probe makes the constructor throw, so a
 * constructed instance always has a device behind it. The constants are the string and int values
 * callers pass to, and compare against, the forwarded setters and getters.
 */
package com.samsung.camerasdk;

import android.hardware.Camera;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ParametersEx {
	/**
	 * SHUTTER_SPEED_AUTO, APERTURE_AUTO and ISO_AUTO all share the value 0, so a 0 read back from
	 * one of these getters is only meaningful alongside the method it came from.
	 */
	public static final int SHUTTER_SPEED_AUTO = 0;

	public static final int APERTURE_AUTO = 0;

	public static final int ISO_AUTO = 0;

	/**
	 * Negative, so it never equals the 0 shared by the AUTO constants above.
	 */
	public static final int EXPOSURE_VALUE_OUT_OF_RANGE = -100;

	/**
	 * Plain Strings like these must be compared with equals, not ==, because strings read back
	 * through the device need not be the same objects as these constants.
	 */
	public static final String ZOOM_STATUS_BUSY = "busy";

	public static final String ZOOM_STATUS_IDLE = "idle";

	/**
	 * FLASH_STATUS_OFF has the same text "off" as FLASH_MODE_OFF, so a status string and a mode
	 * string can be equal while belonging to different settings.
	 */
	public static final String FLASH_STATUS_OFF	= "off";

	public static final String FLASH_STATUS_READY = "ready";

	public static final String FLASH_STATUS_CHARGING = "charging";

	/**
	 * "auto" also appears as WHITE_BALANCE_AUTO, FOCUS_MODE_AUTO and FLASH_MODE_AUTO, so the text
	 * alone does not tell which setting a value came from.
	 */
	public static final String SCENE_MODE_AUTO = "auto";

	/**
	 * Shooting modes mix the full word "program" with the single-letter values below; callers must
	 * use these exact strings for setShootingMode and when comparing getShootingMode.
	 */
	public static final String SHOOTING_MODE_PROGRAM = "program";

	public static final String SHOOTING_MODE_MANUAL = "m";

	public static final String SHOOTING_MODE_APERTURE_PRIORITY = "a";

	public static final String SHOOTING_MODE_SHUTTER_PRIORITY = "s";

	public static final String SCENE_MODE_NIGHT = "night";

	public static final String SCENE_MODE_LANDSCAPE = "landscape";

	public static final String SCENE_MODE_PORTRAIT = "portrait";

	public static final String SCENE_MODE_THEATRE = "theatre";

	public static final String SCENE_MODE_BEACH = "beach";

	public static final String SCENE_MODE_SNOW = "snow";

	public static final String SCENE_MODE_SUNSET = "sunset";

	public static final String SCENE_MODE_STEADYPHOTO = "steadyphoto";

	public static final String SCENE_MODE_FIREWORKS = "fireworks";

	public static final String SCENE_MODE_SPORTS = "sports";

	public static final String SCENE_MODE_PARTY = "party";

	public static final String SCENE_MODE_CANDLELIGHT = "candlelight";

	public static final String SCENE_MODE_NIGHT_PORTRAIT = "night-portrait";

	public static final String SCENE_MODE_BARCODE = "barcode";

	/**
	 * White-balance strings for setWhiteBalance and for matching entries of
	 * getSupportedWhiteBalance.
	 */
	public static final String WHITE_BALANCE_AUTO = "auto";
	public static final String WHITE_BALANCE_INCANDESCENT = "incandescent";
	public static final String WHITE_BALANCE_FLUORESCENT = "fluorescent";
	public static final String WHITE_BALANCE_WARM_FLUORESCENT = "warm-fluorescent";
	public static final String WHITE_BALANCE_DAYLIGHT = "daylight";
	public static final String WHITE_BALANCE_CLOUDY_DAYLIGHT = "cloudy-daylight";
	public static final String WHITE_BALANCE_TWILIGHT = "twilight";
	public static final String WHITE_BALANCE_SHADE = "shade";

	/**
	 * Color-effect strings for setColorEffect and for matching entries of
	 * getSupportedColorEffects.
	 */
	public static final String EFFECT_NONE = "none";
	public static final String EFFECT_MONO = "mono";
	public static final String EFFECT_NEGATIVE = "negative";
	public static final String EFFECT_SOLARIZE = "solarize";
	public static final String EFFECT_SEPIA = "sepia";
	public static final String EFFECT_POSTERIZE = "posterize";
	public static final String EFFECT_WHITEBOARD = "whiteboard";
	public static final String EFFECT_BLACKBOARD = "blackboard";
	public static final String EFFECT_AQUA = "aqua";
	public static final String EFFECT_POINT_RED = "point-red";
	public static final String EFFECT_POINT_YELLOW = "point-yellow";
	public static final String EFFECT_POINT_BLUE = "point-blue";
	public static final String EFFECT_COLD = "cold";
	public static final String EFFECT_WARM = "warm";
	public static final String EFFECT_ANTIQUE = "antique";

	/**
	 * Focus-mode strings for setFocusMode and for matching entries of getSupportedFocusModes.
	 */
	public static final String FOCUS_MODE_AUTO = "auto";
	public static final String FOCUS_MODE_MACRO = "macro";
	public static final String FOCUS_MODE_MULTI = "multi";

	/**
	 * Which of these flash modes are offered can vary with the shooting mode, since
	 * getSupportedFlashModes takes a shooting-mode argument.
	 */
	public static final String FLASH_MODE_OFF = "off";
	public static final String FLASH_MODE_AUTO = "auto";
	public static final String FLASH_MODE_SLOW = "slow";
	public static final String FLASH_MODE_RED_EYE = "red-eye";
	public static final String FLASH_MODE_FILLIN = "fillin";
	public static final String FLASH_MODE_RED_EYE_FIX = "red-eye-fix";

	/**
	 * Metering strings for setMeteringMode and for matching entries of getSupportedMeteringModes.
	 */
	public static final String METERING_CENTER = "center";
	public static final String METERING_MATRIX = "matrix";
	public static final String METERING_SPOT = "spot";

	/**
	 * Each flag is a distinct power of two, so several can be combined in one int; for example, a
	 * value of 0x05 tests nonzero against both FLAG_APERTURE (0x01) and FLAG_EV (0x04), and zero
	 * against the rest.
	 */
	public static final int FLAG_APERTURE = 0x01;

	public static final int FLAG_SHUTTER = 0x02;

	public static final int FLAG_EV = 0x04;

	public static final int FLAG_ISO = 0x08;

	public static final int FLAG_FLASH_STATUS = 0x10;

	public static final int FLAG_ZOOM_STATUS = 0x20;

	public static final int FLAG_ZOOM_LEVEL = 0x40;


	/**
	 * Positions 0 and 1 of a two-element preview fps range array, as passed to getPreviewFpsRange.
	 */
	public static final int PREVIEW_FPS_MIN_INDEX = 0;
	public static final int PREVIEW_FPS_MAX_INDEX = 1;

	/**
	 * Static, so it is shared by every instance: once any constructor sets it true, later
	 * constructors skip the aperture probe entirely, while a false value leaves each new
	 * constructor to probe again.
	 */
	private static boolean mIsSupportedCamera = false;

	private ArrayList<String> mSupportedCameraModels = null;

	/**
	 * Assigned in both constructor branches before the support check, so every method below can
	 * dereference it without a null check once construction returns.
	 */
	private DeviceBase mDevice = null;

	/**
	 * Order matters here: the device must exist before the probe can push parameters through its
	 * mCamera and mParameters. The final check turns an unsupported result into a thrown
	 * RuntimeException, so callers never receive an instance for an unsupported camera.
	 */
	public ParametersEx(Camera camera)
				throws RuntimeException {
		updateSupportedCameraModelList();
		// The emulator branch marks the camera supported without probing.
		if (Build.BRAND.equals("generic")) {
			mDevice = new DeviceEmulator(camera);
			mIsSupportedCamera = true;
		} else {
			mDevice = new DeviceCamera(camera);

			// The probe runs only while no earlier instance has proven support, because the flag
			// is static.
			if (!mIsSupportedCamera) {
				// A supported device rejects this invalid aperture value
				mDevice.set("aperture", "-10000");
				// Pushing the altered parameters is the test itself: a normal return and an
				// exception lead to opposite conclusions below.
				try {
					mDevice.mCamera.setParameters(mDevice.mParameters);
					// The camera accepted the out-of-range aperture, which the probe reads as a
					// device without this extended aperture control.
					mIsSupportedCamera = false;
				} catch (RuntimeException e) {
					// Rejection proves support; the aperture is then reset to the device's last
					// successfully applied value so the invalid -10000 is not left in the
					// parameters.
					mDevice.set("aperture",
							String.valueOf(DeviceBase.mLastSuccessedAperture));
					// If this second push also throws, the exception leaves the constructor and
					// the flag stays false.
					mDevice.mCamera.setParameters(mDevice.mParameters);
					mIsSupportedCamera = true;
				}
			}
		}
		// Covers both a failed probe and a flag still false from earlier attempts.
		if(!mIsSupportedCamera) {
			throw new RuntimeException("Current Model is not supported.");
		}
	}

	/**
	 * Clearing before adding keeps repeated calls from duplicating entries, so the list always
	 * ends up with exactly the two model strings below.
	 */
	private void updateSupportedCameraModelList(){
		if(this.mSupportedCameraModels == null){
			this.mSupportedCameraModels = new ArrayList<String>();
		}else{
			this.mSupportedCameraModels.clear();
		}

		this.mSupportedCameraModels.add("EK-GC100");
		this.mSupportedCameraModels.add("EK-GC110");
	}

	/**
	 * The only forwarded call named for applying settings to the camera; the setters here only
	 * forward and do not call it themselves.
	 */
	public void updateParameters() {
		mDevice.Apply();
	}

	/**
	 * Reports the shared static flag, which is already true for any instance that finished
	 * construction.
	 */
	public boolean isSupportedModel() {
		return mIsSupportedCamera;
	}

	public List<Integer> getSupportedIso() {
		return mDevice.getSupportedIso();
	}

	public int getIso() {
		return mDevice.getIso();
	}

	/**
	 * Forwards to a separate device call from getIso, so the two may return different values.
	 */
	public int getCurrentIso() {
		return mDevice.getCurrentIso();
	}

	public void setIso(int iso) {
		mDevice.setIso(iso);
	}

	public List<String> getSupportedMeteringModes() {
		return mDevice.getSupportedMeteringModes();
	}

	public String getMeteringMode() {
		return mDevice.getMeteringMode();
	}

	public void setMeteringMode(String mode) {
		mDevice.setMeteringMode(mode);
	}

	public List<Integer> getSupportedShutterSpeeds() {
		return mDevice.getSupportedShutterSpeeds();
	}

	public int getShutterSpeed() {
		return mDevice.getShutterSpeed();
	}

	public int getCurrentShutterSpeed() {
		return mDevice.getCurrentShutterSpeed();
	}

	public void setShutterSpeed(int speedInMillisecond) {
		mDevice.setShutterSpeed(speedInMillisecond);
	}

	public List<Integer> getSupportedApertures() {
		return mDevice.getSupportedApertures();
	}

	public List<Integer> getSupportedApertures(int focalLength) {
		return mDevice.getSupportedApertures(focalLength);
	}

	public int getAperture() {
		return mDevice.getAperture();
	}

	public int getCurrentAperture() {
		return mDevice.getCurrentAperture();
	}

	public void setAperture(int f) {
		mDevice.setAperture(f);
	}

	public boolean isValidAperture(int f) {
		return mDevice.isValidAperture(f);
	}

	public void setContrast(int contrast) {
		mDevice.setContrast(contrast);
	}

	public int getContrast() {
		return mDevice.getContrast();
	}

	public int getMinContrast() {
		return mDevice.getMinContrast();
	}

	public int getMaxContrast() {
		return mDevice.getMaxContrast();
	}

	public boolean isContrastSupported() {
		return mDevice.isContrastSupported();
	}

	public boolean isSharpnessSupported() {
		return mDevice.isSharpnessSupported();
	}
	public boolean isSaturationSupported() {
		return mDevice.isSaturationSupported();
	}

	public String getFlashStatus() {
		return mDevice.getFlashStatus();
	}

	public boolean isOisSupported() {
		return mDevice.isOisSupported();
	}

	public boolean getOis() {
		return mDevice.getOis();
	}

	/*
	 * stop optical-zoom moving
	 */
	public void setOpticalZoomStop() {
		// The three optical-zoom calls take no arguments; the direction is fixed by which method
		// is called, and movement is ended with setOpticalZoomStop.
		mDevice.setOpticalZoomStop();
	}

	/*
	 * start to optical-zoom moving to wide direction
	 */
	public void setOpticalZoomContinuousWide() {
		mDevice.setOpticalZoomContinuousWide();
	}

	/*
	 * start to optical-zoom moving to tele direction
	 */
	public void setOpticalZoomContinuousTele() {
		mDevice.setOpticalZoomContinuousTele();
	}

	public void setOis(boolean enableOis) {
		mDevice.setOis(enableOis);
	}

	public void setShootingMode(String mode) {
		mDevice.setShootingMode(mode);
	}

	public List<String> getSupportedShootingModes() {
		return mDevice.getSupportedShootingModes();
	}

	public String getShootingMode() {
		return mDevice.getShootingMode();
	}

	public void setSaturation(int value) {
		mDevice.setSaturation(value);
	}

	public int getSaturation() {
		return mDevice.getSaturation();
	}

	public int getMinSaturation() {
		return mDevice.getMinSaturation();
	}

	public int getMaxSaturation() {
		return mDevice.getMaxSaturation();
	}

	public void setSharpness(int value) {
		mDevice.setSharpness(value);
	}

	public int getSharpness() {
		return mDevice.getSharpness();
	}

	public int getMinSharpness() {
		return mDevice.getMinSharpness();
	}

	public int getMaxSharpness() {
		return mDevice.getMaxSharpness();
	}

	public String getOpticalZoomStatus() {
		return mDevice.getOpticalZoomStatus();
	}

	/**
	 * The result is a bit mask of the FLAG_ constants; test it with a bitwise AND against each
	 * flag.
	 */
	public int getChangedStatusFlags() {
		return mDevice.getChangedStatusFlags();
	}

	/**
	 * Forwarded on its own, so a caller that wants to see only new changes would call it after
	 * reading getChangedStatusFlags.
	 */
	public void resetChangedStatusFlags() {
		mDevice.resetChangedStatusFlags();
	}

	/**
	 * Forwarded to the device with no local state to update, since this class keeps no parameter
	 * values of its own.
	 */
	public void reloadParameters() {
		mDevice.reloadParameters();
	}

	public boolean isFocusAssistLampSupported() {
		return mDevice.isFocusAssistLampSupported();
	}

	public void setFocusAssistLamp(boolean enable) {
		mDevice.setFocusAssistLamp(enable);
	}

	public boolean getFocusAssistLamp() {
		return mDevice.getFocusAssistLamp();
	}

	public void setAutoContrast(boolean enable) {
		mDevice.setAutoContrast(enable);
	}

	public boolean getAutoContrast() {
		return mDevice.getAutoContrast();
	}

	public int getCurrentExposureValue() {
		return mDevice.getCurrentExposureValue();
	}

	public int getFlashCompensationValue() {
		return mDevice.getFlashCompensationValue();
	}

	public float getFlashCompensationStep() {
		return mDevice.getFlashCompensationStep();
	}

	public int getMaxFlashCompensation() {
		return mDevice.getMaxFlashCompensation();
	}

	public int getMinFlashCompensation() {
		return mDevice.getMinFlashCompensation();
	}

	public void setFlashCompensation(int ev100) {
		mDevice.setFlashCompensation(ev100);
	}

	/**
	 * Pairs with unflatten, which hands a string back to the same device object.
	 */
	public String flatten() {
		return mDevice.flatten();
	}

	public String get(String key) {
		return mDevice.get(key);
	}

	public String getColorEffect() {
		return mDevice.getColorEffect();
	}

	public int getExposureCompensation() {
		return mDevice.getExposureCompensation();
	}

	public float getExposureCompensationStep() {
		return mDevice.getExposureCompensationStep();
	}

	public String getFlashMode() {
		return mDevice.getFlashMode();
	}

	public float getFocalLength() {
		return mDevice.getFocalLength();
	}

	public List<Camera.Area> getFocusAreas() {
		return mDevice.getFocusAreas();
	}

	public String getFocusMode() {
		return mDevice.getFocusMode();
	}

	public float getHorizontalViewAngle() {
		return mDevice.getHorizontalViewAngle();
	}

	public int getInt(String key) {
		return mDevice.getInt(key);
	}

	public int getJpegQuality() {
		return mDevice.getJpegQuality();
	}

	public Camera.Size getJpegThumbnailSize() {
		return mDevice.getJpegThumbnailSize();
	}

	public int getMaxExposureCompensation() {
		return mDevice.getMaxExposureCompensation();
	}

	public int getMaxNumFocusAreas() {
		return mDevice.getMaxNumFocusAreas();
	}

	public int getMaxZoom() {
		return mDevice.getMaxZoom();
	}

	public int getMinExposureCompensation() {
		return mDevice.getMinExposureCompensation();
	}

	public int getPictureFormat() {
		return mDevice.getPictureFormat();
	}

	public Camera.Size getPictureSize() {
		return mDevice.getPictureSize();
	}

	public Camera.Size getPreferredPreviewSizeForVideo() {
		return mDevice.getPreferredPreviewSizeForVideo();
	}

	public int getPreviewFormat() {
		return mDevice.getPreviewFormat();
	}

	/**
	 * Returns nothing; the caller supplies the array and reads its results at
	 * PREVIEW_FPS_MIN_INDEX and PREVIEW_FPS_MAX_INDEX.
	 */
	public void getPreviewFpsRange(int[] range) {
		mDevice.getPreviewFpsRange(range);
	}

	public Camera.Size getPreviewSize() {
		return mDevice.getPreviewSize();
	}

	public String getSceneMode() {
		return mDevice.getSceneMode();
	}

	public List<String> getSupportedColorEffects() {
		return mDevice.getSupportedColorEffects();
	}

	public List<String> getSupportedFlashModes() {
		// The list depends on the current shooting mode, fetched from the device at call time, so
		// a later setShootingMode can change what this returns.
		return mDevice.getSupportedFlashModes(mDevice.getShootingMode());
	}

	/**
	 * Lets a caller check flash modes for a shooting mode before switching to it.
	 */
	public List<String> getSupportedFlashModes(String shootingMode) {
		return mDevice.getSupportedFlashModes(shootingMode);
	}

	public List<String> getSupportedFocusModes() {
		return mDevice.getSupportedFocusModes();
	}

	public List<Camera.Size> getSupportedJpegThumbnailSizes() {
		return mDevice.getSupportedJpegThumbnailSizes();
	}

	public List<Integer> getSupportedPictureFormats() {
		return mDevice.getSupportedPictureFormats();
	}

	public List<Camera.Size> getSupportedPictureSizes() {
		return mDevice.getSupportedPictureSizes();
	}

	public List<Integer> getSupportedPreviewFormats() {
		return mDevice.getSupportedPreviewFormats();
	}

	public List<int[]> getSupportedPreviewFpsRange() {
		return mDevice.getSupportedPreviewFpsRange();
	}

	public List<Camera.Size> getSupportedPreviewSizes() {
		return mDevice.getSupportedPreviewSizes();
	}

	public List<String> getSupportedSceneModes() {
		return mDevice.getSupportedSceneModes();
	}

	public List<Camera.Size> getSupportedVideoSizes() {
		return mDevice.getSupportedVideoSizes();
	}

	public List<String> getSupportedWhiteBalance() {
		return mDevice.getSupportedWhiteBalance();
	}

	public float getVerticalViewAngle() {
		return mDevice.getVerticalViewAngle();
	}

	public String getWhiteBalance() {
		return mDevice.getWhiteBalance();
	}

	public int getZoom() {
		return mDevice.getZoom();
	}

	public List<Integer> getZoomRatios() {
		return mDevice.getZoomRatios();
	}

	public boolean isSmoothZoomSupported() {
		return mDevice.isSmoothZoomSupported();
	}

	public boolean isVideoSnapshotSupported() {
		return mDevice.isVideoSnapshotSupported();
	}

	public boolean isZoomSupported() {
		return mDevice.isZoomSupported();
	}

	public void remove(String key) {
		mDevice.remove(key);
	}

	public void removeGpsData() {
		mDevice.removeGpsData();
	}

	/**
	 * String and int overloads forward to the matching device overloads under the same key.
	 */
	public void set(String key, String value) {
		mDevice.set(key, value);
	}

	public void set(String key, int value) {
		mDevice.set(key, value);
	}

	public void setColorEffect(String value) {
		mDevice.setColorEffect(value);
	}

	public void setExposureCompensation(int value) {
		mDevice.setExposureCompensation(value);
	}

	public void setFlashMode(String value) {
		mDevice.setFlashMode(value);
	}

	public void setFocusAreas(List<Camera.Area> focusAreas) {
		mDevice.setFocusAreas(focusAreas);
	}

	public void setFocusMode(String value) {
		mDevice.setFocusMode(value);

	}

	public void setGpsAltitude(double altitude) {
		mDevice.setGpsAltitude(altitude);
	}

	public void setGpsLatitude(double latitude) {
		mDevice.setGpsLatitude(latitude);

	}

	public void setGpsLongitude(double longitude) {
		mDevice.setGpsLongitude(longitude);

	}

	public void setGpsProcessingMethod(String processing_method) {
		mDevice.setGpsProcessingMethod(processing_method);
	}

	public void setGpsTimestamp(long timestamp) {
		mDevice.setGpsTimestamp(timestamp);

	}

	public void setJpegQuality(int quality) {
		mDevice.setJpegQuality(quality);
	}

	public void setPictureFormat(int value) {
		mDevice.setPictureFormat(value);

	}

	public void setPictureSize(int width, int height) {
		mDevice.setPictureSize(width, height);

	}

	public void setPreviewFormat(int value) {
		mDevice.setPreviewFormat(value);
	}

	public void setPreviewFpsRange(int min, int max) {
		mDevice.setPreviewFpsRange(min, max);

	}

	public void setPreviewSize(int width, int height) {
		mDevice.setPreviewSize(width, height);
	}

	public void setRecordingHint(boolean hint) {
		mDevice.setRecordingHint(hint);

	}

	/**
	 * The declared IllegalArgumentException comes from the device call; this method adds no check
	 * of its own.
	 */
	public void setRotation(int rotation) throws IllegalArgumentException {
		mDevice.setRotation(rotation);
	}

	public void setSceneMode(String sceneMode) {
		mDevice.setSceneMode(sceneMode);
	}

	public void setWhiteBalance(String value) {
		mDevice.setWhiteBalance(value);
	}

	/**
	 * Forwarded unchanged; getMaxZoom and isZoomSupported are the forwarded calls for checking a
	 * value first.
	 */
	public void setZoom(int value) {
		mDevice.setZoom(value);
	}

	/**
	 * Replaces the device's parameters from a string such as one produced by flatten.
	 */
	public void unflatten(String flattened) {
		mDevice.unflatten(flattened);
	}
}
