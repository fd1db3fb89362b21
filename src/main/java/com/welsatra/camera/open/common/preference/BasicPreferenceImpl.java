/*
 * Persists app-wide settings in a multi-process preference file named by PREFERENCE_FILE_NAME,
 * through a HandyPreference wrapper: display language, skin, last version code, push and home
 * flags, home background and two load flags. Each getter reads one key with a fixed default, and
 * each setter writes that key straight back, so the object caches no values apart from the locale
 * table. Language resolution draws on three sources. It uses the stored save id, plus the stored
 * version code, which decides whether that id still needs migrating. When no id has been stored,
 * it uses the JVM default locale instead.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.camera.open.common.skin.SkinType;

import java.util.HashMap;
import java.util.Locale;

import jp.naver.android.commons.lang.LogObject;

public class BasicPreferenceImpl implements BasicPreference {

    /**
     * Shared logger tag, used here only to log the system locale while the default language is
     * resolved.
     */
    public static final LogObject LOG = new LogObject("basic");

    private static final String PREF_SKIN_TYPE = "skinType";
    private static final String PREF_KEY_LOCALE = "locale";
    /**
     * The key string is spelled as it stands on disk, and values already saved live under exactly
     * this spelling.
     */
    private static final String PREF_KEY_LATEST_VERSION = "lastestVersion";
    private static final String PREF_KEY_PUSH_NOTIFICATION = "pushNotification";
    private static final String PREF_KEY_USE_LINE_GALLERY = "useLineGallery";
    private static final String PREF_KEY_HOME_ENABLED = "homeEnabledEx";
    private static final String PREF_KEY_BG_SELECTED_VALUE = "bgSelectedIndex";
    private static final String PREF_KEY_BG_BLUR = "bgBlur";
    private static final String PREF_KEY_BG_BRIGHTNESS = "bgBrightness";
    private static final String PREF_KEY_BG_HAS_USER_PHOTO = "bgHasUserPhoto";
    private static final String PREF_KEY_STAMP_AUTO_DETAIL_LOADED = "stampAutoDetailLoaded";
    private static final String PREF_KEY_FRAME_AUTO_DETAIL_LOADED = "frameAutoDetailLoaded";

    public static final String PREFERENCE_FILE_NAME = "basicSettings";

    private final HandyPreference pref;

    /**
     * Keys are matched by Locale.equals, which compares language, country and variant, so each
     * language gets entries for its country forms and a bare-language form; a locale such as es_MX
     * matches none of them and resolves to English.
     */
    private HashMap<Locale, LocaleType> defaultLocaleMap = new HashMap<Locale, LocaleType>();

    /**
     * Package-private, so instances are created within this package; the locale table is filled
     * once here and not changed afterwards.
     */
    BasicPreferenceImpl(Context context) {
        // MODE_MULTI_PROCESS asks the platform to reload the file so that values written by
        // another process of the app are seen on later reads.
        this.pref = new HandyPreference(context, PREFERENCE_FILE_NAME, Context.MODE_MULTI_PROCESS);
        initLocaleMap();
    }

    private void initLocaleMap() {
        defaultLocaleMap.put(Locale.JAPAN, LocaleType.JAPANESE);
        defaultLocaleMap.put(Locale.JAPANESE, LocaleType.JAPANESE);
        defaultLocaleMap.put(Locale.KOREA, LocaleType.KOREAN);
        defaultLocaleMap.put(Locale.KOREAN, LocaleType.KOREAN);
        defaultLocaleMap.put(Locale.CHINA, LocaleType.CHINA);
        defaultLocaleMap.put(Locale.CHINESE, LocaleType.CHINA);
        defaultLocaleMap.put(Locale.SIMPLIFIED_CHINESE, LocaleType.CHINA);
        // Locale.CHINA, SIMPLIFIED_CHINESE and PRC all equal zh_CN, so these puts overwrite a
        // single key with the same value.
        defaultLocaleMap.put(Locale.PRC, LocaleType.CHINA);
        defaultLocaleMap.put(Locale.TAIWAN, LocaleType.TAIWAN);
        defaultLocaleMap.put(Locale.TRADITIONAL_CHINESE, LocaleType.TAIWAN);
        defaultLocaleMap.put(new Locale("th", "TH"), LocaleType.THAILAND);
        defaultLocaleMap.put(new Locale("th", ""), LocaleType.THAILAND);

        defaultLocaleMap.put(Locale.FRANCE, LocaleType.FRENCH);
        defaultLocaleMap.put(Locale.FRENCH, LocaleType.FRENCH);
        defaultLocaleMap.put(new Locale("es", "ES"), LocaleType.SPANISH);
        defaultLocaleMap.put(new Locale("es", "US"), LocaleType.SPANISH);
        defaultLocaleMap.put(new Locale("es", ""), LocaleType.SPANISH);
        defaultLocaleMap.put(new Locale("in", "IN"), LocaleType.INDONESIAN);
        defaultLocaleMap.put(new Locale("in", "ID"), LocaleType.INDONESIAN);
        defaultLocaleMap.put(new Locale("in", ""), LocaleType.INDONESIAN);
        defaultLocaleMap.put(new Locale("pt", "BR"), LocaleType.BRASILEIRO);
        defaultLocaleMap.put(new Locale("pt", ""), LocaleType.BRASILEIRO);
        defaultLocaleMap.put(new Locale("hi", "IN"), LocaleType.HINDI);
        defaultLocaleMap.put(new Locale("hi", "ID"), LocaleType.HINDI);
        defaultLocaleMap.put(new Locale("hi", ""), LocaleType.HINDI);
        defaultLocaleMap.put(new Locale("ru", "RU"), LocaleType.RUSSIAN);
        defaultLocaleMap.put(new Locale("ru", ""), LocaleType.RUSSIAN);
        defaultLocaleMap.put(new Locale("ms", "MY"), LocaleType.MALAY);
        defaultLocaleMap.put(new Locale("ms", ""), LocaleType.MALAY);
        defaultLocaleMap.put(new Locale("vi", "VN"), LocaleType.VIETNAMESE);
        defaultLocaleMap.put(new Locale("vi", ""), LocaleType.VIETNAMESE);
        defaultLocaleMap.put(new Locale("pt", "PT"), LocaleType.PORTUGUESE);
        defaultLocaleMap.put(new Locale("it", "IT"), LocaleType.ITALIANO);
        defaultLocaleMap.put(new Locale("it", ""), LocaleType.ITALIANO);
        defaultLocaleMap.put(new Locale("de", "DE"), LocaleType.DEUTSCH);
        defaultLocaleMap.put(new Locale("de", ""), LocaleType.DEUTSCH);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUseDefaultLocale() {
        // -1 is the sentinel for a user who never picked a language; setLocale is the only writer
        // of this key shown here.
        int db_locale_id = pref.getInt(PREF_KEY_LOCALE, -1);
        return db_locale_id == -1;
    }

    /**
     * {@inheritDoc}
     *
     * @see BasicPreference#getLocale()
     * @see LocaleType
     */
    @Override
    public LocaleType getLocale() {
        int db_locale_id = pref.getInt(PREF_KEY_LOCALE, -1);

        if (db_locale_id == -1) {
            return getDefaultLocale();
        } else {
            LocaleType locale = LocaleType.getLocaleTypeByLanguageSaveId(db_locale_id);
            // Ids saved while the stored version code is below 63 go through LanguageMigrationUtil
            // first. A missing version code reads as 0, so it also triggers the conversion. With
            // version code 62 the id is converted, and with 63 it is returned as looked up.
            if (getLatestVersionCode() < 63) {
                locale = LanguageMigrationUtil.convertLanguageIdFromOldVersion(locale);
            }
            return locale;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocaleType getDefaultLocale() {
        // Read on every call, so a change of the system language is picked up on the next lookup.
        Locale systemLocale = Locale.getDefault();
        LocaleType locale = defaultLocaleMap.get(systemLocale);
        // Any locale absent from the table, including regional variants that are not listed, falls
        // back to English.
        if (locale == null) {
            LOG.warn("System locale is " + systemLocale.toString());
            locale = LocaleType.ENGLISH;
        }
        LOG.warn("System locale is " + systemLocale.toString());

        return locale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLocale(final LocaleType locale) {
        // Stores the enum's save id, which getLocale maps back through
        // getLocaleTypeByLanguageSaveId; a null locale throws NullPointerException here.
        pref.putInt(PREF_KEY_LOCALE, locale.languageIdForSave);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLatestVersionCode() {
        // 0 when nothing has been stored yet, which getLocale then treats as below 63.
        return pref.getInt(PREF_KEY_LATEST_VERSION, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLatestVersionCode(final int versionCode) {
        pref.putInt(PREF_KEY_LATEST_VERSION, versionCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getPushNotification() {
        // Push notifications read as on until false has been stored.
        return pref.getBoolean(PREF_KEY_PUSH_NOTIFICATION, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPushNotification(final boolean enabled) {
        pref.putBoolean(PREF_KEY_PUSH_NOTIFICATION, enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getUseHomeFlag() {
        // Read from a key whose stored string differs from the constant's name; also defaults to
        // true.
        return pref.getBoolean(PREF_KEY_HOME_ENABLED, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUseHomeFlag(boolean on) {
        pref.putBoolean(PREF_KEY_HOME_ENABLED, on);
    }

    /**
     * get skin type value from shared preference
     */
    @Override
    public SkinType getSkinType() {
        // With no stored value, the default constant's value goes through getThemeTypeFromValue
        // just like a stored one.
        int skinType = pref.getInt(PREF_SKIN_TYPE, SkinType.LINECAMERA.value);
        return SkinType.getThemeTypeFromValue(skinType);
    }

    /**
     * update skin type value to preference
     */
    @Override
    public void setSkinType(final SkinType type) {
        pref.putInt(PREF_SKIN_TYPE, type.value);
    }

    public HomeBackground getHomeBackground() {
        // Builds the background with -1 and then overwrites the selection with the stored value,
        // which also defaults to -1; blur and brightness default to 0.
        HomeBackground background = new HomeBackground(-1);
        background.setSelectedValue(pref.getInt(PREF_KEY_BG_SELECTED_VALUE, -1));
        background.blur = pref.getInt(PREF_KEY_BG_BLUR, 0);
        background.brightness = pref.getInt(PREF_KEY_BG_BRIGHTNESS, 0);
        return background;
    }

    public void setHomeBackground(HomeBackground background) {
        // Writes the same three keys that getHomeBackground reads, so a saved background
        // round-trips; whether a user photo exists is kept apart via saveHasUserPhoto.
        pref.putInt(PREF_KEY_BG_SELECTED_VALUE, background.getSelectedValue());
        pref.putInt(PREF_KEY_BG_BLUR, background.blur);
        pref.putInt(PREF_KEY_BG_BRIGHTNESS, background.brightness);
    }

    public void saveHasUserPhoto(boolean hasUserPhoto) {
        pref.putBoolean(PREF_KEY_BG_HAS_USER_PHOTO, hasUserPhoto);
    }

    public boolean loadHasUserPhoto() {
        // False until saveHasUserPhoto(true) has been called.
        return pref.getBoolean(PREF_KEY_BG_HAS_USER_PHOTO, false);
    }

    @Override
    public boolean isStampAutoDetailListLoaded() {
        // Both auto-detail flags start false, so a fresh install reports the lists as not yet
        // loaded.
        return pref.getBoolean(PREF_KEY_STAMP_AUTO_DETAIL_LOADED, false);
    }

    @Override
    public void setStampAutoDetailListLoaded(boolean flag) {
        pref.putBoolean(PREF_KEY_STAMP_AUTO_DETAIL_LOADED, flag);
    }

    @Override
    public boolean isFrameAutoDetailListLoaded() {
        return pref.getBoolean(PREF_KEY_FRAME_AUTO_DETAIL_LOADED, false);
    }

    @Override
    public void setFrameAutoDetailListLoaded(boolean flag) {
        pref.putBoolean(PREF_KEY_FRAME_AUTO_DETAIL_LOADED, flag);
    }
}
