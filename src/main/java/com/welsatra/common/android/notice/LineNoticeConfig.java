/*
 * Process-wide static configuration for the notice module: it holds the application Context, phase
 * and domain, locale, app and user identity, resource loading and network settings, and forwards
 * notification, board and app-info settings to their own config classes. The fields are volatile,
 * so a value set on one thread is visible on others. Before any getContext call, init or
 * setContext must supply a non-null Context, because getContext throws otherwise. Changing
 * language, country or user hash compares the new value with the one stored in preferences and
 * deletes cached notification data when they differ.
 */
package com.welsatra.common.android.notice;

import android.content.Context;

import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.appinfo.AppInfoConfig;
import com.welsatra.common.android.notice.board.BoardConfig;
import com.welsatra.common.android.notice.board.BoardManager;
import com.welsatra.common.android.notice.board.model.BoardInfo;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.model.LineNoticeDomain;
import com.welsatra.common.android.notice.model.LineNoticePhase;
import com.welsatra.common.android.notice.notification.NotificationConfig;
import com.welsatra.common.android.notice.notification.control.NotificationDataManager;
import com.welsatra.common.android.notice.notification.db.NotificationPrefDBHelper;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.util.LanguageUtil;
import com.welsatra.common.android.notice.util.NoticePreference;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class LineNoticeConfig {

    /**
     * Only the application Context is ever stored here, so this static field does not keep an
     * Activity alive; it stays null until setContext gets a non-null argument.
     */
    private static volatile Context context;
    private static volatile boolean debug;
    private static volatile LineNoticePhase phase = LineNoticePhase.REAL;
    private static volatile LineNoticeDomain domain = LineNoticeDomain.LINE3RD;
    /**
     * An empty string means unset; the language getters and the country getter fill these lazily
     * from LanguageUtil on first read.
     */
    private static volatile String appId = "";
    private static volatile String defaultLanguage = "";
    private static volatile String language = "";
    private static volatile String country = "";
    private static volatile String marketCode = LineNoticeConsts.MARKET_CODE_GOOGLE;
    /**
     * Null until setExtras is called, and getExtras then returns null.
     */
    private static volatile Map<String, String> extras;
    private static volatile String userId = "";
    private static volatile LineNoticeResourceLoader resLoader;
    private static volatile boolean isNewly = false;
    private static volatile int connectionTimeout = 20 * 1000;

    /**
     * Base URL (e.g. http://127.0.0.1:8080) that replaces every notice, help and terms host when
     * set; it starts from the system property {@link #SERVER_URL_PROPERTY}.
     */
    public static final String SERVER_URL_PROPERTY = "notice.server";
    /**
     * Null when the system property is not defined; it is read once at class load, so setting the
     * property later has no effect and setServerUrl must be used instead.
     */
    private static volatile String serverUrl = System.getProperty(SERVER_URL_PROPERTY);

    /**
     * Callback listener for some event of LAN notice dialog.
     */
    private static volatile AbstractLineNoticeListener listener = null;

    /**
     * Property file path for loading a module configuration.
     */
    private static volatile String propertyFile = "";

    /*
     * Resource base path for loading client resource files.
     */
    private static volatile String resPath = "line_notice_resources/";

    /**
     * Calling init again replaces the stored Context, while a null argument is ignored and the
     * earlier Context is kept.
     */
    public static final void init(Context context) {
        setContext(context);
    }

    /**
     * Throws instead of returning null, which lets deleteDataIfConfigChanged use it as a check
     * that a Context is present.
     */
    public static final synchronized Context getContext() {
        if (context == null) {
            LineNoticeConsts.LOG.error("LineNoticeConfig context is null");
            throw new RuntimeException("LineNoticeConfig context is null");
        }
        return context;
    }

    public static final synchronized void setContext(Context ctx) {
        if (ctx == null) return;
        LineNoticeConfig.context = ctx.getApplicationContext();
    }

    /**
     * Wraps a plain LineNoticeListener in the default adapter so that the module only holds
     * AbstractLineNoticeListener; a null l yields an adapter that drops every event.
     */
    public static final synchronized void setListener(LineNoticeListener l) {
        LineNoticeConfig.setListener(new LineNoticeDefaultListener(l));
    }

    public static final synchronized void setListener(AbstractLineNoticeListener l) {
        LineNoticeConfig.listener = l;
    }

    /**
     * Never returns null: when no listener is set, including after setListener(null), it creates
     * and stores one whose callbacks only log at debug level.
     */
    public static final AbstractLineNoticeListener getListener() {
        if (listener == null) {
            listener = new LineNoticeDefaultListener(new LineNoticeListener() {
                @Override
                public void onShowBanner(NotificationData data) {
                    LineNoticeConsts.LOG.debug("onShowBanner of module default listener");
                }

                @Override
                public void onReceiveAppLink(String link) {
                    LineNoticeConsts.LOG.debug("onReceiveAppLink of module default listener");
                }
            });
        }

        return listener;
    }

    /**
     * Gives a LineNoticeListener the empty lifecycle hooks of AbstractLineNoticeListener and
     * forwards the two notice callbacks only when the wrapped listener is non-null.
     */
    private static class LineNoticeDefaultListener extends AbstractLineNoticeListener {
        LineNoticeListener listener = null;

        public LineNoticeDefaultListener(LineNoticeListener l) {
            listener = l;
        }

        @Override
        public void onReceiveAppLink(String link) {
            if (listener != null) {
                listener.onReceiveAppLink(link);
            }
        }

        @Override
        public void onShowBanner(NotificationData data) {
            if (listener != null) {
                listener.onShowBanner(data);
            }
        }
    }

    public static final boolean isDebug() {
        return debug;
    }

    public static final void setDebug(boolean debug) {
        LineNoticeConfig.debug = debug;
    }

    public static LineNoticePhase getPhase() {
        return phase;
    }

    public static void setPhase(LineNoticePhase phase) {
        LineNoticeConfig.phase = phase;
    }

    public static LineNoticeDomain getDomain() {
        return domain;
    }

    public static void setDomain(LineNoticeDomain domain) {
        LineNoticeConfig.domain = domain;
    }

    /**
     * Once filled from LanguageUtil, the value sticks until it is set again; unlike language,
     * changing it never wipes cached data.
     */
    public static String getDefaultLanguage() {
        if (StringUtils.isEmpty(LineNoticeConfig.defaultLanguage)) {
            LineNoticeConfig.setDefaultLanguage(LanguageUtil.getLanguageCode());
        }
        return LineNoticeConfig.defaultLanguage;
    }

    public static void setDefaultLanguage(String defaultLanguage) {
        LineNoticeConfig.defaultLanguage = defaultLanguage;
    }

    /**
     * The lazy fill goes through setLanguage, so the first read also records the code under
     * pref_lang and can delete cached notification data if it differs from the stored code.
     */
    public static String getLanguage() {
        if (StringUtils.isEmpty(LineNoticeConfig.language)) {
            LineNoticeConfig.setLanguage(LanguageUtil.getLanguageCode());
        }

        return LineNoticeConfig.language;
    }

    /**
     * The field is updated even when no Context exists; in that case the preference comparison and
     * the save are skipped.
     */
    public static void setLanguage(String language) {
        LineNoticeConfig.language = language;
        deleteDataIfConfigChanged("pref_lang", language);
    }

    public static String getCountry() {
        if (StringUtils.isEmpty(LineNoticeConfig.country)) {
            LineNoticeConfig.setCountry(LanguageUtil.getCountryCode());
        }
        return LineNoticeConfig.country;
    }

    /**
     * Same rule as setLanguage, but compared under the pref_country key.
     */
    public static void setCountry(String country) {
        LineNoticeConfig.country = country;
        deleteDataIfConfigChanged("pref_country", country);
    }

    public static String getMarketCode() {
        return marketCode;
    }

    public static void setMarketCode(String marketCode) {
        LineNoticeConfig.marketCode = marketCode;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String gameCode) {
        LineNoticeConfig.appId = gameCode;
    }

    public static Map<String, String> getExtras() {
        return LineNoticeConfig.extras;
    }

    public static void setExtras(Map<String, String> extras) {
        LineNoticeConfig.extras = extras;
    }

    /**
     * Stores an empty string under pref_user_id rather than the id, then recomputes the user hash,
     * which is what decides whether cached notification data is deleted.
     */
    public static void setUserId(String userId) {
        LineNoticeConfig.userId = userId;
        NoticePreference.saveString("pref_user_id", "");

        setUserHash();
    }

    /**
     * Compares the hash built by ApiHelper with the stored pref_user_hash value and deletes local
     * notification data on a change.
     */
    public static void setUserHash() {
        deleteDataIfConfigChanged("pref_user_hash", ApiHelper.makeUserHash());
    }

    public static String getUserId() {
        return LineNoticeConfig.userId;
    }

    /**
     * Example: stored pref_lang is en and newValue is ja, so ja is saved, and because en is
     * non-empty and differs, local data is deleted. A first value (stored empty) or a case-only
     * change such as EN to en only saves. A null newValue counts as a change. When getContext
     * throws, nothing is saved or deleted.
     */
    private static void deleteDataIfConfigChanged(String key, String newValue) {
        try {
            getContext();
        } catch (Exception e) {
            return;
        }

        String oldValue = NoticePreference.loadString(key, "");
        NoticePreference.saveString(key, newValue);

        if (StringUtils.isNotEmpty(oldValue) && !oldValue.equalsIgnoreCase(newValue)) {
            NotificationDataManager.deleteLocalData();
        }
    }

    public static void setResourceLoader(LineNoticeResourceLoader loader) {
        LineNoticeConfig.resLoader = loader;
    }

    /**
     * A loader set with setResourceLoader wins and works without a Context; otherwise a Context is
     * required, because getContext throws when none is set.
     */
    public static InputStream getResourceAsStream(String pathname) {
        if (LineNoticeConfig.resLoader != null) return LineNoticeConfig.resLoader.getResourceAsStream(pathname);
        Context ctx = getContext();
        if (ctx != null) return ctx.getClassLoader().getResourceAsStream(pathname);
        else return LineNoticeConfig.class.getClassLoader().getResourceAsStream(pathname);
    }

    public static void setStartup(boolean startup) {
        NotificationConfig.setStartup(startup);
    }

    public static void setPollingInterval(long pollingInterval) {
        NotificationConfig.setPollingInterval(pollingInterval);
    }

    public static void setNotificationOrientation(int orientation) {
        NotificationConfig.setOrientation(orientation);
    }

    public static int getNotificationOrientation() {
        return NotificationConfig.getOrientation();
    }

    public static void setNotificationActivity(Class<?> activity) {
        NotificationConfig.setNotificationActivity(activity);
    }

    /**
     * Removes the revision and timestamp keys, then deletes the table through a helper built on
     * the given context, not the stored one.
     */
    public static void clearNotificationData(Context context) {
        NoticePreference.remove("notice_last_revision");
        NoticePreference.remove("notice_local_timestamp");
        (new NotificationPrefDBHelper(context)).deleteTable();
    }

    public static void setBoardInfo(BoardInfo boardInfo) {
        BoardManager.setBoardInfo(boardInfo);
    }

    public static void setBoardActivity(Class<?> activity) {
        BoardConfig.setBoardActivity(activity);
    }

    /**
     * Values below MIN_CACHE_INTERVAL (1) are raised to it, so 0 or -5 become 1.
     */
    public static void setBoardNewCountCacheInterval(long cacheTimeInterval) {
        if (cacheTimeInterval < LineNoticeConsts.MIN_CACHE_INTERVAL) cacheTimeInterval = LineNoticeConsts.MIN_CACHE_INTERVAL;
        BoardConfig.setNewCountCacheInterval(cacheTimeInterval);
    }

    public static void setBoardOrientation(int orientation) {
        BoardConfig.setOrientation(orientation);
    }

    /**
     * Takes no argument and returns the orientation held by BoardConfig.
     */
    public static int setBoardOrientation() {
        return BoardConfig.getOrientation();
    }

    public static List<String> getValidUserHosts() {
        return BoardConfig.getValidUserHosts();
    }

    /**
     * The pattern is kept as a regex string in BoardConfig's list, which getValidUserHosts
     * returns.
     */
    public static void addValidUserHost(String regexPattern) {
        BoardConfig.addValidUserHost(regexPattern);
    }

    /**
     * Applies the same clamp as the board cache interval, for example 0 becomes 1, and also logs
     * the minimum when it applies.
     */
    public static void setAppInfoCacheInterval(long cacheTimeInterval) {
        if (cacheTimeInterval < LineNoticeConsts.MIN_CACHE_INTERVAL) {
            LineNoticeConsts.LOG.debug("min interval " + LineNoticeConsts.MIN_CACHE_INTERVAL);
            cacheTimeInterval = LineNoticeConsts.MIN_CACHE_INTERVAL;
        }
        AppInfoConfig.setCacheInterval(cacheTimeInterval);
    }

    public static long getAppInfoCacheInterval() {
        return AppInfoConfig.getCacheInterval();
    }

    /**
     * Drops the cached app info together with its timestamp.
     */
    public static void clearAppInfoData() {
        NoticePreference.remove("app_info");
        NoticePreference.remove("appInfo_timestamp");
    }

    public static void setPropertyFile(String configPath) {
        propertyFile = configPath;
    }

    public static String getPropertyFile() {
        return propertyFile;
    }

    public static void setIsNewly(boolean isNewly) {
        LineNoticeConfig.isNewly = isNewly;
    }

    public static boolean isNewly() {
        return LineNoticeConfig.isNewly;
    }

    public static void setResPath(String resPath) {
        LineNoticeConfig.resPath = resPath;
    }

    public static String getResPath() {
        return LineNoticeConfig.resPath;
    }

    public static int getConnectionTimeout() {
        return LineNoticeConfig.connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        LineNoticeConfig.connectionTimeout = connectionTimeout;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Replaces the value taken from the system property; passing null clears the override.
     */
    public static void setServerUrl(String serverUrl) {
        LineNoticeConfig.serverUrl = serverUrl;
    }
}
