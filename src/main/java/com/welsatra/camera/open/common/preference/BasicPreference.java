/*
 * Declares general app settings: push notifications, locale with a default-locale query, latest
 * version code, home flag, skin type, and whether the stamp and frame auto detail lists were
 * loaded. BasicPreferenceAsyncImpl implements it with a cache.
 */
package com.welsatra.camera.open.common.preference;

import com.welsatra.camera.open.common.skin.SkinType;

public interface BasicPreference {

	boolean getPushNotification();

	void setPushNotification(boolean pushNotification);

	boolean isUseDefaultLocale();

	LocaleType getLocale();

	LocaleType getDefaultLocale();

	void setLocale(LocaleType localeType);

	int getLatestVersionCode();

	void setLatestVersionCode(int latestVersionCode);

	boolean getUseHomeFlag();

	void setUseHomeFlag(boolean useHomeFlag);

	SkinType getSkinType();

	void setSkinType(SkinType skinType);

	boolean isStampAutoDetailListLoaded();

	void setStampAutoDetailListLoaded(boolean stampAutoDetailList);

	boolean isFrameAutoDetailListLoaded();

	void setFrameAutoDetailListLoaded(boolean isFrameAutoDetailListLoaded);

}
