/*
 * Keeps one random UUID in the deviceInfo shared preferences, creating and saving it on first
 * read. setContext must run before getUUID or setUUID, since both use the static context.
 */
package com.welsatra.common.android.utils.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import jp.naver.android.commons.lang.StringUtils;

public class DeviceInfo {

    public static final String PREFS_DEVICE_INFO = "deviceInfo";
    public static final String PREF_UUID_VALUE = "uuidValue";

    private DeviceInfo() {
        // Throwing here stops instances from being made even through reflection.
        throw new AssertionError(
                "This is a util class. You can not create an class instance.");
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_DEVICE_INFO, Context.MODE_MULTI_PROCESS);
        return prefs.edit();
    }

    private static Context context;

    public static void setContext(Context context) {
        DeviceInfo.context = context;
    }

    public static String getUUID() {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_DEVICE_INFO, Context.MODE_MULTI_PROCESS);
        String uuid = prefs.getString(PREF_UUID_VALUE, "");

        // A missing or blank stored value triggers a fresh UUID, which is saved so later reads
        // return the same one.
        if (StringUtils.isBlank(uuid)) {
            uuid = UUID.randomUUID().toString();
            setUUID(uuid);
        }
        return uuid;
    }

    public static void setUUID(String uuid) {
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor(context);
        sharedPreferencesEditor.putString(PREF_UUID_VALUE, uuid);
        // commit writes synchronously on the calling thread.
        sharedPreferencesEditor.commit();
    }
}
