/*
 * Holds the shooting state shared with the take controller: one picture and one video
 * TakeModeModel, with curMode pointing at the one that matches the view model's camera mode. The
 * constructor rebuilds the view, video and filter models from the saved Bundle. On a fresh start
 * it loads only the current mode from preferences; on a restore it restores the active mode from
 * the Bundle and reloads the other from preferences. Every aspect-ratio change goes through
 * curMode, recomputes the effective ratio and reports the previous effective ratio to the camera
 * model's listener. Switching modes copies settings into the target mode and saves them to
 * preferences.
 */
package com.welsatra.camera.open.shooting.controller;

import android.os.Bundle;

import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.strategy.ResolutionType;
import com.welsatra.camera.open.edit.filter.FilterListModel;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraResource;
import com.welsatra.camera.open.shooting.model.TakeModeModel;
import com.welsatra.camera.open.shooting.model.TouchShotType;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.common.android.utils.model.BaseStateModel;
import com.squareup.otto.Bus;

public class TakeModel {
	public TakeModeModel pictureMode = new TakeModeModel.Picture();
	public TakeModeModel videoMode = new TakeModeModel.Video();
	/**
	 * Starts as pictureMode; setCameraMode, restoreState and switchCameraMode are the places that
	 * repoint it.
	 */
	public TakeModeModel curMode = pictureMode;
	public ViewModel vm;
    public VideoModel videoModel;
	public boolean finalShot;
	public TakeCtrl tc;
	public CameraModel cm;
	public EditModel em;
	public CameraResource cr;
	public CameraParam cp;
    public FilterListModel fm;
	/**
	 * Starts as DESTROY; setFragmentStatus stores each new value and also posts it on the bus.
	 */
	private FragmentStatus fragmentStatus = FragmentStatus.DESTROY;
    private final Bus bus;

    public TakeModel(CameraModel cm, CameraResource cr, Bundle state) {
        vm = BaseStateModel.build(state, ViewModel.class);
        videoModel = VideoModel.build(state);
		this.cm = cm;
        this.bus = cm.getBus();
		em = new EditModel(cm.getBus());
		this.cr = cr;
		cp = cm.getCameraParam();
        fm = BaseStateModel.build(state, FilterListModel.class);


		// Applied to both mode models so either one starts square, with the flag false, unlike the
		// later setter, which passes the negated preference.
		if (cp.isRatioOneToOnePrefered()) {
			pictureMode.setAspectRatioType(AspectRatioType.ONE_TO_ONE, false);
			videoMode.setAspectRatioType(AspectRatioType.ONE_TO_ONE, false);
		}
		if (state == null) {
			// A fresh launch from the home-video entry switches curMode to video first, so the
			// preference load below fills the video model.
			if (cp.getCameraLaunchType() == CameraLaunchType.HOME_VIDEO) {
				setCameraMode(ViewModel.CameraMode.VIDEO);
			}
			curMode.loadAllFromPref(cm);
		} else {
			restoreState(state);
		}
		// Runs on both paths so the effective ratio is set even when the mode came from
		// preferences rather than the Bundle.
		updateEffSurfaceAspectRatioType();
	}
    /**
     * Only curMode writes its own state; the inactive mode is reloaded from preferences in
     * restoreState.
     */
    public void onSaveState(Bundle out) {
        curMode.onSaveState(out);
        vm.onSaveState(out);
        videoModel.onSaveState(out);
        cm.onSaveState(out);
        fm.onSaveState(out);
    }

    /**
     * vm was rebuilt from the same Bundle in the constructor, so its camera mode decides which
     * model is restored from the Bundle.
     */
    private void restoreState(Bundle state) {
        if (vm.getCameraMode().isVideo()) {
            curMode = videoMode;
            pictureMode.loadAllFromPref(cm);
        } else {
            videoMode.loadAllFromPref(cm);
        }
        cm.restoreState(state);
        this.curMode.restoreState(state);
        updateEffSurfaceAspectRatioType();
    }

