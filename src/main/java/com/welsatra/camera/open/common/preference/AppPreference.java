/*
 * Declares the app-wide preference contract: one-time flags, pull-to-camera and camera-click
 * state, GL renderer name, texture size and device level. The two single-value enums are event
 * tokens that AppPreferenceAsyncImpl posts on BusHolder.gBus.
 */
package com.welsatra.camera.open.common.preference;

import com.linecorp.b612.android.utils.DeviceLevel;

public interface AppPreference {

	enum TextureSizeChanged {
		TEXTURE_SIZE_CHANGED
	}

	enum DeviceLevelChanged {
		DEVICE_LEVEL_CHANGED
	}

	boolean isWelcomeShown();

	void setWelcomeShown(boolean welcomShown);

	boolean isFirstInstalled();

	void setFirstInstalled(boolean firstInstalled);

	boolean isFilterIntroShown();

	void setFilterIntroShown(boolean introShown);

	void setMaxTextureSize(int size);

	int getMaxTextureSize();

	void setGlRendererName(String glRendererName);

	String getGlRendererName();

	/**
	 * @return 실기기속도에 따른 화면 성능 설정값
	 */
	DeviceLevel getDeviceLevel();

	/**
	 * 기기성능 레벨 설정
	 */
	void setDeviceLevel(DeviceLevel level);

	/**
	 * Not a plain query: AppPreferenceImpl lowers a stored counter each time this returns true.
	 */
	boolean isNeedToShowVideoDeleteAlert();

	void setPullToCameraVisible(boolean enable);

	boolean pullToCameraVisible();

	void setCameraClicked(boolean enable);

	boolean isCameraClicked();

}
