/*
 * Keeps tag-manager flags in a private preference file: the install log is pending, ads on or off,
 * and house ads on or off. Each read defaults to false. The single instance is built lazily from
 * the static context, so setContext must run before the first instance() call, including the one
 * inside checkAndUpdate.
 */
package com.welsatra.camera.open.common.gtm;

import android.content.Context;

import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.HandyPreference;

public class GTMPreference {
	private static final String PREFERENCE_FILE_NAME = "google.tag.manager.pref";
	private final HandyPreference pref;

	private static final String KEY_NEED_INSTALL_LOG = "key.need.install.log";
	private static final String KEY_ADMOB_ON_OFF = "key.admob.on.off";
	private static final String KEY_ADMOB_HOUSE = "key.admob.house";

	private static GTMPreference instance;
	private static Context context;
	public static GTMPreference instance() {
		if (instance == null) {
			instance = new GTMPreference(context);
		}
		return instance;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	private GTMPreference(Context ctx) {
		pref = new HandyPreference(ctx, PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}

	public boolean isNeedToSendGTM() {
		return pref.getBoolean(KEY_NEED_INSTALL_LOG, false);
	}

	public void putNeedToSendGTM(boolean isNeed) {
		pref.putBoolean(KEY_NEED_INSTALL_LOG, isNeed);
	}

	public boolean admobOnOff() {
		return pref.getBoolean(KEY_ADMOB_ON_OFF, false);
	}

	public void putAdmobOnOff(boolean onOff) {
		pref.putBoolean(KEY_ADMOB_ON_OFF, onOff);
	}

	public boolean admobHouse() {
		return pref.getBoolean(KEY_ADMOB_HOUSE, false);
	}

	public void putAdmobHouse(boolean houseOnOff) {
		pref.putBoolean(KEY_ADMOB_HOUSE, houseOnOff);
	}
	
	/**
	 * Sets the need-to-send flag only when the basic preferences report a latest version code of
	 * 0; otherwise the stored flag is left unchanged.
	 */
	public static void checkAndUpdate() {
	    if(BasicPreferenceAsyncImpl.instance().getLatestVersionCode() == 0) {
	        instance().putNeedToSendGTM(true);
	    }
	}
}