    /**
     * The effective ratio starts as the raw ratio and is overridden only in picture mode. Example:
     * raw NINE_TO_SIXTEEN with the original-section preference off gives THREE_TO_FOUR in picture
     * mode, while video mode keeps NINE_TO_SIXTEEN.
     */
    public void updateEffSurfaceAspectRatioType() {
        curMode.setEffAspectRatioType(curMode.getAspectRatioType());
        // 사진본 보기에서는 원본 설정에 따라 강제로 3/4로 세팅
        if (vm.getCameraMode() == ViewModel.CameraMode.PICTURE) {
            if (!CameraStatePreferenceAsyncImpl.instance().isOriginalSection()) {
                curMode.setEffAspectRatioType(AspectRatioType.THREE_TO_FOUR);
            }
        }
    }

    public FragmentStatus getFragmentStatus() {
        return fragmentStatus;
    }

    public void setFragmentStatus(FragmentStatus fragmentStatus) {
        this.fragmentStatus = fragmentStatus;
        bus.post(fragmentStatus);
    }

    /**
     * Reads through tc, which the constructor never assigns, so tc must be set before this is
     * called.
     */
    public TouchShotType getEffectiveTouchShotType() {
        return tc.cameraPref.getTouchShotType();
    }
	/**
	 * Caps the size at the max texture size. Example: take size 4000, MEDIUM size 2000, texture
	 * 4096 gives 4000 without the timer flag and 2000 with it.
	 */
	public static int getMaxSize(boolean needUseALittleMaxSizeForTimer) {
		int maxSize = DeviceStrategy.strategy.getMaxTakeSize();
		if (needUseALittleMaxSizeForTimer) {
			maxSize = DeviceStrategy.strategy.getMaxSize(ResolutionType.MEDIUM);
			maxSize = Math.min(maxSize, AppPreferenceAsyncImpl.instance().getMaxTextureSize());
		} else {
			maxSize = Math.min(maxSize, AppPreferenceAsyncImpl.instance().getMaxTextureSize());
		}
		return maxSize;
	}

	public boolean isBottomBgTransparent() {
		return tc.composer.menuLayoutType.isBgTransparent(getEffAspectRatioType(), SkinSelectorForGlow.ViewPosition.BOTTOM_MENU);
	}

	public AspectRatioType getRawAspectRatioType() {
		return curMode.getAspectRatioType();
	}

	public AspectRatioType getEffAspectRatioType() {
		return curMode.getEffAspectRatioType();
	}

	public AspectRatioType setAspectRatioType(AspectRatioType aspectRatioType) {
		// Passes the effective ratio from before the change, so the listener receives the old
		// value.
		return setAspectRatioType(aspectRatioType, getEffAspectRatioType());
	}

	/**
	 * @return the given oldEffType, unchanged.
	 */
	public AspectRatioType setAspectRatioType(AspectRatioType aspectRatioType, AspectRatioType oldEffType) {
		// The second argument is true unless the one-to-one ratio is preferred.
		curMode.setAspectRatioType(aspectRatioType, !cp.isRatioOneToOnePrefered());
		// The effective ratio is recomputed before the listener runs, so the listener can compare
		// the new value with oldEffType.
		updateEffSurfaceAspectRatioType();
		cm.resetLiveStatus();
		cm.onModelChangedEventListener.onSurfaceAspectRatioChanged(oldEffType);
        return oldEffType;
	}

	public int getSectionLayoutIndex() {
		return curMode.getSectionLayoutIndex();
	}

	public void setSectionLayoutIndex(int index) {
		curMode.setSectionLayoutIndex(index);
	}

	/**
	 * Only repoints curMode; unlike switchCameraMode, it copies no settings and writes no
	 * preferences.
	 */
	public void setCameraMode(ViewModel.CameraMode cameraMode) {
		vm.setCameraMode(cameraMode);
		curMode = cameraMode.isVideo() ? videoMode : pictureMode;
	}

	public void switchCameraMode(final ViewModel.CameraMode toMode) {
        vm.setCameraMode(toMode);

		// The source is always the model opposite toMode, chosen from toMode alone rather than
		// from curMode.
		TakeModeModel fromMode = toMode.isVideo() ? pictureMode : videoMode;
		TakeModeModel toModeModel = toMode.isVideo() ? videoMode : pictureMode;

		toModeModel.set(fromMode);
		// The source mode's camera id is the key under which the target's copied settings are
		// saved.
		int cameraId = fromMode.getCameraId();
		toModeModel.saveAllToPref(cameraId);

		this.curMode = toModeModel;
	}
}
