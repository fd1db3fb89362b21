/*
 * Answers connectivity questions through ConnectivityManager, using a Context that setContext must
 * store before any query. isMobileNetwork and isWifiAvailiable look only at the active network and
 * turn any exception into false. isNetworkAvaliable scans every network and counts any
 * non-Bluetooth one that is connected or connecting. showErrorToastIfNetworkNotAvailable builds on
 * that scan to warn the user.
 */
package com.welsatra.common.android.utils.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;

public class NetworkUtils {

    private static Context context;

    public static final boolean isMobileNetwork() {
        boolean sIsMobile = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    final int networkType = connectivityManager.getActiveNetworkInfo().getType();
                    // Only active network types 0 and 6 count as mobile; a missing manager or no
                    // active network leaves the result false.
                    if (0 == networkType || 6 == networkType) {
                        sIsMobile = true;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return sIsMobile;
    }

    private static boolean isNetworkAvailable(NetworkInfo info) {
        return isSupportedConnectionType(info.getType()) && info.isConnectedOrConnecting();
    }

    public static void setContext(Context context) {
        NetworkUtils.context = context;
    }

    public static boolean isNetworkAvaliable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No catch here; a null array means no networks and gives false.
        NetworkInfo[] allInfos = cm.getAllNetworkInfo();
        if (allInfos == null) {
            return false;
        }
        for (NetworkInfo info : allInfos) {
            if (isNetworkAvailable(info)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiAvailiable() {
        boolean sIsWifi = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                        // Wi-Fi counts while still connecting, not only once connected.
                        if (connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
                            sIsWifi = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return sIsWifi;
    }

    public static boolean showErrorToastIfNetworkNotAvailable() {
        if (!isNetworkAvaliable()) {
            // Shows the warning toast and returns false; true means some network is usable, so
            // callers can gate network work on the result.
            CustomToastHelper.showWarn(context, R.string.exception_network);
            return false;
        } else {
            return true;
        }
    }

    private static boolean isSupportedConnectionType(int connectionType) {
        return connectionType != ConnectivityManager.TYPE_BLUETOOTH;
    }
}
