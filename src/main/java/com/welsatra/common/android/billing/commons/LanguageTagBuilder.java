/*
 * Turns a Locale into a short language tag made of the language plus, for Chinese only, a script
 * subtag. Indonesian, which Locale reports as the legacy code "in", becomes "id". Chinese gets
 * "Hans" when the country is empty or matches SIMPLIFIED_CHINESE and "Hant" otherwise. The region
 * argument of the inner build is accepted but never appended.
 */
package com.welsatra.common.android.billing.commons;

import java.util.Locale;

public final class LanguageTagBuilder {

    private LanguageTagBuilder() {
    }

    /**
     * Examples: Locale("zh", "TW") gives "zh-Hant", Locale("zh") gives "zh-Hans", Locale("in",
     * "ID") gives "id", and a null locale or one with an empty language gives "".
     */
    public static String build(final Locale locale) {
        if(locale == null) {
            return "";
        }
        final String language = locale.getLanguage();
        if(StringUtils.isEmpty(language)) {
            return "";
        }

        return build(
            ("in".equals(language))
                    ? "id"
                    : language,
            ("zh".equals(language))
                    ? (StringUtils.isEmpty(locale.getCountry())
                            || Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry()))
                        ? "Hans"
                        : "Hant"
                    : null,
            null
        );
    }

    /**
     * An empty language gives "", and a null or empty script leaves only the language.
     */
    static String build(final String language, final String script, @SuppressWarnings("UnusedParameters") final String region) {
        if(StringUtils.isEmpty(language)) {
            return "";
        }
        final StringBuilder buf = new StringBuilder(10);
        buf.append(language);

        if(StringUtils.isNotEmpty(script)) {
            buf.append('-').append(script);
        }

        return buf.toString();
    }

}
