/*
 * Reads the app's current locale from the application context's configuration and classifies
 * locales by language for number display.
 */
package com.welsatra.camera.open.gallery.util;

import android.content.res.Configuration;

import com.welsatra.camera.open.gallery.GalleryInitializer;

import java.util.Locale;

public class LocaleUtils {

    /**
     * キロ/ミリオンかで統一しない言語
     */
    private final static String[] NON_ENGLISH_LANGUAGES = { Locale.JAPANESE.getLanguage(), Locale.KOREAN.getLanguage(), Locale.CHINESE.getLanguage() };

    /**
     * アプリの言語を返す.
     */
    public static Locale getAppLocale() {
        final Configuration config = GalleryInitializer.getAppContext().getResources().getConfiguration();
        return config.locale;
    }

    /**
     * 英語を話すロケールか判定する.<br/>
     * 英語を話さない場合は、キロ/ミリオンかで表示を統一しない.
     *
     * @param locale 使用する言語
     * @return trueなら英語圏
     */
    public static boolean isEnglishSpeakingLocale(Locale locale) {
        // Only the language code is compared, so every region of these three languages matches,
        // and any other language, French included, returns true.
        final String lang = locale.getLanguage();
        for (String nonLang : NON_ENGLISH_LANGUAGES) {
            if (nonLang.equals(lang)) {
                return false;
            }
        }
        return true;
    }

    /**
     * キロ/ミリオンで表記統一する言語か判定する.
     *
     * @param locale 使用する言語
     * @return trueなら英語圏
     */
    public static boolean isKiloAndMillonUsingLocale(Locale locale) {
        return isEnglishSpeakingLocale(locale);
    }
}
