/*
 * Wraps the WebView CookieManager and the legacy CookieSyncManager. setCookie writes each entry as
 * a secure cookie and then syncs. The sync helpers create the sync manager from LineNoticeConfig's
 * context when it does not exist yet. They do nothing when creation is skipped or fails.
 */
package com.welsatra.common.android.notice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.LineNoticeConsts;

import java.util.HashMap;
import java.util.Map;

public class NoticeCookieManager {
    /**
     * Cached after the first getCookieManager call with cookie acceptance on; clearNoticeCookie
     * drops the cache so the next call enables acceptance again.
     */
    private static CookieManager cookieManager;

    private static final String COOKIE_ATTRIBUTE_SECURE = "secure";

    public static CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        }

        return cookieManager;
    }

    public static void clearNoticeCookie() {
        if (cookieManager != null) {
            // Only expired cookies are removed; the LANUSERINFO cookie and other live cookies stay
            // in the WebView store.
            cookieManager.removeExpiredCookie();
        }
        cookieManager = null;
    }

    public static boolean createCookieSyncManager(Context context) {
        if (!NoticeCookieManager.isWebViewProbablyCorrupt(context)) {
            try {
                CookieSyncManager.createInstance(context);
                return true;
            } catch (Exception e) {
                LineNoticeConsts.LOG.error("createCookieSyncManager createInstance", e);
            }
        }
        return false;
    }

    public static CookieSyncManager getCookieSyncManager() {
        CookieSyncManager csm = null;
        try {
            // getInstance throws until createInstance has run, so the catch path creates the
            // manager and retries once.
            csm = CookieSyncManager.getInstance();
        } catch (Exception e) {
            boolean success = NoticeCookieManager.createCookieSyncManager(LineNoticeConfig.getContext());

            if (success) {
                csm = CookieSyncManager.getInstance();
            }
        }
        return csm;
    }

    public static void syncCookie() {
        CookieSyncManager csm = getCookieSyncManager();

        if (csm != null) {
            csm.sync();
        }
    }

    public static void startCookieSync() {
        CookieSyncManager csm = getCookieSyncManager();

        if (csm != null) {
            csm.startSync();
        }
    }

    public static void stopCookieSync() {
        CookieSyncManager csm = getCookieSyncManager();

        if (csm != null) {
            csm.stopSync();
        }
    }

    public static String getCookie(String url) {
        return NoticeCookieManager.getCookieManager().getCookie(url);
    }

    public static void setCookie(String url, String key, String value) {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put(key , value);

        setCookie(url ,cookies);
    }

    public static void setCookie(String url, Map<String, String> cookies) {
        CookieManager manager = getCookieManager();

        for (String key : cookies.keySet()) {
            StringBuilder sb = new StringBuilder();
            sb.append(key).append("=").append(cookies.get(key));

            // Each pair becomes "key=value; secure", so the WebView sends it only over https,
            // matching the https check in setCookieNLoadUrl.
            manager.setCookie(url, sb.append("; ").append(COOKIE_ATTRIBUTE_SECURE).toString());
        }

        syncCookie();
    }

    @SuppressWarnings("deprecation")
    public static final boolean isWebViewProbablyCorrupt(Context context) {
        boolean isCorrupted = true;

        // Below Jelly Bean, the code tries to open the WebView cache database as a probe. If the
        // database opens, it is closed and the WebView is taken as usable; any throwable leaves
        // the result true. From Jelly Bean on, no probe is made and the method returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                SQLiteDatabase db = context.openOrCreateDatabase("webviewCache.db", 0, null);
                if (db != null) {
                    db.close();
                    isCorrupted = false;
                }
            } catch (Throwable t) {
                LineNoticeConsts.LOG.error("NoticeCookieManager isWebViewProbablyCorrupt", t);
            }
        } else {
            isCorrupted = false;
        }

        return isCorrupted;
    }
}
