/*
 * Decides whether the in-app web view may be used, and opens a URL either in CustomWebviewActivity
 * or in any app that handles ACTION_VIEW. The in-app check passes only when the device model does
 * not match the block pattern and the web view cache database can be opened. Callers are expected
 * to consult ableToRunInAppBrowser before choosing openAtInAppBrowser. Both open methods start an
 * activity for a result and report failure by logging and returning false rather than by throwing.
 * isValidResultCode then tells which result codes coming back are accepted.
 */
package com.welsatra.common.android.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import com.welsatra.camera.open.activity.CustomWebviewActivity;

import jp.naver.android.commons.lang.LogObject;

public class CustomWebviewHelper {
    private static final LogObject LOG = new LogObject("CustomWebviewHelper");

    /**
     * Case-insensitive match anchored at the start of Build.MODEL, so any model beginning with one
     * of these prefixes is rejected, e.g. "lg-e400".
     */
    private static final String BLACKLIST_DEVICE_REG_EXP = "(?i)(LG-E4|LG-L38C|LGL35G).*";
    /**
     * Derived from the activity's simple class name, so the same id is produced on every run; it
     * is sent with every external open as the browser application id.
     */
    private static final int PRIVATE_BROWSER_ID = CustomWebviewActivity.class.getSimpleName().hashCode();

    private static final String WEBVIEW_CACHE_DB_NAME = "webviewCache.db";

    public static final boolean ableToRunInAppBrowser(final Context context) {
        // Short-circuits, so the database probe runs only when the device model is accepted.
        return (isValidDeviceModel() && isValidWebviewDatabase(context));
    }

    public static boolean openAtInAppBrowser(final Activity activity, final String url, final int requestCode) {
        try {
            final Intent intent = new Intent(activity, CustomWebviewActivity.class);
            intent.putExtra("url", url);

            // Any failure to start the activity is caught below, including the case where no
            // activity is found.
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            LOG.error(e);
        }
        return false;
    }

    public static boolean openAtExternalBrowser(final Activity activity, final String url, final int requestCode) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // Every external open carries the same id, so all of them are tagged as coming from
            // one application.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, PRIVATE_BROWSER_ID);

            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            LOG.error(e);
        }
        return false;
    }

    private static boolean isValidWebviewDatabase(final Context context) {
        try {
            // The probe opens the database, creating it if needed, and closes it at once. Any
            // Throwable, not just Exception, counts as unusable.
            SQLiteDatabase db = context.openOrCreateDatabase(WEBVIEW_CACHE_DB_NAME, Context.MODE_PRIVATE, null);
            if (db != null) {
                db.close();
                return true;
            }
        } catch (Throwable e) {
            LOG.error(e);
        }
        return false;
    }

    private static boolean isValidDeviceModel() {
        // An unknown model is treated as not allowed.
        if (Build.MODEL == null) {
            return false;
        }
        return !Build.MODEL.matches(BLACKLIST_DEVICE_REG_EXP);
    }

    public static boolean isValidResultCode(int resultCode) {
        // Exactly three codes are accepted: 16, RESULT_OK (-1) and RESULT_CANCELED (0); anything
        // else, e.g. RESULT_FIRST_USER (1), gives false.
        return resultCode == 16
            || resultCode == Activity.RESULT_OK
            || resultCode == Activity.RESULT_CANCELED;
    }
}
