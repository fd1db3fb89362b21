/*
 * Routes URLs from notice content to a handler. http and https links open an external browser.
 * Links with the LAN scheme are split into a host and a query, then sent to the browser, the board
 * screen or the host app's listener. Market links open the Play Store only when the configured
 * market code is googleplay and the store app is installed. The checkAndExecute methods return
 * true when they have consumed a URL, so a caller can try them in turn. setCookieNLoadUrl loads a
 * WebView page only after an https and host allow-list check, attaching the user-info cookie from
 * NoticeCookieUtil.
 */
package com.welsatra.common.android.notice.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.board.BoardConfig;
import com.welsatra.common.android.notice.board.BoardManager;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.model.LanSchmePair;

public class LanLinkUtil {

    private static LogObject log = new LogObject("LAN-LanLinkUtil");

    public static String SCHEME_LAN = "LAN";
    public static String LAN_HOST_BROWSER = "browser";
    public static String LAN_HOST_BOARD = "board";
    public static String LAN_HOST_LANUSERINFO = "lanuserinfo";
    public static String LAN_HOST_CLOSE = "close";

    public static String SCHEME_PLAYSTORE = "market";

    public static boolean checkAndExecuteWebLink(Context context, String url) {
        if (StringUtils.isEmpty(url)) return false;

        Uri uri = Uri.parse(url);
        if (isWebLink(uri)) {
            sendToBrowser(context, uri);
            return true;
        }
        return false;
    }

    /**
     * Returns true for every URL with the LAN scheme, even one that cannot be parsed, so the
     * caller treats it as handled and does not pass it to other handlers. Hosts other than browser
     * and board pass the pair's getFullScheme() string to sendLinkToApp.
     */
    public static boolean checkAndExecuteLanLink(Context context, String url) {
        if (StringUtils.isEmpty(url)) return false;

        Uri uri = Uri.parse(url);
        if (!isLanLink(uri)) {
            return false;
        }

        LanSchmePair lanSchmePair = getLanSchemePair(url);

        if(lanSchmePair == null) {
            log.debug("LanSchmePair null " + "url:" + url);
            return true;
        }

        if (isLanHostBrowser(lanSchmePair.host)) {
            sendToBrowser(context, lanSchmePair.query);
        } else if (isLanHostBoard(lanSchmePair.host)) {
            showBoard(lanSchmePair.query);
        } else {
            sendLinkToApp(lanSchmePair.getFullScheme());
        }

        return true;
    }

    /**
     * The checks run in order: empty URL, market code, market scheme, then installed store. If the
     * store is missing, a market link returns false so the caller can handle it elsewhere.
     */
    public static boolean checkAndExecutePlayStore(Context context, String url) {
        if (StringUtils.isEmpty(url)) return false;
        
        if (!"googleplay".equalsIgnoreCase(LineNoticeConfig.getMarketCode())) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (!isValidScheme(SCHEME_PLAYSTORE, uri)) {
            return false;
        }

        if (!isInstalledGooglePlayStore(context)) {
            return false;
        }

        sendToPlayStore(context, uri);
        return true;
    }

    /**
     * GooglePlay Store 설치유무
     */
    public static boolean isInstalledGooglePlayStore(Context context) {
        // getApplicationInfo throws NameNotFoundException when the store package is absent, and
        // that exception is the only absence signal used.
        if (context == null) {
            return false;
        }

        PackageManager pkgMgr = context.getPackageManager();

        try {
            pkgMgr.getApplicationInfo("com.android.vending",
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

   /*
     ** 브라우저를 실행한다.
	 * @param context activity context
	 * @param uri 실행할 url
	 */

    public static void sendToBrowser(Context context, String uri) {
        log.debug("sendToBrowser " + "url:" + uri);
        if (StringUtils.isEmpty(uri)) return;

        Uri urlToOpen = Uri.parse(uri);
        sendToBrowser(context, urlToOpen);
    }

    /*
     ** 브라우저를 실행한다.
	 * @param context activity context
	 * @param uri 실행할 Uri
	 */

    public static void sendToBrowser(Context context, Uri uri) {
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a non-activity context. Any failure, such as no app
            // able to handle the URI, is logged and swallowed.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (Exception e) {
            log.error("sendToBrowser error", e);
        }
    }


    /*
     ** CurrentTask에서 브라우저를 실행한다
	 * @param context activity context
	 * @param url 실행할 url
	 */
    public static void sendToBrowserInCurrentTask(Context context, String url) {
        log.debug("sendToBrowserInCurrentTask " + "url:" + url);

        try {
            // Without NEW_TASK the browser joins the caller's task, so this needs an activity
            // context; otherwise startActivity fails and the error is only logged.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(myIntent);
        } catch (Exception e) {
            log.error("sendToBrowserInCurrentTask error", e);
        }
    }

    public static void showBoard(String query) {
        if(StringUtils.isEmpty(query)) {
            log.debug("query is null.");
            return;
        }

        // A query with one part is passed to showBoard, and one with two parts, e.g. "a&b", calls
        // showBoardContent("a", "b"). Three or more parts are ignored without a log.
        String[] splits = query.split("&");
        if(splits.length == 1) {
            BoardManager.showBoard(splits[0]);
        } else if( splits.length == 2){
            BoardManager.showBoardContent(splits[0], splits[1]);
        }
    }

    public static void sendToPlayStore(Context context, Uri uri) {
    /*market://details?id=com.abc.packagename 구글플레이 이동 */
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits the intent to the Play Store app. Exceptions are not caught here,
        // which is why checkAndExecutePlayStore checks the installation first.
        myIntent.setPackage("com.android.vending");
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }

    /**
     * Hands app-specific LAN links to the listener registered in LineNoticeConfig; with no
     * listener the link is dropped after a debug log.
     */
    public static void sendLinkToApp(String url) {
        if(StringUtils.isEmpty(url)) return;
        if(LineNoticeConfig.getListener() != null) {
            LineNoticeConfig.getListener().onReceiveAppLink(url);
        } else {
            log.debug("LineNoticeListener null");
        }
    }

    public static void setCookieNLoadUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Only an https URL whose host equals a trimmed allow-list entry, ignoring case, is
        // loaded; a subdomain of an allowed host does not match. A rejected URL is not loaded at
        // all.
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            log.debug("uri scheme is not https!!");
            return;
        }

        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) {
            log.debug("whitelist not contain " + url);
            return;
        }
        boolean isValid = false;
        for (String domain : BoardConfig.getValidUserHosts()) {
            if (domain != null && domain.trim().equalsIgnoreCase(host)) {
                isValid = true;
                break;
            }
        }
        if (!isValid) {
            log.debug("whitelist not contain " + url);
            return;
        }

