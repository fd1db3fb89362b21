package com.welsatra.camera.open.resource.helper;

import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;

/**
 * Rules that depend on the user's country.
 */
public class LocaleHelper {

    /** Countries where a camera must sound its shutter, so muting it needs the user's consent. */
    static final String[] SHUTTER_SOUND_COUNTRIES = {"JP", "KR"};

    private LocaleHelper() {
    }

    public static boolean needToShowMuteAlert() {
        String country = SuffixedUrlBuilder.getCountry();
        for (String c : SHUTTER_SOUND_COUNTRIES) {
            if (c.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }
}
