/*
 * Builds User-Agent strings and Apache HTTP connection managers. getCachedUserAgent computes the
 * agent once through makeUserAgent(Context, String), which gathers the app version, locale and
 * build data and passes them to the formatting overload; the result is kept in a static field.
 * Both connection-manager factories get a fresh scheme registry mapping http to port 80 with plain
 * sockets and https to port 443 with FixedSSLSocketFactory.
 */
package com.welsatra.common.android.notice.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.welsatra.common.android.notice.LineNoticeConsts;

import java.util.Locale;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class HttpClientHelper {

    /**
     * Process-wide cache filled by the first getCachedUserAgent call that has a non-empty service
     * name.
     */
    private static volatile String userAgent;

    private HttpClientHelper() {
    }

    public static String getCachedUserAgent(final Context context, final String serviceName) {
        // An empty name returns "" without filling the cache, so a later call can still compute
        // the agent.
        if (StringUtils.isEmpty(serviceName)) {
            return "";
        }

        // Once set, the cached value is returned even for a different service name or context.
        if (userAgent != null) {
            return userAgent;
        }

        userAgent = makeUserAgent(context, serviceName);
        return userAgent;
    }

    public static String makeUserAgent(final Context context, final String serviceName) {
        if (StringUtils.isEmpty(serviceName)) {
            return "";
        }

        final Configuration c = context.getResources().getConfiguration();
        final Locale locale = c.locale;

        String v;
        try {
            final String pn = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            // Flags 0 asks for basic package info only; if the lookup throws, the version falls
            // back to "1.0".
            final PackageInfo i = pm.getPackageInfo(pn, 0);
            v = i.versionName;
        } catch (final Exception e) {
            LineNoticeConsts.LOG.warn(e);
            v = "1.0";
        }

        return makeUserAgent(serviceName, v, Build.VERSION.RELEASE, locale, Build.MODEL,
                Build.ID);
    }

    /**
     * Thread-safe manager for clients that issue requests from several threads at once.
     */
    public static ClientConnectionManager newMultiClientConnectionManager(final HttpParams params) {
        return new ThreadSafeClientConnManager(params, newSchemeRegistry());
    }

    /**
     * Manager holding one connection, for a client used by one thread at a time.
     */
    public static ClientConnectionManager newSingleClientConnectionManager(
            final HttpParams params) {
        return new SingleClientConnManager(params, newSchemeRegistry());
    }

    static String makeUserAgent(final String serviceName, final String appVersion,
            final String sdkVersion, final Locale locale, final String model,
            final String buildId) {
        // For svc, 2.1, 4.4, English/US, ModelX and B1 this yields "svc/2.1 (Linux; U; Android
        // 4.4; en-US; ModelX Build/B1)"; a locale with no country gives "en-".
        return new StringBuilder(128)
                .append(serviceName).append('/').append(appVersion)
                .append(" (Linux; U; Android ")
                .append(sdkVersion).append("; ").append(locale.getLanguage()).append('-')
                .append(locale.getCountry()).append("; ").append(model).append(" Build/")
                .append(buildId).append(')')
                .toString();
    }

    private static SchemeRegistry newSchemeRegistry() {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", newSSLSocketFactory(), 443));
        return schemeRegistry;
    }

    private static SocketFactory newSSLSocketFactory() {
        return new FixedSSLSocketFactory();
    }

}
