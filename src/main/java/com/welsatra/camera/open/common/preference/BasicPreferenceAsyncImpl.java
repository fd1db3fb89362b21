/*
 * A lazily created singleton caches BasicPreference values, plus the home background, in front of
 * a BasicPreferenceImpl. Getters fill a field from the store on the first read. The push, locale
 * and skin setters queue the write through HandyExecutor and then send a BASIC_PREFERENCE settings
 * broadcast. The home flag, detail-list flags and background are written directly. setContext must
 * come before the first instance() call, since impl is built from the static context at
 * construction.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.camera.open.common.receiver.SettingsChangedReceiver;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.common.android.utils.helper.HandyExecutor;

public class BasicPreferenceAsyncImpl implements BasicPreference, Refreshable {
	static BasicPreferenceAsyncImpl instance;
	static Context context;

	BasicPreferenceAsyncImpl() {
	}

	public static BasicPreferenceAsyncImpl instance() {
		if (instance == null) {
			instance = new BasicPreferenceAsyncImpl();
		}
		return instance;
	}

	public static void setContext(Context context) {
		BasicPreferenceAsyncImpl.context = context;
	}

	public BasicPreferenceImpl impl = new BasicPreferenceImpl(context);

	Boolean pushNotification;
	/**
	 * volatile so that assignments made inside the queued Runnables of setLocale and refresh are
	 * visible to any thread that reads these fields.
	 */
	volatile LocaleType locale;
	volatile Boolean isUseDefaultLocale;
	/**
	 * Primitive, so 0 also means "not loaded": a stored version code of 0 is read again from impl
	 * on every call.
	 */
	int lastestVersionCode;
	Boolean useHomeFlag;
	SkinType skinType;
	Boolean stampAutoDetailListLoaded;
	Boolean frameAutoDetailListLoaded;
	HomeBackground background;

	@Override
	public boolean getPushNotification() {
		if (pushNotification == null) {
			pushNotification = impl.getPushNotification();
		}

		return pushNotification;
	}

	@Override
	public void setPushNotification(final boolean pushNotification) {
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setPushNotification(pushNotification);
				sendBroadcast();
			}
		});
		this.pushNotification = pushNotification;
	}

	@Override
	public boolean isUseDefaultLocale() {
		if (isUseDefaultLocale == null) {
			isUseDefaultLocale = impl.isUseDefaultLocale();
		}
		return isUseDefaultLocale;
	}

	@Override
	public LocaleType getLocale() {
		if (locale == null) {
			locale = impl.getLocale();
		}

		return locale;
	}

	@Override
	public LocaleType getDefaultLocale() {
		return impl.getDefaultLocale();
	}

	@Override
	public void refresh() {
		// Rereads only locale, push flag and skin type; isUseDefaultLocale and the other caches
		// keep their values.
		HandyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				locale = impl.getLocale();
				pushNotification = impl.getPushNotification();
				skinType = impl.getSkinType();
			}
		});
	}

	@Override
	public void setLocale(final LocaleType localeType) {
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setLocale(localeType);
				// Cleared after the store write, so the next isUseDefaultLocale call reloads the
				// flag for the new locale.
				isUseDefaultLocale = null;
				sendBroadcast();
			}
		});
		this.locale = localeType;
	}

	@Override
	public void sendBroadcast() {
		SettingsChangedReceiver.sendBroadcast(context, SettingsChangedReceiver.SettingsType.BASIC_PREFERENCE);
	}

	@Override
	public int getLatestVersionCode() {
		if (lastestVersionCode == 0) {
			lastestVersionCode = impl.getLatestVersionCode();
		}
		return lastestVersionCode;
	}

	@Override
	public void setLatestVersionCode(final int latestVersionCode) {
		// Queued like the other setters but sends no broadcast.
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				impl.setLatestVersionCode(latestVersionCode);
			}
		});
		lastestVersionCode = latestVersionCode;
	}

	@Override
	public boolean getUseHomeFlag() {
		if (useHomeFlag == null) {
			useHomeFlag = impl.getUseHomeFlag();
		}
		return useHomeFlag;
	}

	@Override
	public void setUseHomeFlag(boolean useHomeFlag) {
		// Written synchronously. The tooltip flag clear runs on every call, even when the flag
		// does not change.
		impl.setUseHomeFlag(useHomeFlag);
		TooltipPreferenceAsyncImpl.instance().clearNeedToShowTooltipFlag(5000);
		this.useHomeFlag = useHomeFlag;
	}

	@Override
	public SkinType getSkinType() {
		if (skinType == null) {
			skinType = impl.getSkinType();
		}

		return skinType;
	}

	@Override
	public void setSkinType(final SkinType skinType) {
		HandyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				impl.setSkinType(skinType);
				sendBroadcast();
			}
		});
		this.skinType = skinType;
	}

	public HomeBackground getHomeBackground() {
		if (background == null) {
			background = impl.getHomeBackground();
		}

		return background;
	}

	public void setHomeBackground(HomeBackground background) {
		// Applies set to the cached object, loading it first if needed, instead of replacing the
		// reference, and then persists the given background.
		getHomeBackground().set(background);
		impl.setHomeBackground(background);
	}

	public void saveHasUserPhoto(boolean hasUserPhoto) {
		// Not cached: passes straight through to impl.
		impl.saveHasUserPhoto(hasUserPhoto);
	}

	public boolean loadHasUserPhoto() {
		return impl.loadHasUserPhoto();
	}

	@Override
	public boolean isStampAutoDetailListLoaded() {
		if (stampAutoDetailListLoaded == null) {
			stampAutoDetailListLoaded = impl.isStampAutoDetailListLoaded();
		}
		return stampAutoDetailListLoaded;
	}

	@Override
	public void setStampAutoDetailListLoaded(boolean stampAutoDetailList) {
		// Written synchronously with no broadcast; the cache is updated after the store.
		impl.setStampAutoDetailListLoaded(stampAutoDetailList);
		this.stampAutoDetailListLoaded = stampAutoDetailList;
	}

	@Override
	public boolean isFrameAutoDetailListLoaded() {
		if (frameAutoDetailListLoaded == null) {
			frameAutoDetailListLoaded = impl.isFrameAutoDetailListLoaded();
		}
		return frameAutoDetailListLoaded;
	}

	@Override
	public void setFrameAutoDetailListLoaded(boolean isFrameAutoDetailListLoaded) {
		impl.setFrameAutoDetailListLoaded(isFrameAutoDetailListLoaded);
		this.frameAutoDetailListLoaded = isFrameAutoDetailListLoaded;
	}

}
