/*
 * Simulates an advanced camera's manual controls on top of a plain android.hardware.Camera.
 * Setters stage values in static fields. Apply() validates them all through checkException(),
 * pushes the underlying Camera.Parameters, and only then copies the staged values into the
 * last-successful fields that most getters report. Zoom moves toward a target one step every 120
 * ms on a Handler, while automatic readings (aperture, shutter, ISO, EV, flash state) are randomly
 * simulated at most every 500 ms and announced through change-flag bits. Most of the state
 * declared here is static, so it is shared by every instance and outlives any one of them.
 */
package com.samsung.camerasdk;

import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Extends DeviceBase, from which it inherits mCamera, mParameters, the mList* capability tables
 * and the mLastSuccessed* committed values used throughout.
 */
class DeviceEmulator extends DeviceBase {
	/**
	 * Initialize() ends with Apply(), so construction throws RuntimeException when the restored
	 * settings fail validation or the camera rejects them.
	 */
	public DeviceEmulator(Camera mCamera) {
		super(mCamera);

		// Fills in the camera and its parameters when the superclass left them null; a null camera
		// here with null parameters cannot be read.
		if (this.mCamera == null)
			this.mCamera = mCamera;
		if (mParameters == null)
			mParameters = this.mCamera.getParameters();

		Initialize();
	}

	/**
	 * Armed by setAperture and consumed by isValidSetValue_Aperture, so a staged aperture is
	 * checked, and its change bit raised, once per staging; unlike most state here it belongs to
	 * the instance.
	 */
	boolean mIsApertureSet = false;

	/**
	 * Runs every validator in a fixed order and stops at the first failure. Several validators
	 * also OR bits into mChangeStatusFlags, so a failure part-way leaves the earlier bits set. The
	 * aperture check runs first, so its one-shot flag is always consumed.
	 */
	private boolean checkException() {
		if (!isValidSetValue_Aperture())
			return false;

		if (!isValidSetValue_ColorEffect())
			return false;

		if (!isValidSetValue_Contrast())
			return false;

		if (!isValidSetValue_ExposureCompensation()) {
			return false;
		}

		if (!isValidSetValue_FlashMode())
			return false;

		if (!isValidSetValue_FocusMode())
			return false;

		if (!isValidSetValue_Iso())
			return false;

		if (!isValidSetValue_JpegQuality())
			return false;

		if (!isValidSetValue_MeteringMode())
			return false;

		if (!isValidSetValue_ShootingMode())
			return false;

		if (!isValidSetValue_PictureSize())
			return false;

		if (!isValidSetValue_PreviewFpsRange())
			return false;

		if (!isValidSetValue_Saturation())
			return false;

		if (!isValidSetValue_Sharpness())
			return false;

		if (!isValidSetValue_Shutter())
			return false;

		if (!isValidSetValue_WB())
			return false;

		if (!isValidSetValue_Zoom())
			return false;

		// setSceneMode always records the request in mCurrentScene but copies it to mScene only
		// when supported, so a mismatch means an unsupported scene was staged.
		if (!mCurrentScene.equals(mScene))
			return false;

		if (!isValidSetValue_FlashCompensation())
			return false;

		{
			// The single staged focus area must lie within -1000..1000 with left <= right and top
			// <= bottom; e.g. (-10,-10,10,10) passes, (50,0,40,10) fails because left > right.
			int l = mSetArea.rect.left;
			int t = mSetArea.rect.top;
			int r = mSetArea.rect.right;
			int b = mSetArea.rect.bottom;

			if (l < -1000 || t < -1000 || r > 1000 || b > 1000 || l > r
					|| t > b)
				return false;
		}

		return true;
	}

	/**
	 * Returns true without checking when nothing was staged since the last check. Program and s
	 * modes require the staged aperture to be 0 (auto); other modes need a value from the current
	 * zoom step's aperture row.
	 */
	private boolean isValidSetValue_Aperture() {
		if (!mIsApertureSet)
			return true;

		mIsApertureSet = false;

		if (mCurrentShootingMode.equals("program")
				|| mCurrentShootingMode.equals("s")) {
			if (mCurrentSetAperture == 0)
				return true;
			else
				return false;
		}

		if (isValidAperture(mCurrentSetAperture)) {
			if (mCurrentSetAperture != mCurrentAperture)
				mChangeStatusFlags |= 1; // aperture changed

			return true;
		}

		return false;
	}

	/**
	 * Program and a modes need 0; other modes need an entry of mListShutter, which holds no 0, so
	 * s and m need an explicit speed. This runs on every Apply, raising bit 2 whenever the staged
	 * speed differs from mCurrentShutter.
	 */
	private boolean isValidSetValue_Shutter() {
		if (mCurrentShootingMode.equals("program")
				|| mCurrentShootingMode.equals("a")) {
			if (mCurrentSetShutter == 0)
				return true;
			else
				return false;
		}

		for (int i = 0; i < getSupportedShutterSpeeds().size(); i++) {
			if (getSupportedShutterSpeeds().get(i) == mCurrentSetShutter) {
				if (mCurrentShutter != mCurrentSetShutter)
					mChangeStatusFlags |= 2; // shutter changed

				return true;
			}
		}

		return false;
	}

	private boolean isValidSetValue_ColorEffect() {
		return isValidString(getSupportedColorEffects(), getColorEffect());
	}

	/**
	 * Hard-coded to -2..2, matching mMinContrast and mMaxContrast set in Initialize; saturation
	 * and sharpness below use the same bounds.
	 */
	private boolean isValidSetValue_Contrast() {
		return mCurrentContrast >= -2
				&& mCurrentContrast <= 2;
	}

	private boolean isValidSetValue_ExposureCompensation() {
		return getExposureCompensation() >= getMinExposureCompensation()
				&& getExposureCompensation() <= getMaxExposureCompensation();
	}

	private boolean isValidSetValue_FlashCompensation() {
		return mCurrentFlashEv >= getMinFlashCompensation()
				&& mCurrentFlashEv <= getMaxFlashCompensation();
	}

	/**
	 * Checked against the flash list of the committed mode mShootingMode; an unknown mode yields
	 * an empty list and so always fails.
	 */
	private boolean isValidSetValue_FlashMode() {
		return isValidString(getSupportedFlashModes(getShootingMode()),
				mFlashMode);
	}

	private boolean isValidSetValue_FocusMode() {
		return isValidString(getSupportedFocusModes(), mCurrentFocusMode);
	}

	/**
	 * 0 means auto and is refused only when the staged mode is m. Non-zero values must be in the
	 * committed mode's list (the manual list in m), and bit 8 is raised when the stored "iso"
	 * parameter differs.
	 */
	private boolean isValidSetValue_Iso() {
		if (mCurrentSetIso == 0)
			return (!(mCurrentShootingMode.equals("m")));

		for (int i = 0; i < getSupportedIso().size(); i++) {
			if (getSupportedIso().get(i) == mCurrentSetIso) {
				if (getIso() != mCurrentSetIso)
					mChangeStatusFlags |= 8; // iso changed

				return true;
			}
		}

		return false;
	}

