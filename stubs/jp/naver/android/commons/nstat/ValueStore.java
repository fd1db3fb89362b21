// Stand-in for the analytics service (not rebuilt): the browser id (NNB) it would hand out, kept locally.
package jp.naver.android.commons.nstat;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class ValueStore {
    private static final String PREFS = "nstat_value_store";
    private static final String KEY_NNB = "NNB";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private ValueStore() {
    }

    /** The id kept in preferences, made once from random characters on first use. */
    public static synchronized String getNNB(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String nnb = prefs.getString(KEY_NNB, null);
        if (nnb == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 13; i++) {
                sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
            nnb = sb.toString();
            prefs.edit().putString(KEY_NNB, nnb).apply();
        }
        return nnb;
    }
}
