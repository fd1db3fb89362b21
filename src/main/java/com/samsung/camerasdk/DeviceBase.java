/*
 * Abstract base for a camera parameter wrapper: it declares the getter and setter contract that
 * subclasses implement over a Camera, and supplies shared helpers that turn a zoom step into a
 * focal length or a field-of-view angle. The view angle helpers call the abstract getZoomRatios()
 * and getJpegThumbnailSize(), so their results depend on the subclass. Most cached values live in
 * static fields, so every instance in the process reads and writes the same copies.
 */
package com.samsung.camerasdk;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

abstract class DeviceBase
{
	/**
	 * These are parameter key names for subclasses. KEY_FLASHMODE_STEP and KEY_FLASH_STEP hold the
	 * same string, so both address one parameter.
	 */
	protected static final String KEY_ACB = "acb";
	protected static final String KEY_AFLAMP = "af-lamp";
	protected static final String KEY_APERTURE = "aperture";
	protected static final String KEY_AUTO_VALUE = "auto-value";
	protected static final String KEY_CONTRAST = "contrast";
	protected static final String KEY_EXPOSUREMETER = "metering";
	protected static final String KEY_FLASHMODE_STEP = "flash-step";
	protected static final String KEY_FLASH_CHARGING = "flash-charging";
	protected static final String KEY_FLASH_MODE = "flash-mode";
	protected static final String KEY_FLASH_STANDBY = "flash-standby";
	protected static final String KEY_FLASH_STEP = "flash-step";
	protected static final String KEY_FOCUSAREA = "focus-area-mode";
	protected static final String KEY_ISO = "iso";
	protected static final String KEY_OIS = "image-stabilizer";
	protected static final String KEY_SATURATION = "saturation";
	protected static final String KEY_SHARPNESS = "sharpness";
	protected static final String KEY_SHOOTING_MODE = "mode";
	protected static final String KEY_SHUTTERSPEED = "shutter-speed";
	protected static final String KEY_ZOOMACTION = "zoom-action";
	protected static final String TAG = "Samsung Camera SDK";
	/**
	 * The body does not store camera, so mCamera and mParameters stay null unless a subclass
	 * assigns them.
	 */
	public DeviceBase(Camera camera)
	{
	}
	public abstract void Apply();
	protected abstract void Initialize();
	public abstract String flatten();
	public abstract void unflatten(String flattened);
	public abstract void reloadParameters();
	public abstract float getFocalLength();
	public abstract float getVerticalViewAngle();
	/**
	 * Maps a zoom step to an entry of mFocalLenth divided by 1000. Steps below 0 or above 15 fall
	 * back to step 0, so every input stays inside the 16-entry table. For example, step 3 gives
	 * 7500 / 1000 = 7.5, and step 20 gives 4100 / 1000 = 4.1.
	 */
	protected float getFocalLengthAsZoom(int zoom)
	{
		if((zoom < 0) || (zoom > 15))
		{
			zoom = 0;
		}
		return mFocalLenth[zoom] / 1000.0f;
	}
	/**
	 * Indexed by zoom step 0 to 15, with values rising with the step. Unlike most state here, it
	 * is an instance field.
	 */
	int[] mFocalLenth =
	{
		4100,
		5000,
		6200,
		7500,
		9200,
		11400,
		13900,
		16500,
		20300,
		25200,
		30800,
		38600,
		46700,
		57000,
		73300,
		86100
	};
	public abstract float getHorizontalViewAngle();
	/**
	 * Scales a base horizontal angle by a zoom ratio. The base angle fixes a view tangent, the
	 * ratio divides the lens tangent, and atan turns their quotient back into a full angle in
	 * degrees. The argument is used as an index into getZoomRatios(), not as a ratio, so it must
	 * lie within that list. With a ratio entry of 200, the lens tangent is 0.5, the view tangent
	 * is about 0.640, and the result is about 42.6 degrees.
	 */
	protected float calcHorizontalViewAngle(int currentZoomRatio)
	{
		// 76 degree horizontal view angle at 1x zoom
		double mViewTangent = 0.5f / Math.tan(Math.PI * 76.0 / 180.0 / 2.0);
		// Without a ratio list, the base 76 degrees is returned unchanged.
		if(getZoomRatios()!=null)
		{
			// Entries are divided by 100, so an entry of 100 leaves the lens tangent at 1 and an
			// entry of 200 halves it.
			double mLensTangent = 1.0 / (getZoomRatios().get(currentZoomRatio) / 100.0);
			// Multiplying by 10, casting to int and later dividing by 10 keeps one decimal place,
			// dropped toward zero rather than rounded: 42.67 becomes 42.6.
			double mFov = (int) ((float) (Math.atan(mLensTangent / (2.0 * mViewTangent)) * 2.0 * 180.0 / Math.PI) * 10.0f);
			return (float) (mFov / 10.0);
		}
		return 76.0f;
	}
	/**
	 * Uses the same zoom scaling as calcHorizontalViewAngle, but the base angle depends on the
	 * JPEG thumbnail size: 50.4 degrees for 160x90, 55.1 for 192x128, and 58.2 otherwise.
	 * getJpegThumbnailSize() must not return null, because its width and height are read before
	 * any check.
	 */
	protected float calcVerticalViewAngle(int currentZoomRatio)
	{
		double mViewAngle = Math.PI * 58.2 / 180.0;
		Camera.Size mJpegThumbnailSize = getJpegThumbnailSize();
		if((mJpegThumbnailSize.width == 160) && (mJpegThumbnailSize.height == 90))
		{
			mViewAngle = Math.PI * 50.4 / 180.0;
		}
		else if((mJpegThumbnailSize.width == 192) && (mJpegThumbnailSize.height == 128))
		{
			mViewAngle = Math.PI * 55.1 / 180.0;
		}
		// Half the chosen base angle sets the view tangent that the zoomed lens tangent is
		// compared against.
		double mViewTangent = 0.5f / Math.tan(mViewAngle / 2.0f);
		double mLensTangent;
		double mFov;
		// The same rule applies here: currentZoomRatio is an index and must lie within the ratio
		// list.
		if(getZoomRatios()!=null){
			mLensTangent = 1.0 / (getZoomRatios().get(currentZoomRatio) / 100.0);
			mFov = (int) ((float) (Math.atan(mLensTangent / (2.0 * mViewTangent)) * 2.0 * 180.0 / Math.PI) * 10.0f);
		}
		else{
			// Without a ratio list, the base angle itself is returned, converted back to degrees
			// and truncated to one decimal place.
			mFov = (int) (mViewAngle * 180.0f / Math.PI * 10.0);
		}
		return (float) (mFov / 10.0);
	}
	public abstract int getSharpness();
	public abstract int getMinSharpness();
	public abstract int getMaxSharpness();
	public abstract List<Integer> getSupportedApertures(int pos);
	public abstract List<Integer> getSupportedApertures();
	public abstract int getInt(String key);
	public abstract int getContrast();
	public abstract int getMinContrast();
	public abstract int getMaxContrast();
	public abstract boolean isSharpnessSupported();
	public abstract boolean isContrastSupported();
	public abstract int getSaturation();
	public abstract int getMinSaturation();
	public abstract int getMaxSaturation();
	public abstract void setSaturation(int value);
	public abstract String get(String key);
	public abstract boolean isSaturationSupported();
	public abstract void setSharpness(int value);
	public abstract void setContrast(int value);
	public abstract boolean getAutoWhiteBalanceLock();
	public abstract boolean getAutoExposureLock();
	public abstract boolean getAutoContrast();
	public abstract void setAutoContrast(boolean mode);
	public abstract void setAutoWhiteBalanceLock(boolean enabled);
	public abstract void setAutoExposureLock(boolean enabled);
	public abstract boolean isAutoWhiteBalanceLockSupported();
	public abstract boolean isAutoExposureLockSupported();
	public abstract void set(String key, String value);
	public abstract void set(String key, int value);
	public abstract int getAperture();
	public abstract int getChangedStatusFlags();
	public abstract String getColorEffect();
	public abstract int getCurrentAperture();
	public abstract int getCurrentExposureValue();
	public abstract int getCurrentIso();
	public abstract int getCurrentShutterSpeed();
	public abstract int getExposureCompensation();
	public abstract float getExposureCompensationStep();
	public abstract float getFlashCompensationStep();
	public abstract int getFlashCompensationValue();
	public abstract String getFlashMode();
	public abstract String getFlashStatus();
	public abstract List<Camera.Area> getFocusAreas();
	public abstract boolean getFocusAssistLamp();
	public abstract void getFocusDistances(float[] output);
	public abstract String getFocusMode();
	public abstract int getIso();
	public abstract int getJpegQuality();
	public abstract Camera.Size getJpegThumbnailSize();
	public abstract int getMaxExposureCompensation();
	public abstract int getMaxFlashCompensation();
	public abstract int getMaxNumDetectedFaces();
	public abstract int getMaxNumFocusAreas();
	public abstract int getMaxZoom();
	public abstract String getMeteringMode();
	public abstract int getMinExposureCompensation();
	public abstract int getMinFlashCompensation();
	public abstract boolean getOis();
	public abstract String getOpticalZoomStatus();
	public abstract int getPictureFormat();
	public abstract Camera.Size getPictureSize();
	public abstract Camera.Size getPreferredPreviewSizeForVideo();
	public abstract int getPreviewFormat();
	public abstract void getPreviewFpsRange(int[] range);
	public abstract Camera.Size getPreviewSize();
	public abstract String getSceneMode();
	public abstract String getShootingMode();
	public abstract int getShutterSpeed();
	public abstract List<String> getSupportedColorEffects();
	public abstract List<String> getSupportedFlashModes(String shootingMode);
	public abstract List<String> getSupportedFocusModes();
	public abstract List<Integer> getSupportedIso();
	public abstract List<Camera.Size> getSupportedJpegThumbnailSizes();
	public abstract List<String> getSupportedMeteringModes();
	public abstract List<Integer> getSupportedPictureFormats();
	public abstract List<Camera.Size> getSupportedPictureSizes();
	public abstract List<Integer> getSupportedPreviewFormats();
	public abstract List<int[]> getSupportedPreviewFpsRange();
	public abstract List<Camera.Size> getSupportedPreviewSizes();
	public abstract List<String> getSupportedSceneModes();
	public abstract List<String> getSupportedShootingModes();
	public abstract List<Integer> getSupportedShutterSpeeds();
	public abstract List<Camera.Size> getSupportedVideoSizes();
	public abstract List<String> getSupportedWhiteBalance();
	public abstract boolean getVideoStabilization();
	public abstract String getWhiteBalance();
	public abstract int getZoom();
	/**
	 * Both view angle helpers accept null here and fall back to their base angle.
	 */
	public abstract List<Integer> getZoomRatios();
	public abstract boolean isFocusAssistLampSupported();
	public abstract boolean isOisSupported();
	public abstract boolean isSmoothZoomSupported();
	public abstract boolean isValidAperture(int value);
	public abstract boolean isVideoSnapshotSupported();
	public abstract boolean isVideoStabilizationSupported();
	public abstract boolean isZoomSupported();
	public abstract void remove(String key);
	public abstract void removeGpsData();
	public abstract void resetChangedStatusFlags();
	public abstract void setAperture(int value);
	public abstract void setColorEffect(String value);
	public abstract void setExposureCompensation(int value);
	public abstract void setFlashCompensation(int value);
	public abstract void setFlashMode(String value);
	public abstract void setFocusAreas(List<Camera.Area> focusAreas);
	public abstract void setFocusAssistLamp(boolean enabled);
	public abstract void setFocusMode(String value);
	public abstract void setGpsAltitude(double altitude);
	public abstract void setGpsLatitude(double latitude);
	public abstract void setGpsLongitude(double longitude);
	public abstract void setGpsProcessingMethod(String processingMethod);
	public abstract void setGpsTimestamp(long timestamp);
	public abstract void setIso(int value);
	public abstract void setJpegQuality(int quality);
	public abstract void setJpegThumbnailSize(int width, int height);
	public abstract void setMeteringMode(String value);
	public abstract void setOis(boolean enabled);
	public abstract void setOpticalZoomContinuousTele();
	public abstract void setOpticalZoomContinuousWide();
	public abstract void setOpticalZoomStop();
	public abstract void setPictureFormat(int pixelFormat);
	public abstract void setPictureSize(int width, int height);
	public abstract void setPreviewFormat(int pixelFormat);
	public abstract void setPreviewFpsRange(int min, int max);
	public abstract void setPreviewSize(int width, int height);
	public abstract void setRecordingHint(boolean hint);
	public abstract void setRotation(int rotation);
	public abstract void setSceneMode(String value);
	public abstract void setShootingMode(String value);
	public abstract void setShutterSpeed(int value);
	public abstract void setVideoStabilization(boolean toggle);
	public abstract void setWhiteBalance(String value);
	public abstract void setZoom(int value);
	/**
	 * These static fields are shared by every DeviceBase instance and subclass, whatever its
	 * Camera, so two instances alive at once see and overwrite the same values.
	 */
	protected static int mLastSuccessedSharpness;
	protected static int mSharpness;
	protected static int mMinSharpness;
	protected static int mMaxSharpness;
	protected static int mLastSuccessedContrast;
	protected static int mContrast;
	protected static int mMinContrast;
	protected static int mMaxContrast;
	protected static int mLastSuccessedSaturation;
	protected static int mSaturation;
	protected static int mMinSaturation;
	protected static int mMaxSaturation;
	protected static boolean mLastSuccessedAutoContrast;
	protected static boolean mIsOisSupported;
	protected static boolean mIsFocusAssistLampSupported;
	protected static int mLastSuccessedAperture;
	protected static int mAperture;
	/**
	 * Together with mFocalLenth, these two are the only per-instance fields; all other state in
	 * this class is static.
	 */
	protected Camera.Parameters mParameters = null;
	protected Camera mCamera = null;
	protected static boolean mAcb;
	/**
	 * mAfLamp and mOis start true, while the other booleans here default to false.
	 */
	protected static boolean mAfLamp = true;
	protected static boolean mOis = true;
	protected static float mFlashCompensationStep;
	protected static int mMaxFlashCompensationEv;
	protected static int mMinFlashCompensationEv;
	protected static int mFlashEv;
	protected static int mLastSuccessedFlashCompensationValue;
	protected static boolean mIsInitialized;
	protected static int mCurrentFlashPopup;
	/**
	 * Starts at 1 rather than the default 0.
	 */
	protected static int mCurrentFlashCharge = 1;
	protected static int mCurrentFlashEv;
	protected static int mMaxOpticalZoom;
	protected static int mShutter;
	protected static ArrayList<Integer> mListShutter;
	/**
	 * These string defaults, such as "program", "auto", "off", "none" and "matrix", give the
	 * cached values a starting state before anything assigns them.
	 */
	protected static String mShootingMode = "program";
	protected static ArrayList<String> mListShootingMode;
	protected static String mLastSuccessedShootingMode = "program";
	protected static String mLastSuccessedWb = "auto";
	protected static String mLastSuccessedColorEffect = "none";
	protected static String mLastSuccessedFocusMode = "auto";
	protected static String mLastSuccessedFlashMode = "off";
	protected static String mLastSuccessedMeteringMode = "matrix";
	protected static String mLastSuccessedSceneMode = "auto";
	protected static boolean mLastSuccessedFocusAssistLamp = true;
	protected static int mLastSuccessedEV;
	protected static int mLastSuccessedPictureFormat;
	/**
	 * Starts at 100 rather than 0.
	 */
	protected static int mLastSuccessedJpegQuality = 100;
	protected static int mLastSuccessedPreviewFormat;
	protected static List<Camera.Area> mLastSuccessedFocusArea;
	protected static Camera.Size mLastSuccessedPictureSize;
	/**
	 * Allocated with two slots once, at class load, and shared by all instances.
	 */
	protected static int[] mLastSuccessedFpsRange = new int[2];
	protected static boolean mLastSuccessedOis;
	protected static int mLastSuccessedZoom;
	protected static int mLastSuccessedShutter;
	protected static int mLastSuccessedIso;
	protected static int mChangeStatusFlags;
	protected static int mCurrentShutter;
	protected static int mCurrentAperture;
	protected static int mCurrentIso;
	protected static int mCurrentEv;
	protected static int mIso;
	/**
	 * Starts at 100, while mIso starts at 0.
	 */
	protected static int mIsoManual = 100;
	protected static String mMetering = "matrix";
	/**
	 * Every list field from here on starts null, so code that reads them must handle null until
	 * they are assigned.
	 */
	protected static ArrayList<Integer> mListZoomRatio;
	protected static ArrayList<Integer> mListOpticalZoomRatio;
	protected static ArrayList<String> mListFocus;
	protected static ArrayList<String> mListWB;
	protected static ArrayList<Integer> mListIso;
	protected static ArrayList<Integer> mListIsoManual;
	protected static ArrayList<String> mListFlashM;
	protected static ArrayList<String> mListFlashP;
	protected static ArrayList<String> mListFlashA;
	protected static ArrayList<String> mListFlashS;
	protected static ArrayList<String> mListSceneMode;
	protected static ArrayList<String> mListEffect;
	protected static ArrayList<String> mListMetering;
	protected static ArrayList<String> mListOis;
	protected static ArrayList<String> mListScene;
	/**
	 * A nested list holding one inner list of Integer per outer entry.
	 */
	protected static ArrayList<ArrayList<Integer>> mListAperture;
}
