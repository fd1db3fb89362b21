/*
 * Supplies the device description that server requests carry: the app language with a country, an
 * upper-case country code sent as "occ", and the shorter screen side in pixels. The values live in
 * static fields that init() fills once and then reuses. setContext must be called before anything
 * else, because init() reads the window service and SharedPreferences through that context. The
 * country comes from SimHelper; if that is empty, it falls back to a value cached in
 * SharedPreferences, and each fresh value is written back to the cache. GET requests get the
 * values as a query suffix, and POST bodies get them as fields of BaseJsonBodyForPost.
 */
package com.welsatra.camera.open.resource.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.WindowManager;

import com.welsatra.camera.open.common.helper.SimHelper;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Locale;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

import rx.subjects.BehaviorSubject;

public class SuffixedUrlBuilder {
    protected static final LogObject LOG = new LogObject("njapp");

    /**
     * Starts false and is set to true once, at the end of the first init(); init() also reads it
     * as its guard, and other code can subscribe to learn when the values are ready.
     */
    public static BehaviorSubject<Boolean> inited = BehaviorSubject.create(false);
    static final String PREF_CACHED_NETWORK_COUNTRY_ISO = "cachedNetworkCountryIso";

    private static final int DEFAULT_DISPLAY_WIDTH = 480;
    /**
     * Stays at 480 if the display query in init() throws before assignment.
     */
    private static int displayWidth = DEFAULT_DISPLAY_WIDTH;
    static String countryIso;

    static final String PREFS_APP_LOCALE_URL = "appLocale";

    private static Context context;

    public static void setContext(Context context1) {
        context = context1;
    }

    /**
     * Returns "" when nothing was ever cached, so callers test for empty rather than null.
     */
    private static String getCachedNetworkCountryIso() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_APP_LOCALE_URL,
                Context.MODE_MULTI_PROCESS);
        return prefs.getString(PREF_CACHED_NETWORK_COUNTRY_ISO, "");
    }

    /**
     * Empty values are not cached, so a device with no SIM never overwrites a good cached code.
     */
    private static void setCachedNetworkCountryIso(String cachedNetworkCountryIso) {
        if (StringUtils.isEmpty(cachedNetworkCountryIso)) {
            return;
        }

        // Skips the disk write when the stored value already matches.
        if (getCachedNetworkCountryIso().equals(cachedNetworkCountryIso)) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_APP_LOCALE_URL,
                Context.MODE_MULTI_PROCESS).edit();
        editor.putString(PREF_CACHED_NETWORK_COUNTRY_ISO, cachedNetworkCountryIso);
        // commit writes synchronously, so the value is on disk before init() goes on.
        editor.commit();
    }

    /**
     * synchronized together with the inited check makes the body run at most once, even when
     * several threads call a getter first at the same time.
     */
    synchronized static void init() {
        if (inited.getValue())
            return;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Taking the minimum makes the value independent of orientation, e.g. 1920x1080 and
            // 1080x1920 both give 1080.
            displayWidth = Math.min(display.getWidth(), display.getHeight());
            countryIso = SimHelper.getCountryIso();
        } catch (Exception e) {
            LOG.warn(e);
        }
        // Covers a SIM that reports nothing and an exception thrown before countryIso was set; the
        // cache read returns "" rather than null, so the next line cannot hit a null.
        if (StringUtils.isEmpty(countryIso)) {
            countryIso = getCachedNetworkCountryIso();
            LOG.warn("countryIso is empty => loading from cache " + countryIso);
        }
        // Normalises case, e.g. "kr" becomes "KR", so isChina and the cache compare like with
        // like.
        countryIso = countryIso.toUpperCase();

		/* 이미 업데이트 되어있으면 pref update 할 필요가 없다 */
        setCachedNetworkCountryIso(countryIso);
        inited.onNext(true);
    }


    /**
     * Always appends "?", so url must not already have a query; for example, "/list" with locale
     * "en-US", occ "KR" and width 1080 gives "/list?locale=en-US&occ=KR&displayWidth=1080", and
     * the values are not URL-encoded.
     */
    public static String getSuffixedUrlFromUrl(String url) {
        init();

        String locale = getLocaleFromPreference();

        StringBuilder sb = new StringBuilder(128);
        sb.append(url).append("?locale=").append(locale).append("&occ=").append(countryIso).append("&displayWidth=")
                .append(displayWidth);

        return sb.toString();
    }

    public static final int MAX_REPRESENTATIVES = 10;
    public static final int MAX_REPRESENTATIVES_FOR_SHOP = 11;

    /**
     * Fills param in place with the same values the GET suffix uses, plus the two fixed limits
     * mrs=10 and mrss=11.
     */
    public static void populateBasePostParam(BaseJsonBodyForPost param) {
        param.locale = getLocale();
        param.displayWidth = getDisplayWidth();
        param.occ = getOcc();
        param.mrs = MAX_REPRESENTATIVES;
        param.mrss = MAX_REPRESENTATIVES_FOR_SHOP;
    }

    public static int getDisplayWidth() {
        init();
        return displayWidth;
    }

    public static String getLocale() {
        init();
        return getLocaleFromPreference();
    }

    public static String getOcc() {
        init();
        return countryIso;
    }

    /**
     * Fields are package-private and are set only by populateBasePostParam.
     */
    public static class BaseJsonBodyForPost extends BaseModel {
        int displayWidth;
        String locale;
        String occ;
        int mrs;
        int mrss;
    }

    public static boolean isChina() {
        return "CN".equalsIgnoreCase(getCountry());
    }

    /**
     * countryIso is empty only when both the SIM and the cache gave nothing; the device default
     * locale's country is used then.
     */
    public static String getCountry() {
        init();
        if (!StringUtils.isEmpty(countryIso)) {
            return countryIso;
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Does not call init(). It joins the preference's API language code with the default locale's
     * country, for example "en" and "US" give "en-US"; if the default country is empty, it uses
     * the preference locale's country instead, e.g. "en-GB".
     */
    public static String getLocaleFromPreference() {
        final BasicPreference basicPreference = BasicPreferenceAsyncImpl.instance();

        Locale locale = basicPreference.getLocale().locale;
        String languageCodeForApi = basicPreference.getLocale().languageCodeForApi;
        String country = Locale.getDefault().getCountry();
        return languageCodeForApi + "-" + (StringUtils.isEmpty(country) ? locale.getCountry() : country);
    }
}