	/**
	 * Equivalent to 0 <= quality <= 100; e.g. 85 is found at i=85, while 101 exhausts the loop and
	 * fails.
	 */
	private boolean isValidSetValue_JpegQuality() {
		for (int i = 0; i <= 100; i++) {
			if (i == getJpegQuality())
				return true;
		}
		return false;
	}

	private boolean isValidSetValue_MeteringMode() {
		return isValidString(getSupportedMeteringModes(), mMetering);
	}

	private boolean isValidSetValue_ShootingMode() {
		return isValidString(getSupportedShootingModes(), mCurrentShootingMode);
	}

	/**
	 * Size.equals compares width and height; a null supported list from the platform counts as
	 * invalid.
	 */
	private boolean isValidSetValue_PictureSize() {
		List<Size> szlst = getSupportedPictureSizes();
		if (szlst == null)
			return false;

		for (int i = 0; i < szlst.size(); i++) {
			if (szlst.get(i).equals(getPictureSize()))
				return true;
		}

		return false;
	}

	/**
	 * Reads back the range staged in mParameters and checks only that min is non-negative and max
	 * >= min, not membership in the supported ranges.
	 */
	private boolean isValidSetValue_PreviewFpsRange() {
		int range[] = new int[2];
		getPreviewFpsRange(range);

		if (range[0] < 0 || range[1] < range[0])
			return false;

		return true;
	}

	private boolean isValidSetValue_Saturation() {
		return mCurrentSaturation >= -2
				&& mCurrentSaturation <= 2;
	}

	private boolean isValidSetValue_Sharpness() {
		return mCurrentSharpness >= -2
				&& mCurrentSharpness <= 2;
	}

	private boolean isValidSetValue_WB() {
		return isValidString(getSupportedWhiteBalance(), mCurrentWb);
	}

	/**
	 * Zoom steps run 0..15 (getMaxZoom), one per zoom ratio and per aperture row.
	 */
	private boolean isValidSetValue_Zoom() {
		return mTargetZoom >= 0 && mTargetZoom <= getMaxZoom();
	}

	// Absolute value
	protected static int mCurrentSetIso = 0;
	/**
	 * Staged by the setters and copied into the mLastSuccessed* fields by a successful Apply;
	 * being static, they are shared by every instance.
	 */
	protected static int mCurrentSetShutter = 0;
	protected static int mCurrentSetAperture = 0;
	protected static int mCurrentSetEv = 0;

	// Range value
	protected static int mCurrentContrast = 0;
	protected static int mCurrentSaturation = 0;
	protected static int mCurrentSharpness = 0;

	// Index value
	protected static String mCurrentShootingMode = "";
	/**
	 * mCurrentShootingMode starts empty, so the first setShootingMode call never takes the
	 * same-mode shortcut.
	 */
	protected static String mCurrentFocusMode = "auto";
	protected static String mCurrentScene = "auto";
	protected static String mCurrentEffect = "none";
	protected static String mCurrentWb = "auto";

	/**
	 * Always stages the value for validation. It writes the "iso" parameter and the per-mode
	 * memory (mIsoManual in m, mIso otherwise) only when the value is in the current mode's list;
	 * e.g. 0 in m mode is staged but not written, so the next Apply fails.
	 */
	@Override
	public void setIso(int iso) {
		mCurrentSetIso = iso;
		boolean isValidIso = false;

		for (int i = 0; i < getSupportedIso().size(); i++) {
			if (getSupportedIso().get(i) == iso) {
				isValidIso = true;
				break;
			}
		}

		if (!isValidIso) {
			return;
		}

		// Auto is stored as the text "auto", which getIso maps back to 0.
		if (iso == 0) {
			set("iso", "auto");
		} else {
			set("iso", Integer.toString(iso));
		}

		if (getShootingMode().equals("m")) {
			mIsoManual = iso;
		} else {
			mIso = iso;
		}
	}

	/**
	 * mSetArea is the staged focus area and mLastSuccessedArea the committed one; both start as a
	 * 20x20 box around (0,0) with weight 1.
	 */
	protected static Area mLastSuccessedArea = new Area(new Rect(-10, -10, 10,
			10), 1);
	protected static Area mSetArea = new Area(new Rect(-10, -10, 10, 10), 1);

	/**
	 * mCurrentZoom is the step getZoom reports and mTargetZoom the step being moved toward.
	 * mZoomType is 0 when idle, 1 after setZoom (Apply jumps straight to the target) and 2 for
	 * continuous zoom (the handler steps toward it).
	 */
	protected static int mCurrentZoom;
	protected static int mTargetZoom;
	protected static int mEmulZoom = 0;
	protected static int mZoomType;