        // The cookie is set before loadUrl so the first request to the page already carries it.
        NoticeCookieManager.setCookie(uri.getHost(), NoticeCookieUtil.COOKIE_KEY_LANUSERINFO, NoticeCookieUtil.getLanUserInfo());
        log.debug("setCookieNLoadUrl " + url);
        view.loadUrl(url);
    }

   /*
     ** Check Method
     */

    /**
     * 유효한 Web Scheme인지 체크
     *
     * @param uri Uri
     */
    public static boolean isWebLink(Uri uri) {
        // These scheme checks treat a URI without a scheme, such as a relative path, as not
        // matching rather than failing.
        String scheme = uri.getScheme();

        if (scheme == null) {
            return false;
        }

        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            return true;
        }

        return false;
    }

    /**
     * 유효한 HTTP Web Scheme인지 체크
     *
     * @param uri Uri
     */
    public static boolean isHttpWebLink(Uri uri) {
        String scheme = uri.getScheme();

        if (scheme == null) {
            return false;
        }

        if (scheme.equalsIgnoreCase("http")) {
            return true;
        }

        return false;

    }

    /**
     * 유효한 HTTPS Web Scheme인지 체크
     *
     * @param uri Uri
     */
    public static boolean isHttpsWebLink(Uri uri) {
        String scheme = uri.getScheme();

        if (scheme == null) {
            return false;
        }

        if (scheme.equalsIgnoreCase("https")) {
            return true;
        }

        return false;
    }

    public static boolean isMarketLink(Uri uri) {
        String scheme = uri.getScheme();

        if (scheme == null) {
            return false;
        }

        if (scheme.equalsIgnoreCase("market")) {
            return true;
        }

        return false;
    }

    public static boolean isLanLink(Uri uri) {
        String scheme = uri.getScheme();

        if (scheme == null) {
            return false;
        }

        if (scheme.equalsIgnoreCase(SCHEME_LAN)) {
            return true;
        }

        return false;
    }

    /**
     * 유효한 Scheme 인지 체크
     *
     * @param scheme Scheme
     * @param uri    Uri
     */

    public static boolean isValidScheme(String scheme, Uri uri) {
        String curScheme = uri.getScheme();

        if (curScheme == null) {
            return false;
        }

        if (curScheme.equalsIgnoreCase(scheme)) {
            return true;
        }

        return false;
    }

    public static boolean isLanHostBrowser(String host) {
        if (LAN_HOST_BROWSER.equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }


    public static boolean isLanHostBoard(String host) {
        if (LAN_HOST_BOARD.equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }

    public static boolean isLanHostLanUserInfo(String host) {
        if (LAN_HOST_LANUSERINFO.equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }

    public static boolean isLanHostClose(String host) {
        if (LAN_HOST_CLOSE.equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }

    public static LanSchmePair getLanSchemePair(String url) {
        log.debug("getLanSchemePair " + url);

        if (StringUtils.isEmpty(url)) {
            log.debug("url empty");
            return null;
        }

        String lanScheme = SCHEME_LAN + "://";
        int len = lanScheme.length();
        if (url.length() < len) {
            log.debug("url len less than scheme");
            return null;
        }

        String schemePart = url.substring(0, len);
        String lanPart = url.substring(len);

        if (!lanScheme.equalsIgnoreCase(schemePart)) {
            log.debug("it's not lan scheme " + schemePart);
            return null;
        }

        LanSchmePair pair = new LanSchmePair();
        int index = lanPart.indexOf("?");
        if (index < 0) {
            pair.host = lanPart;
            return pair;
        }

        pair.host = lanPart.substring(0, index);
        if (lanPart.length() > index) {
            pair.query = lanPart.substring(index + 1);
        }

        log.debug(pair.toString());
        return pair;
    }

}
