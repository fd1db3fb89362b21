/*
 * Reads and writes app preferences directly in a HandyPreference store named PREFS_APP_INFO,
 * opened with MODE_MULTI_PROCESS. Each getter supplies its own default when a key is absent. The
 * welcome flag is stored inverted, and the video alert is a countdown. AppPreferenceAsyncImpl puts
 * a cache in front of this class.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.linecorp.b612.android.utils.DeviceInfo;
import com.linecorp.b612.android.utils.DeviceLevel;

public class AppPreferenceImpl implements AppPreference {
	public static final String PREF_TEMP_FILE = "drawTempFile";
	static final String PREFS_APP_INFO = "appInfo";

	static final String PREF_FIRST_INSTALLED = "firstInstall";
	static final String PREF_NEED_TO_SHOW_WELCOME = "firstInstanced";
	static final String PREF_FILTER_INTRO_SHOWN = "filterIntroShown";
	static final String PREF_GL_RENDERER_NAME = "glRendererName";
	static final String PREF_MAX_TEXTURE_SIZE = "maxTextureSize";
	static final String PREF_VISION_LOADED = "visionLoaded";
	static final String PREF_DEVICE_LEVEL = "deviceLevel";
	static final String PREF_VIDEO_SAVE_ALERT = "videoSaveAlert";
	static final String PREF_PULL_TO_CAMERA_VISIBLE = "pullToCameraVisible";
	static final String PREF_CAMERA_CLICKED = "cameraClicked";

	public final HandyPreference appPref;

	static final int DEFAULT_TEXTURE_SIZE = DeviceInfo.DEFAULT_TEXTURE_SIZE;

	public AppPreferenceImpl(Context context) {
		appPref = new HandyPreference(context, PREFS_APP_INFO, Context.MODE_MULTI_PROCESS);
	}

	@Override
	public boolean isFirstInstalled() {
		// Defaults to true, so a fresh store reports a first install until false is stored.
		return appPref.getBoolean(PREF_FIRST_INSTALLED, true);
	}

	@Override
	public void setFirstInstalled(boolean firstInstalled) {
		appPref.putBoolean(PREF_FIRST_INSTALLED, firstInstalled);
	}

	@Override
	public boolean isWelcomeShown() {
		// The key holds the opposite of the flag. Because it defaults to true when absent, this
		// returns false until setWelcomeShown(true) stores false.
		return !appPref.getBoolean(PREF_NEED_TO_SHOW_WELCOME, true);
	}

	@Override
	public void setWelcomeShown(boolean welcomShown) {
		appPref.putBoolean(PREF_NEED_TO_SHOW_WELCOME, !welcomShown);
	}

	@Override
	public boolean isFilterIntroShown() {
		return appPref.getBoolean(PREF_FILTER_INTRO_SHOWN, false);
	}

	@Override
	public void setFilterIntroShown(boolean introShown) {
		appPref.putBoolean(PREF_FILTER_INTRO_SHOWN, introShown);
	}

	@Override
	public int getMaxTextureSize() {
		return appPref.getInt(PREF_MAX_TEXTURE_SIZE, DEFAULT_TEXTURE_SIZE);
	}

	@Override
	public void setMaxTextureSize(int size) {
		appPref.putInt(PREF_MAX_TEXTURE_SIZE, size);
	}

	@Override
	public DeviceLevel getDeviceLevel() {
		// With no stored value, id 0 is passed to DeviceLevel.findLevelById.
		return DeviceLevel.findLevelById(appPref.getInt(PREF_DEVICE_LEVEL, 0));
	}

	@Override
	public void setDeviceLevel(DeviceLevel level) {
		// Persists the enum's level field, which is the id that getDeviceLevel looks up again.
		appPref.putInt(PREF_DEVICE_LEVEL, level.level);
	}

	@Override
	public boolean isNeedToShowVideoDeleteAlert() {
		// Countdown from 3: the first three calls return true as the stored value goes 3→2, 2→1
		// and 1→0. Every later call reads 0 and returns false without writing.
		int remain = appPref.getInt(PREF_VIDEO_SAVE_ALERT, 3);
		if (remain < 1) {
			return false;
		} else {
			appPref.putInt(PREF_VIDEO_SAVE_ALERT, --remain);
			return true;
		}
	}

	/**
	 * Lets AppPreferenceAsyncImpl tell a stored size apart from the DEFAULT_TEXTURE_SIZE fallback.
	 */
	public boolean containsMaxTextureSize() {
		return appPref.contains(PREF_MAX_TEXTURE_SIZE);
	}

	public boolean isVisionLoaded() {
		return appPref.getBoolean(PREF_VISION_LOADED, false);
	}

	/**
	 * One-way: this class has no method that clears PREF_VISION_LOADED.
	 */
	public void setVisionLoaded() {
		appPref.putBoolean(PREF_VISION_LOADED, true);
	}

	@Override
	public boolean pullToCameraVisible() {
		return appPref.getBoolean(PREF_PULL_TO_CAMERA_VISIBLE, true);
	}

	@Override
	public void setPullToCameraVisible(boolean enable) {
		appPref.putBoolean(PREF_PULL_TO_CAMERA_VISIBLE, enable);
	}

	@Override
	public boolean isCameraClicked() {
		return appPref.getBoolean(PREF_CAMERA_CLICKED, false);
	}

	@Override
	public void setCameraClicked(boolean enable) {
		appPref.putBoolean(PREF_CAMERA_CLICKED, enable);
	}

	@Override
	public void setGlRendererName(String glRendererName) {
		appPref.putString(PREF_GL_RENDERER_NAME, glRendererName);
	}

	@Override
	public String getGlRendererName() {
		// The empty-string default is non-null, so AppPreferenceAsyncImpl caches it and does not
		// reread it.
		return appPref.getString(PREF_GL_RENDERER_NAME, "");
	}
}
