/*
 * Returns a language tag or ISO country code for a locale, using the device default locale when
 * the argument is null; the no-argument overloads pass null to get that default.
 */
package com.welsatra.common.android.notice.util;

import com.welsatra.common.android.notice.commons.LanguageTagBuilder;

import java.util.Locale;

public class LanguageUtil {
	
    public static String getLanguageCode() {
        return getLanguageCode(null);
    }

    public static String getLanguageCode(Locale locale) {
        return LanguageTagBuilder.build((locale != null) ? locale : Locale.getDefault());
    }

    public static String getCountryCode() {
        return getCountryCode(null);
    }

    public static String getCountryCode(Locale locale) {
        return ((locale != null) ? locale : Locale.getDefault()).getCountry();
    }
}
