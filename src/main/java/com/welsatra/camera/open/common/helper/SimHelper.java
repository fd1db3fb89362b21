/*
 * Reports the SIM country ISO code in upper case, unless an emulated value has been set, and
 * caches the first result on request. setContext must be called first, because the lookup uses the
 * static context.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;

import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.TelephonyManagerHelper;

import jp.naver.android.commons.lang.StringUtils;

public class SimHelper {
	private static Context context;
	private static String cachedCountryIso;
	
	private static String emulatedCoountryIso;
	
	public static void setEmulatedCoountryIso(String emulatedCoountryIso) {
		SimHelper.emulatedCoountryIso = emulatedCoountryIso;
	}
	
	public static String getCountryIso() {
		// A non-empty emulated value bypasses the telephony lookup entirely.
		if(StringUtils.isNotEmpty(emulatedCoountryIso)) {
			return emulatedCoountryIso;
		}
		try {
			return TelephonyManagerHelper.INSTANCE.getTelephonyManager(context).getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			// Any failure, including a missing context, is logged and yields an empty string.
			ELog.e(e);
			return "";
		}
	}
	
	public static void setContext(Context context) {
		SimHelper.context = context;
	}
	
	public static String getCachedCountryIso() {
		// The first result is kept even when it is empty, so a later setEmulatedCoountryIso call
		// does not change what this returns.
		if(cachedCountryIso == null) {
			cachedCountryIso = getCountryIso();
		}
		return cachedCountryIso;
	}
}
