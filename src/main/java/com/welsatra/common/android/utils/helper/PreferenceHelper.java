/*
 * Removes every entry from the named shared preferences file, opened in multi-process mode, and
 * writes the change synchronously with commit rather than apply.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static void clearPreference(Context context, String preferenceName) {
        final SharedPreferences pref = context.getSharedPreferences(preferenceName,
                Context.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor preferenceEditor = pref.edit();

        preferenceEditor.clear();
        preferenceEditor.commit();
    }
}
