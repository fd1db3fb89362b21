/*
 * Turns a Locale into a short language tag: the language code, with Indonesian's legacy "in"
 * mapped to "id", plus a Hans or Hant script subtag for Chinese; no region is written.
 */
package com.welsatra.common.android.notice.commons;

import java.util.Locale;

public final class LanguageTagBuilder {

    private LanguageTagBuilder() {
    }

    public static String build(final Locale locale) {
        if (locale == null) {
            return "";
        }

        final String language = locale.getLanguage();
        if (StringUtils.isEmpty(language)) {
            return "";
        }

        String parsedLanguage = language;

        // Java reports Indonesian with the legacy code "in", so Locale("in", "ID") yields "id".
        final boolean in = "in".equals(language);
        if (in) {
            parsedLanguage = "id";
        }

        String script = null;

        final boolean chinese = "zh".equals(language);
        if (chinese) {
            final String country = locale.getCountry();

            boolean simplified = false;
            // Chinese with no country counts as simplified, otherwise only CN does, so zh_CN gives
            // "zh-Hans" and zh_TW or zh_HK give "zh-Hant".
            if (StringUtils.isEmpty(country)) {
                simplified = true;
            } else {
                simplified = Locale.SIMPLIFIED_CHINESE.getCountry().equals(country);
            }

            if (simplified) {
                script = "Hans";
            } else {
                script = "Hant";
            }
        }

        return build(parsedLanguage, script, null);
    }

    /**
     * Returns "" for an empty language; the script follows a hyphen only when it is non-empty.
     */
    static String build(final String language, final String script, final String region) {
        if (StringUtils.isEmpty(language)) {
            return "";
        }

        final StringBuilder sb = new StringBuilder(10);
        sb.append(language);
        if (StringUtils.isNotEmpty(script)) {
            sb.append('-').append(script);
        }
        return sb.toString();
    }

}
