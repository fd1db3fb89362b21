/*
 * Builds a launch record and posts it as JSON to the log server's /launch/log on the shared log
 * thread. Sending repeats on each send call until one post gets a 2xx reply, which sets the "sent"
 * flag in the launchlog preference. buildLog runs on the caller's thread and stores the
 * first-launch time on its first call, so that value stays the same across later attempts. The
 * campaign value is only read from the same preference here.
 */
package com.welsatra.camera.open.resource.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.welsatra.camera.open.common.constant.ConstPackage;
import com.welsatra.camera.open.common.preference.HandyPreference;
import com.welsatra.camera.open.resource.model.LaunchLog;
import com.welsatra.camera.open.resource.net.HttpJsonBodyPostRequestStrategy;
import com.welsatra.camera.open.resource.net.NetworkHelper;
import com.welsatra.common.android.utils.helper.ExceptionSafeRunnable;

import org.apache.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.naver.android.common.http.HandyHttpClientImpl;

/**
 * Sends the launch log (first launch, install date, the referrer's campaign and which partner
 * apps are installed) to the log server, once per install: the "launchlog" preference remembers
 * the first launch and a sent log.
 */
public class LaunchLogHelper {

    static final String PREF_NAME = "launchlog";
    static final String KEY_FIRST_LAUNCHED = "first_launched";
    static final String KEY_UTM_CAMPAIGN = "utm_campaign";
    static final String KEY_SENT = "sent";
    /**
     * These are the package names whose presence is reported in the log's has map, as "Y" or "N".
     */
    static final String[] PARTNER_APPS = {ConstPackage.LINE, ConstPackage.INSTAGRAM, ConstPackage.FACEBOOK, ConstPackage.TWITTER};

    private final Context context;
    private final HandyPreference preference;

    public LaunchLogHelper(Context context) {
        // The application context is held, not the caller's, so the queued task keeps no activity
        // alive.
        this.context = context.getApplicationContext();
        this.preference = new HandyPreference(this.context, PREF_NAME, 0);
    }

    public void send() {
        // Once a post has succeeded, nothing is built or queued again.
        if (preference.getBoolean(KEY_SENT, false)) {
            return;
        }
        // The log is built before queuing, so the preference reads and the first-launch write
        // happen on the calling thread.
        final LaunchLog log = buildLog();
        LogExecutor.getExecutorService().execute(new ExceptionSafeRunnable() {
            @Override
            public void runThreadSafely() throws Exception {
                HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
                HttpJsonBodyPostRequestStrategy strategy = new HttpJsonBodyPostRequestStrategy();
                strategy.setJsonBody(new Gson().toJson(log));
                httpClient.setHttpReqeustStategy(strategy);
                try {
                    HttpResponse response = httpClient.getHttpResponse(ServerTypeHelper.getLogServer() + "/launch/log");
                    // Integer division keeps only the status class. Any code from 200 to 299 gives
                    // 2 (e.g. 204 / 100 = 2) and marks the log sent. Any other status, or an
                    // exception, leaves the flag unset for the next send.
                    if (response.getStatusLine().getStatusCode() / 100 == 2) {
                        preference.putBoolean(KEY_SENT, true);
                    }
                } finally {
                    // Cleanup sits in finally so the client is released whether the request
                    // succeeds, fails or throws.
                    NetworkHelper.cleanUp(null, null, httpClient);
                }
            }
        });
    }

    LaunchLog buildLog() {
        // This gives local time with a numeric zone offset (e.g. +0900). Locale.US keeps the
        // digits ASCII whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String firstLaunched = preference.getString(KEY_FIRST_LAUNCHED, null);
        // On the first call the current time is stored. Later calls reuse it, so first_launched
        // keeps the very first launch.
        if (firstLaunched == null) {
            firstLaunched = format.format(new Date());
            preference.putString(KEY_FIRST_LAUNCHED, firstLaunched);
        }
        LaunchLog log = new LaunchLog();
        log.first_launched = firstLaunched;
        log.utm_campaign = preference.getString(KEY_UTM_CAMPAIGN, null);
        PackageManager pm = context.getPackageManager();
        try {
            // firstInstallTime, in epoch milliseconds, is formatted with the same pattern. If
            // looking up the app's own package fails, app_installed is left unset and the rest of
            // the log is still built.
            log.app_installed = format.format(new Date(pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            LogExecutor.LOG.warn(e);
        }
        log.has = new HashMap<>();
        for (String packageName : PARTNER_APPS) {
            boolean installed;
            try {
                // The lookup throws NameNotFoundException for a package that is not installed, and
                // that exception is the "N" case.
                pm.getPackageInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            log.has.put(packageName, installed ? "Y" : "N");
        }
        return log;
    }
}
