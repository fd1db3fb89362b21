/*
 * Enumerates the supported UI languages, each carrying its Locale and a language tag built by
 * LanguageTagBuilder, such as "en" or "zh-Hant". getInstance maps any Locale to one of these
 * constants through a language-keyed map. The two Chinese constants share the key "zh", so for
 * them the country decides the result.
 */
package com.welsatra.common.android.billing.commons;

import java.util.HashMap;
import java.util.Locale;

public enum LocaleFlag {

    en(Locale.ENGLISH),
    ja(Locale.JAPANESE),
    ko(Locale.KOREAN),
    zh_CN(Locale.SIMPLIFIED_CHINESE),
    zh_TW(Locale.TRADITIONAL_CHINESE),
    ;

    /**
     * Keyed by language only. zh_TW's entry overwrites zh_CN's under "zh", but getInstance
     * resolves both by country, so the overwrite does not matter.
     */
    private static final HashMap<String, LocaleFlag> langToFlagMap = new HashMap<String, LocaleFlag>();

    public final Locale locale;
    public final String languageTag;

    static {
        final LocaleFlag[] tags = values();
        for(final LocaleFlag tag : tags) {
            langToFlagMap.put(tag.locale.getLanguage(), tag);
        }
    }

    LocaleFlag(final Locale locale) {
        this.locale = locale;
        this.languageTag = LanguageTagBuilder.build(locale);
    }

    /**
     * Returns null for a null locale or an unsupported language. Examples: Locale("zh", "HK")
     * gives zh_TW, Locale.CHINESE with no country gives zh_CN, and Locale.FRENCH gives null.
     */
    public static LocaleFlag getInstance(final Locale locale) {
        if(locale == null) {
            return null;
        }
        LocaleFlag flag = langToFlagMap.get(locale.getLanguage());

        if(flag != null) {
            switch(flag) {
                case zh_CN:
                case zh_TW:
                    flag = (StringUtils.isEmpty(locale.getCountry())
                            || Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry()))
                        ? zh_CN
                        : zh_TW;
                    break;
            }
        }

        return flag;
    }

}
