/*
 * Keeps an in-memory cache of AppPreference values in front of an AppPreferenceImpl store, reached
 * through the lazily created singleton from instance(). Each getter loads its field from the store
 * on the first read, while the field is still null. Most setters update the field in the caller,
 * queue the store write through HandyExecutor and then send an APP_PREFERENCE settings broadcast.
 * setContext must run before the first instance() call, because the impl field is built from the
 * static context when the singleton is constructed.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.receiver.SettingsChangedReceiver;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.linecorp.b612.android.utils.DeviceInfo;
import com.linecorp.b612.android.utils.DeviceLevel;

import jp.naver.android.commons.lang.StringUtils;

public class AppPreferenceAsyncImpl implements AppPreference, Refreshable {
	static AppPreferenceAsyncImpl instance;
	static Context context;

	public static void setContext(Context context) {
		AppPreferenceAsyncImpl.context = context;
	}

	public AppPreferenceImpl impl = new AppPreferenceImpl(context);

	private AppPreferenceAsyncImpl() {

	}

	public static AppPreferenceAsyncImpl instance() {
		if (instance == null) {
			instance = new AppPreferenceAsyncImpl();
		}
		return instance;
	}

	/**
	 * Boxed fields use null to mean "not loaded yet", so a stored false or 0 is still cached after
	 * the first read.
	 */
	Boolean welcomeShown;

	Boolean firstInstalled;

	Boolean filterIntroShown;

	Integer maxTextureSize;

	private String glRendererName;

	DeviceLevel deviceLevel;

	Boolean pullToCameraVisible;

	Boolean cameraClicked;

	@Override
	public boolean isWelcomeShown() {
		if (welcomeShown == null) {
			welcomeShown = impl.isWelcomeShown();
		}
		return welcomeShown;
	}

	@Override
	public void setWelcomeShown(final boolean welcomeShown) {
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setWelcomeShown(welcomeShown);
				sendBroadcast();
			}
		});
		// The cache is assigned in the caller once execute returns, whenever the Runnable writes
		// the store, so getters see the new value at once.
		this.welcomeShown = welcomeShown;
	}

	@Override
	public boolean isFirstInstalled() {
		if (firstInstalled == null) {
			firstInstalled = impl.isFirstInstalled();
		}
		return firstInstalled;
	}

	@Override
	public void setFirstInstalled(final boolean firstInstalled) {
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setFirstInstalled(firstInstalled);
				sendBroadcast();
			}
		});
		this.firstInstalled = firstInstalled;
	}

	@Override
	public void refresh() {
		// Only the five boolean flags are reread; texture size, renderer name and device level
		// keep their cached values.
		HandyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				welcomeShown = impl.isWelcomeShown();
				firstInstalled = impl.isFirstInstalled();
				filterIntroShown = impl.isFilterIntroShown();
				pullToCameraVisible = impl.pullToCameraVisible();
				cameraClicked = impl.isCameraClicked();
			}
		});
	}

	@Override
	public void sendBroadcast() {
		SettingsChangedReceiver.sendBroadcast(context, SettingsChangedReceiver.SettingsType.APP_PREFERENCE);
	}

	@Override
	public boolean isFilterIntroShown() {
		if (filterIntroShown == null) {
			filterIntroShown = impl.isFilterIntroShown();
		}
		return filterIntroShown;
	}

	@Override
	public void setFilterIntroShown(final boolean filterIntroShown) {
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setFilterIntroShown(filterIntroShown);
				sendBroadcast();
			}
		});
		this.filterIntroShown = filterIntroShown;
	}

	@Override
	public int getMaxTextureSize() {
		if (maxTextureSize == null) {
			maxTextureSize = impl.getMaxTextureSize();
		}
		return maxTextureSize;
	}

	@Override
	public void setMaxTextureSize(final int maxTextureSize) {
		// Sizes of zero or less are ignored and leave both the cache and the store unchanged.
		if (maxTextureSize <= 0) {
			return;
		}

		// The setter skips only when the value matches and the key already exists. With an empty
		// store, getMaxTextureSize returns DEFAULT_TEXTURE_SIZE, so setting that same default is
		// still written once.
		if (getMaxTextureSize() == maxTextureSize && impl.containsMaxTextureSize()) {
			return;
		}
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The size is stored first. The following setDeviceLevel call returns early if the
				// rebuilt level equals the cached one, so the level event fires only on a real
				// change.
				impl.setMaxTextureSize(maxTextureSize);
				// 텍스처 크기가 바뀌면 기기 레벨도 다시 계산한다.
				setDeviceLevel(DeviceInfo.buildDeviceLevel());
			}
		});
		this.maxTextureSize = maxTextureSize;
		// Posted from the calling thread after the cache update; no settings broadcast is sent for
		// texture size.
		BusHolder.gBus.post(TextureSizeChanged.TEXTURE_SIZE_CHANGED);
	}

	@Override
	public void setGlRendererName(String glRendererName) {
		// Null or empty names and names equal to the cache are dropped, and a change is written
		// synchronously. If the cache was never loaded it is null, so the name is written even
		// when the store already holds it.
		if (StringUtils.isEmpty(glRendererName)) {
			return;
		}
		if (glRendererName.equals(this.glRendererName)) {
			return;
		}
		this.glRendererName = glRendererName;
		impl.setGlRendererName(glRendererName);
	}

	@Override
	public String getGlRendererName() {
		if (glRendererName == null) {
			glRendererName = impl.getGlRendererName();
		}
		return glRendererName;
	}

	@Override
	public DeviceLevel getDeviceLevel() {
		if (deviceLevel == null) {
			deviceLevel = impl.getDeviceLevel();
		}
		return deviceLevel;
	}

	@Override
	public void setDeviceLevel(final DeviceLevel deviceLevel) {
		// Enum identity check against the cached or freshly loaded level. An unchanged level posts
		// no event and does not rebuild DeviceStrategy.
		if (getDeviceLevel() == deviceLevel) {
			return;
		}
		HandyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				impl.setDeviceLevel(deviceLevel);
			}
		});
		this.deviceLevel = deviceLevel;
		BusHolder.gBus.post(DeviceLevelChanged.DEVICE_LEVEL_CHANGED);
		DeviceStrategy.build();
	}

	@Override
	public boolean pullToCameraVisible() {
		if (pullToCameraVisible == null) {
			pullToCameraVisible = impl.pullToCameraVisible();
		}
		return pullToCameraVisible;
	}

	@Override
	public void setPullToCameraVisible(final boolean visible) {
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setPullToCameraVisible(visible);
				sendBroadcast();
			}
		});
		this.pullToCameraVisible = visible;
	}

	@Override
	public boolean isCameraClicked() {
		if (cameraClicked == null) {
			cameraClicked = impl.isCameraClicked();
		}
		return cameraClicked;
	}

	@Override
	public void setCameraClicked(final boolean clicked) {
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setCameraClicked(clicked);
				sendBroadcast();
			}
		});
		this.cameraClicked = clicked;
	}

	@Override
	public boolean isNeedToShowVideoDeleteAlert() {
		// Not cached: every call goes to impl, which lowers a stored counter, so each call has a
		// side effect.
		return impl.isNeedToShowVideoDeleteAlert();
	}
}
