/*
 * Counts in private shared preferences how many times the stamp tooltip check has run, and fires
 * exactly once, on the third call after a clear.
 */
package com.welsatra.camera.open.edit.bottom;

import android.content.Context;
import android.content.SharedPreferences;

public class StampTooltipHelper {
    private final SharedPreferences pref;
    private String NAME = "StampTooltipHelper";
    private String KEY_COUNT = "count";
    private int count = -1;

    public StampTooltipHelper(Context context) {
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void clear() {
        pref.edit().putInt(KEY_COUNT, 0).apply();
        this.count = -1;
    }

    /**
     * Example after clear: count is −1, so 0 is loaded from preferences. The next calls give 1, 2,
     * then 3, which returns true, and from 4 on they return false. Each call saves the new count.
     */
    public boolean isFire() {
        if (count < 0) {
            count = pref.getInt(KEY_COUNT, 0);
        }
        count++;
        pref.edit().putInt(KEY_COUNT, count).apply();
        return count == 3;
    }
}
