/*
 * Static helpers that report the device country and language, each falling back to "Unknown", and
 * a root check handed to one shared RootChecker.
 */
package com.navercorp.nelo2.android.util;

import android.telephony.TelephonyManager;

import java.util.Locale;

public class AndroidUtil {

	private static RootChecker rootChecker = new RootChecker();
	
	public static String getCountry(TelephonyManager manager) {
        if (manager == null) {
            return "Unknown";
        }
        // The network country ISO is preferred, then the default locale's country, then "Unknown",
        // with each StringUtils.defaultIsNull call supplying the next fallback.
        return StringUtils.defaultIsNull(manager.getNetworkCountryIso(), StringUtils.defaultIsNull(Locale.getDefault().getCountry(), "Unknown"));
    }   
	
	public static String getLocale(){
		return StringUtils.defaultIsNull(Locale.getDefault().getLanguage(), "Unknown");
	}

	public static boolean isRooted(){
		return rootChecker.isRootAvailable();	
	}
}
