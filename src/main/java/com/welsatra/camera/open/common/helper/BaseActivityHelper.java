/*
 * Each screen owns one instance and forwards its lifecycle callbacks to the matching methods,
 * which log in debug builds and add the shared work. onCreate applies the stored locale and syncs
 * the skin. onResume and onPause register and unregister the download broadcast helper when the
 * screen asked for one, so registration is tied to the time the screen is resumed. The static flag
 * makes the first-resume event fire once per process, from whichever screen resumes first.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.welsatra.camera.open.activity.ActivityStatus;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.resource.service.DownloadBroadcastMessageHelper;

import java.util.Locale;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * The lifecycle work every screen shares: the app's chosen locale and skin, the download-failure dialogs
 * (when the screen wants them) and the one "first resume" event of the process.
 */
public class BaseActivityHelper {

    private static final LogObject LOG = new LogObject("_activity");

    /**
     * Static, so it lasts for the whole process and no screen resets it.
     */
    private static boolean firstResumeDone = false;

    private final Activity activity;
    private final DownloadBroadcastMessageHelper downloadBroadcastHelper;

    public BaseActivityHelper(Activity activity, boolean useDownloadBroadcastHelper) {
        this.activity = activity;
        // null when the screen does not want the download dialogs; every use checks for it.
        this.downloadBroadcastHelper = useDownloadBroadcastHelper ? new DownloadBroadcastMessageHelper(activity) : null;
    }

    public void onCreate() {
        log(ActivityStatus.CREATE);
        updateLocale();
        SkinController.INSTANCE.sync(activity);
    }

    public void onResume() {
        log(ActivityStatus.RESUME);
        if (downloadBroadcastHelper != null) {
            downloadBroadcastHelper.register();
        }
        if (!firstResumeDone) {
            firstResumeDone = true;
            BusHolder.gBus.post(ActivityStatus.FirstResumeOnApplication.READY);
        }
    }

    public void onPause() {
        log(ActivityStatus.PAUSE);
        if (downloadBroadcastHelper != null) {
            downloadBroadcastHelper.unregister();
        }
    }

    public void onStop() {
        log(ActivityStatus.STOP);
    }

    public void onDestroy() {
        log(ActivityStatus.DESTROY);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        log(ActivityStatus.RESTORE);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (AppConfig.isDebug()) {
            LOG.debug("=== onSaveInstanceState " + activity);
        }
    }

    /** Applies the locale chosen in the settings to this screen's resources. */
    public void updateLocale() {
        Locale locale = BasicPreferenceAsyncImpl.instance().getLocale().locale;
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        // Returning early when the locale already matches avoids an updateConfiguration call on
        // every create.
        if (locale.equals(config.locale)) {
            return;
        }
        // Changes the locale on the configuration the resources hold, then applies it with the
        // current display metrics.
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private void log(ActivityStatus status) {
        if (AppConfig.isDebug()) {
            LOG.debug("=== " + status + " " + activity);
        }
    }
}
