/*
 * Launches the app's settings screens and external store or browser pages from any Context through
 * static helpers. Each settings helper builds an explicit Intent for one settings activity and
 * starts it with no flags and no error handling, so a launch failure reaches the caller. The store
 * helper tries a market: URI first and falls back to the web store page through the browser
 * helper, which turns any launch failure into a warning toast.
 */
package com.welsatra.camera.open.share.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.settings.activity.SettingsBasicActivity;
import com.welsatra.camera.open.settings.activity.SettingsCameraActivity;
import com.welsatra.camera.open.settings.activity.SettingsEditingActivity;
import com.welsatra.camera.open.settings.activity.SettingsOpenSourceLicenseActivity;
import com.welsatra.camera.open.settings.activity.SettingsSavingActivity;
import com.welsatra.camera.open.settings.activity.SettingsSerialNumberActivity;
import com.welsatra.camera.open.settings.activity.SettingsSkinAndHomeActivity;
import com.welsatra.camera.open.settings.activity.SettingsSpecialThanksActivity;

import jp.naver.android.commons.lang.LogObject;

public class IntentStarter {
    protected static final LogObject LOG = new LogObject("njapp");

    /**
     * Private so the class only holds static helpers and is never instantiated.
     */
    private IntentStarter() {
    }

    public static void startBasicSettingsActivity(Context context) {
        context.startActivity(new Intent(context, SettingsBasicActivity.class));
    }


    public static void startCameraSettingsActivity(Context context) {
        context.startActivity(new Intent(context, SettingsCameraActivity.class));
    }

    public static void startDecoSettingsActivity(Context context) {
        context.startActivity(new Intent(context, SettingsEditingActivity.class));
    }

    public static void startSaveSettingsActivity(Context context) {
        context.startActivity(new Intent(context, SettingsSavingActivity.class));
    }


    public static void startSpeicalThanksActivity(Context context) {
        context.startActivity(new Intent(context, SettingsSpecialThanksActivity.class));
    }

    public static void startOpenSourceLicenseActivity(Context context) {
        context.startActivity(new Intent(context, SettingsOpenSourceLicenseActivity.class));
    }

    public static void startSerialNumberActivity(Context context) {
        context.startActivity(new Intent(context, SettingsSerialNumberActivity.class));
    }

    public static void startMarketDetailActivity(Context context, String packageName) {

        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            //... market is not supported
            startBorwserWithUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Catches every Exception, not only ActivityNotFoundException, so a URL no app can open ends
     * in the failed_to_open_browser warning toast rather than a crash.
     */
    public static void startBorwserWithUrl(Context context, String url) {


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            CustomToastHelper.showWarn(context, R.string.failed_to_open_browser);
        }
    }

    public static void startSkinThemeSettingsActivity(Context context) {
        context.startActivity(new Intent(context, SettingsSkinAndHomeActivity.class));

    }
}