	protected static String mScene = "auto";
	protected static String mFlashMode = "off";
	/**
	 * True while a handler stepping cycle is queued or running; Apply uses it to decide whether to
	 * start a new cycle.
	 */
	protected static boolean mIsZooming = false;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the emulator. Each message 0 moves mCurrentZoom one step toward mTargetZoom and reposts
	 * itself after 120 ms. Reaching the target ends the cycle and marks zoom idle; e.g. going from
	 * 3 to 6 takes three ticks, about 360 ms, plus one more tick to notice arrival.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mTargetZoom > mCurrentZoom)
					mCurrentZoom++;
				else if (mTargetZoom < mCurrentZoom)
					mCurrentZoom--;
				else {
					mIsZooming = false;
					mZoomType = 0;
					return;
				}

				myHandler.sendEmptyMessageDelayed(0, 120);
			}
		}
	};

	/**
	 * A validation failure throws before the camera is touched, leaving the staged values as they
	 * are. After setParameters succeeds every staged value becomes the committed one. If anything
	 * in that block throws, the committed values are re-staged, pushed back to the camera, and a
	 * new RuntimeException is thrown.
	 */
	@Override
	public void Apply() {
		// Checking parameters
		if (!checkException())
			throw new RuntimeException("Error in setting parameters");

		// Apply and remember the last successful values
		try {
			mCamera.setParameters(mParameters);

			// A direct setZoom jumps immediately when the target is 0..15; continuous zoom (type
			// 2) is left to the handler.
			if (mZoomType == 1) {
				if (mTargetZoom <= 15 && mTargetZoom >= 0)
					mCurrentZoom = mTargetZoom;

				mZoomType = 0;
			}

			// Recorded only after setParameters returns, so a rejected set leaves the previous
			// committed values in place for the catch block to restore.
			mLastSuccessedArea = mSetArea;

			mLastSuccessedIso = getIso();
			mLastSuccessedZoom = getZoom();
			mLastSuccessedSharpness = mCurrentSharpness;
			mLastSuccessedContrast = mCurrentContrast;
			mLastSuccessedSaturation = mCurrentSaturation;
			mLastSuccessedAperture = mCurrentSetAperture;
			mLastSuccessedJpegQuality = getJpegQuality();
			mLastSuccessedEV = getExposureCompensation();
			mLastSuccessedShutter = mCurrentSetShutter;
			mLastSuccessedWb = mCurrentWb;
			mLastSuccessedFlashMode = mFlashMode;
			mLastSuccessedColorEffect = mCurrentEffect;
			mLastSuccessedFocusMode = mCurrentFocusMode;
			mLastSuccessedMeteringMode = mMetering;
			mLastSuccessedShootingMode = getShootingMode();
			getPreviewFpsRange(mLastSuccessedFpsRange);
			mLastSuccessedPictureSize = getPictureSize();
			mLastSuccessedFlashCompensationValue = mCurrentFlashEv;
			mLastSuccessedPreviewFormat = getPreviewFormat();
			mLastSuccessedAutoContrast = getAutoContrast();
			mLastSuccessedFocusArea = getFocusAreas();
			mLastSuccessedSceneMode = mCurrentScene;
		} catch (RuntimeException e) {
			// setZoom here stages the current step with type 1, so the next Apply leaves the zoom
			// where it is.
			setIso(mLastSuccessedIso);
			setZoom(mCurrentZoom);
			setSharpness(mLastSuccessedSharpness);
			setContrast(mLastSuccessedContrast);
			setSaturation(mLastSuccessedSaturation);
			setAperture(mLastSuccessedAperture);
			setJpegQuality(mLastSuccessedJpegQuality);
			setExposureCompensation(mLastSuccessedEV);
			setShutterSpeed(mLastSuccessedShutter);
			setWhiteBalance(mLastSuccessedWb);
			setFlashMode(mLastSuccessedFlashMode);
			setColorEffect(mLastSuccessedColorEffect);
			setFocusMode(mLastSuccessedFocusMode);
			setMeteringMode(mLastSuccessedMeteringMode);
			setShootingMode(mLastSuccessedShootingMode);
			setPreviewFpsRange(mLastSuccessedFpsRange[0],
					mLastSuccessedFpsRange[1]);
			setPictureSize(mLastSuccessedPictureSize.width,
					mLastSuccessedPictureSize.height);
			setFlashCompensation(mLastSuccessedFlashCompensationValue);
			setPictureFormat(mLastSuccessedPictureFormat);
			setPreviewFormat(mLastSuccessedPreviewFormat);
			setAutoContrast(mLastSuccessedAutoContrast);
			setFocusAreas(mLastSuccessedFocusArea);
			setSceneMode(mLastSuccessedSceneMode);

			// Pushes the restored parameters; if this call also fails, its exception propagates
			// instead of the one thrown below.
			mCamera.setParameters(mParameters);
			throw new RuntimeException("Error in setting parameters");
		}

		// When a cycle is active, a stop (type 0) freezes the target at the current step so the
		// next tick ends it; otherwise the cycle continues. When idle, queued ticks are dropped
		// and a new cycle starts after 500 ms, which ends at once if current already equals
		// target.
		if (mIsZooming) {
			if (mZoomType == 0) {
				mTargetZoom = getZoom();
				mIsZooming = false;
			}
		} else {
			myHandler.removeCallbacksAndMessages(null);
			mIsZooming = true;
			myHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Rebuilds every capability table, clearing lists already present, and sets the fixed ranges
	 * and flash state parameters. It then re-stages the remembered settings and commits them with
	 * Apply.
	 */
	@Override
	protected void Initialize() {
		// ShootingMode
		if (mListShootingMode == null)
			mListShootingMode = new ArrayList<String>();
		else
			mListShootingMode.clear();

		mListShootingMode.add("program");
		mListShootingMode.add("a");
		mListShootingMode.add("s");
		mListShootingMode.add("m");

		// FlashMode
		if (mListFlashP == null)
			mListFlashP = new ArrayList<String>();
		else
			mListFlashP.clear();

		mListFlashP.add("off");
		mListFlashP.add("auto");
		mListFlashP.add("slow");
		mListFlashP.add("fillin");
		mListFlashP.add("red-eye");
		mListFlashP.add("red-eye-fix");

		if (mListFlashA == null)
			mListFlashA = new ArrayList<String>();
		else
			mListFlashA.clear();

		mListFlashA.add("off");
		mListFlashA.add("slow");
		mListFlashA.add("fillin");

		if (mListFlashS == null)
			mListFlashS = new ArrayList<String>();
		else
			mListFlashS.clear();

		mListFlashS.add("off");
		mListFlashS.add("fillin");

		if (mListFlashM == null)
			mListFlashM = new ArrayList<String>();
		else
			mListFlashM.clear();

		mListFlashM.add("off");
		mListFlashM.add("fillin");

		// SceneMode
		if (mListSceneMode == null)
			mListSceneMode = new ArrayList<String>();
		else
			mListSceneMode.clear();

		mListSceneMode.add("auto");
		mListSceneMode.add("barcode");
		mListSceneMode.add("beach");
		mListSceneMode.add("candlelight");
		mListSceneMode.add("fireworks");
		mListSceneMode.add("landscape");
		mListSceneMode.add("night");
		mListSceneMode.add("night-portrait");
		mListSceneMode.add("party");
		mListSceneMode.add("portrait");
		mListSceneMode.add("snow");
		mListSceneMode.add("sports");
		mListSceneMode.add("steadyphoto");
		mListSceneMode.add("sunset");
		mListSceneMode.add("theatre");

		// MeteringMode
		if (mListMetering == null)
			mListMetering = new ArrayList<String>();
		else
			mListMetering.clear();

		mListMetering.add("matrix");
		mListMetering.add("center");
		mListMetering.add("spot");

		// Iso
		if (mListIso == null)
			mListIso = new ArrayList<Integer>();
		else
			mListIso.clear();

		mListIso.add(0);
		mListIso.add(100);
		mListIso.add(200);
		mListIso.add(400);
		mListIso.add(800);
		mListIso.add(1600);
		mListIso.add(3200);

		if (mListIsoManual == null)
			mListIsoManual = new ArrayList<Integer>();
		else
			mListIsoManual.clear();

		mListIsoManual.add(100);
		mListIsoManual.add(200);
		mListIsoManual.add(400);
		mListIsoManual.add(800);
		mListIsoManual.add(1600);
		mListIsoManual.add(3200);

		// Shutter
		if (mListShutter == null)
			mListShutter = new ArrayList<Integer>();
		else
			mListShutter.clear();

		mListShutter.add(160);
		mListShutter.add(130);
		mListShutter.add(100);
		mListShutter.add(80);
		mListShutter.add(60);
		mListShutter.add(50);
		mListShutter.add(40);
		mListShutter.add(32);
		mListShutter.add(25);
		mListShutter.add(20);
		mListShutter.add(16);
		mListShutter.add(13);
		mListShutter.add(10);
		mListShutter.add(8);
		mListShutter.add(6);
		mListShutter.add(-20);
		mListShutter.add(-25);
		mListShutter.add(-30);
		mListShutter.add(-40);
		mListShutter.add(-50);
		mListShutter.add(-60);
		mListShutter.add(-80);
		mListShutter.add(-100);
		mListShutter.add(-130);
		mListShutter.add(-150);
		mListShutter.add(-200);
		mListShutter.add(-250);
		mListShutter.add(-300);
		mListShutter.add(-400);
		mListShutter.add(-500);
		mListShutter.add(-600);
		mListShutter.add(-800);
		mListShutter.add(-1000);
		mListShutter.add(-1250);
		mListShutter.add(-1600);
		mListShutter.add(-2000);
		mListShutter.add(-2500);
		mListShutter.add(-3200);
		mListShutter.add(-4000);
		mListShutter.add(-5000);
		mListShutter.add(-6400);
		mListShutter.add(-8000);
		mListShutter.add(-10000);
		mListShutter.add(-12500);
		mListShutter.add(-16000);
		mListShutter.add(-20000);

		// Zoom
		if (mListZoomRatio == null)
			mListZoomRatio = new ArrayList<Integer>();
		else
			mListZoomRatio.clear();

		// Sixteen ratios, one per zoom step 0..15; e.g. step 0 is 100 and step 15 is 2100.
		int[] ratios = { 100, 120, 150, 180, 220, 280, 340, 400, 500, 610, 750,
				940, 1140, 1390, 1790, 2100 };
		for (int i = 0; i < ratios.length; i++)
			mListZoomRatio.add(ratios[i]);

		// Aperture
		int[][] aps = { { 28, 32, 35, 40, 45, 50, 56, 63, 71, 80 },
				{ 29, 33, 37, 41, 46, 52, 58, 65, 73, 83 },
				{ 30, 34, 38, 43, 48, 54, 61, 68, 76, 86 },
				{ 32, 36, 40, 45, 50, 56, 63, 71, 80 },
				{ 34, 38, 42, 47, 53, 59, 67, 75, 84 },
				{ 36, 40, 45, 50, 56, 63, 71, 80 },
				{ 38, 42, 47, 53, 59, 66, 75, 84 },
				{ 39, 43, 49, 54, 61, 69, 77, 86 },
				{ 40, 45, 51, 57, 64, 72, 80 }, { 42, 48, 53, 60, 67, 75, 84 },
				{ 45, 50, 56, 63, 71, 79, 89 }, { 48, 54, 60, 68, 76, 85 },
				{ 51, 57, 64, 72, 81 }, { 55, 62, 69, 77, 87 },
				{ 58, 67, 74, 84 }, { 59, 69, 75, 85 } };

		if (mListAperture == null)
			mListAperture = new ArrayList<ArrayList<Integer>>();
		else
			mListAperture.clear();

		for (int i = 0; i < aps.length; i++) {
			ArrayList<Integer> ap = new ArrayList<Integer>();
			for (int j = 0; j < aps[i].length; j++)
				ap.add(aps[i][j]);
			mListAperture.add(ap);
		}

		// Focus
		if (mListFocus == null)
			mListFocus = new ArrayList<String>();
		else
			mListFocus.clear();

		mListFocus.add("auto");
		mListFocus.add("macro");
		mListFocus.add("multi");

		// Effect
		if (mListEffect == null)
			mListEffect = new ArrayList<String>();
		else
			mListEffect.clear();

		mListEffect.add("none");
		mListEffect.add("negative");
		mListEffect.add("mono");
		mListEffect.add("sepia");
		mListEffect.add("antique");
		mListEffect.add("warm");
		mListEffect.add("cold");
		mListEffect.add("point-blue");
		mListEffect.add("point-red");
		mListEffect.add("point-yellow");

		// WB
		if (mListWB == null)
			mListWB = new ArrayList<String>();
		else
			mListWB.clear();

		mListWB.add("auto");
		mListWB.add("daylight");
		mListWB.add("cloudy-daylight");
		mListWB.add("fluorescent");
		mListWB.add("warm-fluorescent");
		mListWB.add("incandescent");

		// Value
		mMaxOpticalZoom = 15;
		mMaxContrast = 2;
		mMinContrast = -2;
		mMaxSharpness = 2;
		mMinSharpness = -2;
		mMaxSaturation = 2;
		mMinSaturation = -2;

		mIsOisSupported = true;
		mIsFocusAssistLampSupported = true;

		// Flash
		mFlashCompensationStep = 0.5f;
		mMaxFlashCompensationEv = 2;
		mMinFlashCompensationEv = -2;

		// Zoom lens status
		set("zoom-lens-status", 0);

		// Charge
		set("flash-standby", "on");
		set("flash-charging", "1");

		// Apply settings
		setShootingMode(mShootingMode);

		// The shooting mode was applied first because aperture validity, the ISO list and the
		// flash lists all depend on it.
		setShutterSpeed(mLastSuccessedShutter);

		// Falls back to the first aperture of the current row when the remembered one is not valid
		// there; e.g. 28 remembered at zoom step 15 becomes 59.
		if (isValidAperture(mLastSuccessedAperture))
			setAperture(mLastSuccessedAperture);
		else
			setAperture(getApertureOpened());

		setFlashCompensation(mLastSuccessedFlashCompensationValue);
		setWhiteBalance(mLastSuccessedWb);
		setColorEffect(mLastSuccessedColorEffect);
		setContrast(mLastSuccessedContrast);
		setSaturation(mLastSuccessedSaturation);
		setSharpness(mLastSuccessedSharpness);
		setMeteringMode(mMetering);
		setOis(mLastSuccessedOis);
		setFocusAssistLamp(mAfLamp);
		setZoom(mCurrentZoom);
		setSceneMode(mScene);
		setColorEffect(mLastSuccessedColorEffect);
		List<Area> listArea = new ArrayList<Area>();
		listArea.add(mLastSuccessedArea);
		setFocusAreas(listArea);
		setFocusMode(mLastSuccessedFocusMode);

		// m restores the manual ISO memory, other modes the auto-capable one; setIso then skips
		// writing a value missing from that mode's list.
		if (getShootingMode().equals("m"))
			setIso(mIsoManual);
		else
			setIso(mIso);

		setAutoContrast(mAcb);
		// Validates and commits everything just staged; a failure here propagates out of the
		// constructor.
		Apply();
	}

	/**
	 * Throttle timestamp shared by all instances; updateAutoValue regenerates at most once per 500
	 * ms.
	 */
	static long mLastUpdateTime = 0;

	/**
	 * Simulates the readings automatic exposure would produce. A fixed (non-zero) setting is
	 * reported as set, while one on auto gets a random shutter from the list, a random aperture
	 * from the current zoom row, or an ISO from calculate_ISO. Each reading that differs from the
	 * current one is stored and its bit ORed into mChangeStatusFlags.
	 */
	private void updateAutoValue() {
		if (System.currentTimeMillis() - mLastUpdateTime < 500)
			return;

		// The timestamp must be set before getCurrentExposureValue is called below: in m mode that
		// call re-enters this method, which then returns at once instead of recursing.
		mLastUpdateTime = System.currentTimeMillis();

		mLastUpdateTime = System.currentTimeMillis();
		final Random mRandom = new Random();
		// ChangedTime - 1 is 2, so nextInt(10) < 2 gives a 20% chance per update for an auto
		// shutter or a flash state to change.
		final int ChangedTime = 3;
		int ev, aperture, shutter, iso;
		int charge, popup;
		boolean IsUpdateShutter = true;

		ev = mRandom.nextInt(13);
		charge = mRandom.nextInt(2);
		popup = mRandom.nextInt(2);
		// nextInt(8) yields 0..7; 6 and 7 fall back to 100, so auto ISO comes out 100 three times
		// in eight.
		iso = calculate_ISO(mRandom.nextInt(8));

		List<Integer> apList = getSupportedApertures(getZoom());
		if (apList != null) {
			aperture = apList.get((int) (Math.random() * apList.size()));
		} else
			aperture = 0;

		shutter = getShutterSpeed();
		iso = getIso() == 0 ? iso : getIso();
		if (shutter == 0) {
			shutter = getSupportedShutterSpeeds().get(
					mRandom.nextInt(getSupportedShutterSpeeds().size()));
			// An auto shutter is always taken on the first update, while mCurrentShutter is still
			// 0; after that it changes only 20% of the time.
			if (mRandom.nextInt(10) < ChangedTime - 1
					|| mCurrentShutter == 0)
				IsUpdateShutter = true;
			else
				IsUpdateShutter = false;
		} else
			IsUpdateShutter = true;

		aperture = getAperture() == 0 ? aperture : getAperture();
		ev = getExposureCompensation();

		if (getCurrentExposureValue() != ev) {
			mCurrentEv = ev;
			mChangeStatusFlags |= 4; // ev changed
		}

		if (mCurrentAperture != aperture) {
			mCurrentAperture = aperture;
			mChangeStatusFlags |= 1; // aperture changed
		}

		if (mCurrentShutter != shutter && IsUpdateShutter) {
			mCurrentShutter = shutter;
			mChangeStatusFlags |= 2; // shutter changed
		}

		if (mCurrentFlashCharge != charge && mRandom.nextInt(10) < ChangedTime - 1) {
			mCurrentFlashCharge = charge;
			mChangeStatusFlags |= 0x10; // flash changed
		}

		if (mCurrentFlashPopup != popup && mRandom.nextInt(10) < ChangedTime - 1) {
			mCurrentFlashPopup = popup;
			mChangeStatusFlags |= 0x10; // flash changed
		}

		if (mCurrentIso != iso) {
			mCurrentIso = iso;
			mChangeStatusFlags |= 8; // iso changed
		}
	}

	/**
	 * m mode uses the list without 0, so auto ISO is not offered there.
	 */
	@Override
	public List<Integer> getSupportedIso() {
		if (getShootingMode().equals("m"))
			return mListIsoManual;

		return mListIso;
	}

	/**
	 * Reads the staged "iso" parameter, mapping a missing value or "auto" to 0; any other text
	 * must parse as an integer.
	 */
	@Override
	public int getIso() {
		String str = get("iso");

		if (str == null || str.equals("auto"))
			return 0;

		return Integer.parseInt(str);
	}

	/**
	 * With ISO on auto the simulated reading is returned, otherwise the fixed value.
	 */
	@Override
	public int getCurrentIso() {
		if (getIso() == 0) {
			updateAutoValue();
			return mCurrentIso;
		} else
			return getIso();
	}

	/**
	 * Builds "aperture,shutter,0,0,0,0,0,0,iso". Shutter is its 1-based index in mListShutter, 13
	 * when on auto, or the raw value if not listed; aperture 0 becomes the row's first entry and
	 * ISO 0 becomes 100. E.g. aperture 35, shutter -600 (index 30) and ISO 400 give
	 * "35,31,0,0,0,0,0,0,400"; all-auto at zoom 0 gives "28,13,0,0,0,0,0,0,100".
	 */
	protected String getAutoValues() {
		int size = getSupportedShutterSpeeds().size();
		int iso = getIso();
		int iso_i = iso == 0 ? 100 : iso;
		int shutter = getShutterSpeed();
		int shutter_i = shutter;
		if (shutter != 0) {
			for (int i = 0; i < size; i++) {
				if (getSupportedShutterSpeeds().get(i) == shutter) {
					shutter_i = i + 1;
					break;
				}
			}
		}
		else
			shutter_i = 13;

		int aperture = getAperture();
		int aperture_i = aperture == 0 ? getSupportedApertures().get(0) : aperture;

		return aperture_i+","+shutter_i+",0,0,0,0,0,0,"+iso_i;
	}

	@Override
	public List<String> getSupportedMeteringModes() {
		return mListMetering;
	}

	/**
	 * Getters like this return the committed value while the matching setter only stages, so a set
	 * value shows here only after Apply succeeds.
	 */
	@Override
	public String getMeteringMode() {
		return mLastSuccessedMeteringMode;
	}

	@Override
	public void setMeteringMode(String value) {
		mMetering = value;
	}

	@Override
	public List<Integer> getSupportedShutterSpeeds() {
		return mListShutter;
	}

	@Override
	public int getShutterSpeed() {
		return mLastSuccessedShutter;
	}

	/**
	 * Same pattern as getCurrentIso: 0 means auto, so the simulated reading is returned.
	 */
	@Override
	public int getCurrentShutterSpeed() {
		if (getShutterSpeed() == 0) {
			updateAutoValue();
			return mCurrentShutter;
		} else
			return getShutterSpeed();
	}

	@Override
	public void setShutterSpeed(int value) {
		mCurrentSetShutter = value;
	}

	@Override
	public List<Integer> getSupportedApertures() {
		return getSupportedApertures(getZoom());
	}

	/**
	 * Steps above 15 are clamped to the last row, e.g. 20 gives {59,69,75,85}; negative steps
	 * yield null. The returned list is the stored row itself.
	 */
	@Override
	public List<Integer> getSupportedApertures(int zoomRatio) {
		if (zoomRatio > getMaxZoom())
			zoomRatio = getMaxZoom();

		if (zoomRatio < 0)
			return null;

		return mListAperture.get(zoomRatio);
	}

	/**
	 * Clamps the committed aperture into the current zoom row, whose range shifts with zoom; 0
	 * (auto) passes through. E.g. committed 28 at step 15, whose row is 59..85, reads as 59.
	 */
	@Override
	public int getAperture() {
		int max = getSupportedApertures().get(
				getSupportedApertures().size() - 1);
		int min = getApertureOpened();

		if (mLastSuccessedAperture == 0)
			return 0;

		if (mLastSuccessedAperture > max)
			return max;
		else if (mLastSuccessedAperture < min)
			return min;
		else
			return mLastSuccessedAperture;
	}

	/**
	 * On auto, returns the simulated aperture clamped to the row. Otherwise it snaps the fixed
	 * value down to the nearest row entry not above it: at step 3 (32,36,40,...) a value of 38
	 * stops at i=2 because 38 < 40 and returns 36. A value at or above the last entry falls
	 * through to max.
	 */
	@Override
	public int getCurrentAperture() {
		int max = getSupportedApertures().get(
				getSupportedApertures().size() - 1);
		int min = getApertureOpened();

		if (getAperture() == 0) {
			updateAutoValue();

			if (mCurrentAperture > max)
				return max;
			else if (mCurrentAperture < min)
				return min;
			else
				return mCurrentAperture;
		} else {
			final int value = getAperture();
			final int end = getSupportedApertures().size();

			for (int i = 1; i < end; i++) {
				if (value < getSupportedApertures().get(i)) {
					return getSupportedApertures().get(i - 1);
				}
			}
		}

		return max;
	}

	/**
	 * Stages the value and arms the one-shot aperture check for the next Apply.
	 */
	@Override
	public void setAperture(int value) {
		mCurrentSetAperture = value;
		mIsApertureSet = true;
	}

	/**
	 * First and smallest entry of the current zoom row.
	 */
	private int getApertureOpened() {
		return getSupportedApertures().get(0);
	}

	/**
	 * 0 (auto) is valid only in program and s, judged by the committed mode; any other value must
	 * appear in the current zoom row.
	 */
	@Override
	public boolean isValidAperture(int value) {
		if (value == 0)
			return (getShootingMode().equals("program") || getShootingMode()
					.equals("s"));

		for (int i = 0; i < getSupportedApertures().size(); i++) {
			if (getSupportedApertures().get(i) == value)
				return true;
		}

		return false;
	}

	@Override
	public void setContrast(int value) {
		mCurrentContrast = value;
	}

	@Override
	public int getContrast() {
		return mLastSuccessedContrast;
	}

	@Override
	public int getMinContrast() {
		return mMinContrast;
	}

	@Override
	public int getMaxContrast() {
		return mMaxContrast;
	}

	/**
	 * Standby "off" wins; otherwise charging "1" means ready and anything else charging.
	 * Initialize sets standby on and charging 1, so it reports ready.
	 */
	@Override
	public String getFlashStatus() {
		String standby = get("flash-standby");
		String charging = get("flash-charging");

		if (standby.equals("off"))
			return "off";
		else if (charging.equals("1"))
			return "ready";
		else
			return "charging";
	}

	@Override
	public boolean isOisSupported() {
		return mIsOisSupported;
	}

	@Override
	public boolean getOis() {
		return mLastSuccessedOis;
	}

	/**
	 * Only marks zoom idle; the next Apply then freezes the target at the current step.
	 */
	@Override
	public void setOpticalZoomStop() {
		mZoomType = 0;
	}

	/**
	 * Sets the far end as target with type 2, so Apply leaves stepping to the handler instead of
	 * jumping.
	 */
	@Override
	public void setOpticalZoomContinuousWide() {
		mTargetZoom = 0;
		mZoomType = 2;
	}

	@Override
	public void setOpticalZoomContinuousTele() {
		mTargetZoom = getMaxZoom();
		mZoomType = 2;
	}

	@Override
	public void setOis(boolean enable) {
		mLastSuccessedOis = enable;
	}

	@Override
	public void setShootingMode(String mode) {
		// Re-selecting the staged mode just re-stages the committed shutter and aperture and
		// disarms the aperture check, leaving ISO and flash alone.
		if (mCurrentShootingMode.equals(mode)) {
			setShutterSpeed(getShutterSpeed());
			setAperture(getAperture());
			mIsApertureSet = false;
			return;
		}

		// Staged even when unsupported so that checkException rejects it; the committed mode and
		// defaults change only for a supported mode.
		mCurrentShootingMode = mode;

		if (!isValidShootingMode(mode))
			return;

		boolean IsFlashChanged = false;

		// Each mode has its own flash list, so a mode switch resets flash to "off", which appears
		// in all four lists.
		if (!mShootingMode.equals(mode))
			IsFlashChanged = true;

		mShootingMode = mode;

		int Aperture = getAperture();
		int Shutter = getShutterSpeed();
		int Iso = mIso;

		// Program puts aperture and shutter on auto; a fixes aperture (first of row if none) with
		// auto shutter; s fixes shutter (-600 if none) with auto aperture; m fixes both and uses
		// the manual ISO memory. E.g. program to m with nothing fixed stages the first aperture,
		// -600 and mIsoManual.
		if (mode.equals("program")) {
			Aperture = 0;
			Shutter = 0;
		} else if (mode.equals("a")) {
			Aperture = Aperture == 0 ? getApertureOpened() : Aperture;
			Shutter = 0;
		} else if (mode.equals("s")) {
			Aperture = 0;
			Shutter = Shutter == 0 ? -600 : Shutter;
		} else if (mode.equals("m")) {
			Aperture = Aperture == 0 ? getApertureOpened() : Aperture;
			Shutter = Shutter == 0 ? -600 : Shutter;
			Iso = mIsoManual;
		}

		setAperture(Aperture);
		setShutterSpeed(Shutter);
		// Runs after mShootingMode changed, so setIso checks against the new mode's ISO list.
		setIso(Iso);

		if (IsFlashChanged)
			setFlashMode("off");
	}

	@Override
	public List<String> getSupportedShootingModes() {
		return mListShootingMode;
	}

	/**
	 * Linear search with equals over a non-null list; a null value matches no entry of these
	 * literal lists.
	 */
	private boolean isValidString(List<String> list, String value) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(value))
				return true;
		}

		return false;
	}

	private boolean isValidShootingMode(String value) {
		return isValidString(mListShootingMode, value);
	}

	@Override
	public String getShootingMode() {
		return mShootingMode;
	}

	@Override
	public void setSaturation(int value) {
		mCurrentSaturation = value;
	}

	@Override
	public int getSaturation() {
		return mLastSuccessedSaturation;
	}

	@Override
	public int getMinSaturation() {
		return mMinSaturation;
	}

	@Override
	public int getMaxSaturation() {
		return mMaxSaturation;
	}

	@Override
	public void setSharpness(int value) {
		mCurrentSharpness = value;
	}

	@Override
	public int getSharpness() {
		return mLastSuccessedSharpness;
	}

	@Override
	public int getMinSharpness() {
		return mMinSharpness;
	}

	@Override
	public int getMaxSharpness() {
		return mMaxSharpness;
	}

	/**
	 * Busy until mZoomType returns to 0, which happens when Apply completes a direct jump, the
	 * handler reaches its target, or setOpticalZoomStop is called.
	 */
	@Override
	public String getOpticalZoomStatus() {
		if (mZoomType == 0)
			return "idle";
		else
			return "busy";
	}

	@Override
	public boolean isFocusAssistLampSupported() {
		return mIsFocusAssistLampSupported;
	}

	@Override
	public void setFocusAssistLamp(boolean enable) {
		mAfLamp = enable;
	}

	@Override
	public boolean getFocusAssistLamp() {
		return mAfLamp;
	}

	@Override
	public void setAutoContrast(boolean enable) {
		mAcb = enable;
	}

	@Override
	public boolean getAutoContrast() {
		return mAcb;
	}

	/**
	 * Only m mode simulates a reading; other modes report the staged exposure compensation
	 * straight from the parameters.
	 */
	@Override
	public int getCurrentExposureValue() {
		if (getShootingMode().equals("m")) {
			updateAutoValue();
			return mCurrentEv;
		} else
			return getExposureCompensation();
	}

	@Override
	public int getFlashCompensationValue() {
		return mLastSuccessedFlashCompensationValue;
	}

	@Override
	public float getFlashCompensationStep() {
		return mFlashCompensationStep;
	}

	@Override
	public int getMaxFlashCompensation() {
		return mMaxFlashCompensationEv;
	}

	@Override
	public int getMinFlashCompensation() {
		return mMinFlashCompensationEv;
	}

	@Override
	public void setFlashCompensation(int compensation) {
		mCurrentFlashEv = compensation;
	}

	@Override
	public String flatten() {
		return mParameters.flatten();
	}

	@Override
	public String get(String key) {
		return mParameters.get(key);
	}

	@Override
	public boolean getAutoExposureLock() {
		return mParameters.getAutoExposureLock();
	}

	@Override
	public boolean getAutoWhiteBalanceLock() {
		return mParameters.getAutoWhiteBalanceLock();
	}

	@Override
	public String getColorEffect() {
		return mCurrentEffect;
	}

	@Override
	public int getExposureCompensation() {
		return mParameters.getExposureCompensation();
	}

	@Override
	public String getFlashMode() {
		return mLastSuccessedFlashMode;
	}

	@Override
	public float getFocalLength() {
		return getFocalLengthAsZoom(getZoom());
	}

	/**
	 * Wraps the committed area in a new one-element list on each call, so changing the list does
	 * not touch stored state.
	 */
	@Override
	public List<Area> getFocusAreas() {
		List<Area> listArea = new ArrayList<Area>();
		listArea.add(mLastSuccessedArea);
		return listArea;
	}

	@Override
	public void getFocusDistances(float[] output) {
		mParameters.getFocusDistances(output);
	}

	@Override
	public String getFocusMode() {
		return mLastSuccessedFocusMode;
	}

	@Override
	public float getHorizontalViewAngle() {
		return mParameters.getHorizontalViewAngle();
	}

	@Override
	public int getInt(String key) {
		return mParameters.getInt(key);
	}

	@Override
	public int getJpegQuality() {
		return mParameters.getJpegQuality();
	}

	@Override
	public Size getJpegThumbnailSize() {
		return mParameters.getJpegThumbnailSize();
	}

	@Override
	public int getMaxExposureCompensation() {
		return mParameters.getMaxExposureCompensation();
	}

	@Override
	public int getMaxNumDetectedFaces() {
		return mParameters.getMaxNumDetectedFaces();
	}

	@Override
	public int getMinExposureCompensation() {
		return mParameters.getMinExposureCompensation();
	}

	@Override
	public int getPictureFormat() {
		return mParameters.getPictureFormat();
	}

	@Override
	public Size getPictureSize() {
		return mParameters.getPictureSize();
	}

	@Override
	public Size getPreferredPreviewSizeForVideo() {
		return mParameters.getPreferredPreviewSizeForVideo();
	}

	@Override
	public int getPreviewFormat() {
		return mParameters.getPreviewFormat();
	}

	@Override
	public void getPreviewFpsRange(int[] range) {
		mParameters.getPreviewFpsRange(range);
	}

	@Override
	public Size getPreviewSize() {
		return mParameters.getPreviewSize();
	}

	@Override
	public String getSceneMode() {
		return mScene;
	}

	@Override
	public List<String> getSupportedColorEffects() {
		return mListEffect;
	}

	/**
	 * Unknown modes get a fresh empty list, so flash validation fails for them.
	 */
	@Override
	public List<String> getSupportedFlashModes(String sm) {
		if (sm.equals("program"))
			return mListFlashP;
		else if (sm.equals("a"))
			return mListFlashA;
		else if (sm.equals("s"))
			return mListFlashS;
		else if (sm.equals("m"))
			return mListFlashM;
		else
			return new ArrayList<String>();
	}

	@Override
	public List<String> getSupportedFocusModes() {
		return mListFocus;
	}

	@Override
	public List<Size> getSupportedJpegThumbnailSizes() {
		return mParameters.getSupportedJpegThumbnailSizes();
	}

	@Override
	public List<Integer> getSupportedPictureFormats() {
		return mParameters.getSupportedPictureFormats();
	}

	@Override
	public List<Size> getSupportedPictureSizes() {
		return mParameters.getSupportedPictureSizes();
	}

	@Override
	public List<Integer> getSupportedPreviewFormats() {
		return mParameters.getSupportedPreviewFormats();
	}

	@Override
	public List<int[]> getSupportedPreviewFpsRange() {
		return mParameters.getSupportedPreviewFpsRange();
	}

	@Override
	public List<Size> getSupportedPreviewSizes() {
		return mParameters.getSupportedPreviewSizes();
	}

	@Override
	public List<String> getSupportedSceneModes() {
		return mListSceneMode;
	}

	@Override
	public List<Size> getSupportedVideoSizes() {
		return mParameters.getSupportedVideoSizes();
	}

	@Override
	public List<String> getSupportedWhiteBalance() {
		return mListWB;
	}

	@Override
	public float getVerticalViewAngle() {
		return mParameters.getVerticalViewAngle();
	}

	@Override
	public String getWhiteBalance() {
		return mLastSuccessedWb;
	}

	@Override
	public int getZoom() {
		return mCurrentZoom;
	}

	@Override
	public List<Integer> getZoomRatios() {
		return mListZoomRatio;
	}

	@Override
	public boolean isAutoExposureLockSupported() {
		return mParameters.isAutoExposureLockSupported();
	}

	@Override
	public boolean isAutoWhiteBalanceLockSupported() {
		return mParameters.isAutoWhiteBalanceLockSupported();
	}

	@Override
	public boolean isSmoothZoomSupported() {
		return mParameters.isSmoothZoomSupported();
	}

	@Override
	public boolean isVideoSnapshotSupported() {
		return mParameters.isVideoSnapshotSupported();
	}

	@Override
	public boolean getVideoStabilization() {
		return mParameters.getVideoStabilization();
	}

	@Override
	public boolean isVideoStabilizationSupported() {
		return mParameters.isVideoStabilizationSupported();
	}

	@Override
	public void setVideoStabilization(boolean toggle) {
		mParameters.setVideoStabilization(toggle);
	}

	@Override
	public void remove(String key) {
		mParameters.remove(key);
	}

	@Override
	public void removeGpsData() {
		mParameters.removeGpsData();
	}

	@Override
	public void set(String key, String value) {
		mParameters.set(key, value);
	}

	@Override
	public void set(String key, int value) {
		mParameters.set(key, value);
	}

	@Override
	public void setAutoExposureLock(boolean toggle) {
		mParameters.setAutoExposureLock(toggle);
	}

	@Override
	public void setAutoWhiteBalanceLock(boolean toggle) {
		mParameters.setAutoWhiteBalanceLock(toggle);
	}

	@Override
	public void setColorEffect(String value) {
		mCurrentEffect = value;
	}

	@Override
	public void setExposureCompensation(int value) {
		mParameters.setExposureCompensation(value);
	}

	@Override
	public void setFlashMode(String value) {
		mFlashMode = value;
	}

	/**
	 * Keeps only the first area, matching getMaxNumFocusAreas() of 1; an empty list throws from
	 * get(0). The bounds are checked at Apply.
	 */
	@Override
	public void setFocusAreas(List<Area> focusAreas) {
		mSetArea = focusAreas.get(0);
	}

	@Override
	public void setFocusMode(String value) {
		mCurrentFocusMode = value;
	}

	@Override
	public void setGpsAltitude(double altitude) {
		mParameters.setGpsAltitude(altitude);
	}

	@Override
	public void setGpsLatitude(double latitude) {
		mParameters.setGpsLatitude(latitude);
	}

	@Override
	public void setGpsLongitude(double longitude) {
		mParameters.setGpsLongitude(longitude);
	}

	@Override
	public void setGpsProcessingMethod(String processing_method) {
		mParameters.setGpsProcessingMethod(processing_method);
	}

	@Override
	public void setGpsTimestamp(long timestamp) {
		mParameters.setGpsTimestamp(timestamp);
	}

	@Override
	public void setJpegQuality(int quality) {
		mParameters.setJpegQuality(quality);
	}

	@Override
	public void setJpegThumbnailSize(int width, int height) {
		mParameters.setJpegThumbnailSize(width, height);
	}

	@Override
	public void setPictureFormat(int pixel_format) {
		mParameters.setPictureFormat(pixel_format);
	}

	@Override
	public void setPictureSize(int width, int height) {
		mParameters.setPictureSize(width, height);
	}

	@Override
	public void setPreviewFormat(int pixel_format) {
		mParameters.setPreviewFormat(pixel_format);
	}

	@Override
	public void setPreviewFpsRange(int min, int max) {
		mParameters.setPreviewFpsRange(min, max);
	}

	@Override
	public void setPreviewSize(int width, int height) {
		mParameters.setPreviewSize(width, height);
	}

	@Override
	public void setRecordingHint(boolean hint) {
		mParameters.setRecordingHint(hint);
	}

	@Override
	public void setRotation(int rotation) {
		mParameters.setRotation(rotation);
	}

	@Override
	public void setSceneMode(String value) {
		mCurrentScene = value;

		if (isValidString(getSupportedSceneModes(), value))
			mScene = value;
	}

	@Override
	public void setWhiteBalance(String value) {
		mCurrentWb = value;
	}

	/**
	 * Staged as a direct jump; Apply moves straight there only when checkException accepts it and
	 * it lies in 0..15.
	 */
	@Override
	public void setZoom(int zoomRatio) {
		mTargetZoom = zoomRatio;
		mZoomType = 1;
	}

	@Override
	public void unflatten(String flattened) {
		mParameters.unflatten(flattened);
	}

	/**
	 * Refreshes the simulated readings first, so the bits (1 aperture, 2 shutter, 4 EV, 8 ISO,
	 * 0x10 flash) include any change that refresh made.
	 */
	@Override
	public int getChangedStatusFlags() {
		updateAutoValue();
		return mChangeStatusFlags;
	}

	/**
	 * The refresh runs before clearing, so changes it produces are discarded rather than reported
	 * later.
	 */
	@Override
	public void resetChangedStatusFlags() {
		updateAutoValue();
		mChangeStatusFlags = 0;
	}

	/**
	 * Re-reads the camera's parameters, re-stages every committed value and pushes them back
	 * without checkException or updating the committed fields. The aperture check is disarmed
	 * right after setAperture, though setShootingMode below may arm it again when switching modes.
	 */
	@Override
	public void reloadParameters() {
		if (mCamera != null)
			mParameters = mCamera.getParameters();

		setIso(mLastSuccessedIso);
		setZoom(mCurrentZoom);
		setSharpness(mLastSuccessedSharpness);
		setContrast(mLastSuccessedContrast);
		setSaturation(mLastSuccessedSaturation);
		setAperture(mLastSuccessedAperture);
		mIsApertureSet = false;
		setJpegQuality(mLastSuccessedJpegQuality);
		setExposureCompensation(mLastSuccessedEV);
		setShutterSpeed(mLastSuccessedShutter);
		setWhiteBalance(mLastSuccessedWb);
		setFlashMode(mLastSuccessedFlashMode);
		setColorEffect(mLastSuccessedColorEffect);
		setFocusMode(mLastSuccessedFocusMode);
		setMeteringMode(mLastSuccessedMeteringMode);
		setShootingMode(mLastSuccessedShootingMode);
		setPreviewFpsRange(mLastSuccessedFpsRange[0],
				mLastSuccessedFpsRange[1]);
		setPictureSize(mLastSuccessedPictureSize.width,
				mLastSuccessedPictureSize.height);
		setFlashCompensation(mLastSuccessedFlashCompensationValue);

		if (mCamera != null)
			mCamera.setParameters(mParameters);
	}

	/**
	 * Maps 0..5 onto ISO steps 100..3200, doubling each time; any other input gives 100.
	 */
	private int calculate_ISO(int vcr) {
		if (vcr == 0)
			return 100;
		else if (vcr == 1)
			return 200;
		else if (vcr == 2)
			return 400;
		else if (vcr == 3)
			return 800;
		else if (vcr == 4)
			return 1600;
		else if (vcr == 5)
			return 3200;
		else
			return 100;
	}

	/**
	 * Fixed one-third step; e.g. a compensation index of 3 means about 1 EV.
	 */
	@Override
	public float getExposureCompensationStep() {
		return 0.333333f;
	}

	@Override
	public int getMaxNumFocusAreas() {
		return 1;
	}

	/**
	 * Hard-coded to match the sixteen zoom ratios and aperture rows, indices 0..15.
	 */
	@Override
	public int getMaxZoom() {
		return 15;
	}

	@Override
	public boolean isContrastSupported() {
		return true;
	}

	@Override
	public boolean isSaturationSupported() {
		return true;
	}

	@Override
	public boolean isSharpnessSupported() {
		return true;
	}

	@Override
	public boolean isZoomSupported() {
		return true;
	}
}
