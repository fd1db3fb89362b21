// Stand-in for the maker's shared library (not served): the languages a locale set can offer.
package jp.naver.android.commons.util;

import java.util.Locale;

public enum LocaleFlag {
    en(Locale.ENGLISH, "en"),
    ja(Locale.JAPANESE, "ja"),
    ko(Locale.KOREAN, "ko"),
    zh_CN(Locale.SIMPLIFIED_CHINESE, "zh-Hans"),
    zh_TW(Locale.TRADITIONAL_CHINESE, "zh-Hant");

    public final Locale locale;
    public final String languageTag;

    LocaleFlag(Locale locale, String languageTag) {
        this.locale = locale;
        this.languageTag = languageTag;
    }

    /**
     * Null for a null locale or a language not listed. Chinese with no country or CN is zh_CN,
     * with any other country zh_TW.
     */
    public static LocaleFlag getInstance(Locale locale) {
        if (locale == null) {
            return null;
        }
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            return country.isEmpty() || "CN".equals(country) ? zh_CN : zh_TW;
        }
        for (LocaleFlag flag : values()) {
            if (flag.locale.getLanguage().equals(language)) {
                return flag;
            }
        }
        return null;
    }
}
