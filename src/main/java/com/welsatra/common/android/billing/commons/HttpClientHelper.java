/*
 * Builds the User-Agent string and the connection managers used by the HTTP client code. The user
 * agent is assembled from the product name, the app's versionName, the Android release, the
 * locale, the device model and the build id, and one copy can be cached for the whole process.
 * Each connection manager gets a fresh scheme registry that maps http to the plain socket factory
 * on port 80 and https to a new FixedSSLSocketFactory on port 443.
 */
package com.welsatra.common.android.billing.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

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

    private HttpClientHelper() {
    }

    /**
     * Holds the first user agent built by getCachedUserAgent, shared by every later call.
     */
    private static volatile String userAgent;

    /**
     * The first call with a non-empty productName fixes the cached value, so later calls get that
     * string even if they pass a different product name. An empty or null productName returns ""
     * and leaves the cache untouched.
     */
    public static String getCachedUserAgent(final Context context, final String productName) {
        if(StringUtils.isEmpty(productName)) {
            return "";
        }

        if(userAgent != null) {
            return userAgent;
        }

        userAgent = makeUserAgent(context, productName);

        return userAgent;
    }

    public static String makeUserAgent(final Context context, final String productName) {
        if(StringUtils.isEmpty(productName)) {
            return "";
        }

        // Uses the configuration locale of the context's resources, not the JVM default locale.
        final Locale locale = context.getResources().getConfiguration().locale;

        // Used when the package lookup throws. If the lookup succeeds and versionName is null,
        // StringBuilder appends the text "null".
        String version = "1.0";
        try {
            final PackageInfo info
                    = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (final Exception ignored) {
        }

        return makeUserAgent(productName, version, Build.VERSION.RELEASE,
                locale, Build.MODEL, Build.ID);
    }

    /**
     * Uses the thread-safe manager, so one client can serve requests from several threads.
     */
    public static ClientConnectionManager newMultiClientConnectionManager(final HttpParams params) {
        return new ThreadSafeClientConnManager(params, newSchemeRegistry());
    }

    /**
     * Uses the single-connection manager, which holds one connection, so each response has to be
     * consumed before the next request.
     */
    public static ClientConnectionManager newSingleClientConnectionManager(final HttpParams params) {
        return new SingleClientConnManager(params, newSchemeRegistry());
    }

    /**
     * Example: ("App", "2.1", "4.4", Locale.US, "DeviceA", "ABC123") gives "App/2.1 (Linux; U;
     * Android 4.4; en-US; DeviceA Build/ABC123)". A locale with no country yields "en-", because
     * the dash is always appended.
     */
    static String makeUserAgent(final String productName,
                                final String appVersion, final String androidVersion,
                                final Locale locale, final String deviceModel, final String buildId) {
        return new StringBuilder(128)
            .append(productName)
            .append('/')
            .append(appVersion)
            .append(" (Linux; U; Android ")
            .append(androidVersion)
            .append("; ")
            .append(locale.getLanguage())
            .append('-')
            .append(locale.getCountry())
            .append("; ")
            .append(deviceModel)
            .append(" Build/")
            .append(buildId)
            .append(')')
            .toString();
    }

    /**
     * Built anew for each manager, so each one gets its own FixedSSLSocketFactory.
     */
    private static SchemeRegistry newSchemeRegistry() {
        final SchemeRegistry registry = new SchemeRegistry();

        registry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(
                new Scheme("https", newSSLSocketFactory(), 443));

        return registry;
    }

    private static SocketFactory newSSLSocketFactory() {
        return new FixedSSLSocketFactory();
    }

}
