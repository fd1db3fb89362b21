package com.welsatra.camera.open.edit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsatra.common.android.utils.helper.HandyExecutor;

/**
 * Store the information whether the MyFont Introduction Screen is opened
 */
public class MyFontIntroOpenChecker {

    private Context context;

    /**
     * Preference file and key names are persisted on devices, so renaming them resets the stored
     * flag.
     */
    static final String PREFS_MY_FONT_INTRO_OPEN_INFO = "myFontIntroOpenInfo";

    static final String PREF_IS_INTRO_OPENED = "firstInstanced";

    public MyFontIntroOpenChecker(Context context) {
        this.context = context;
    }

    /**
     * check whether fontIntroductionActivity was opened
     * @return boolean
     */
    public boolean isIntroOpened() {
        // Defaults to false when nothing has been stored yet.
        return context.getSharedPreferences(PREFS_MY_FONT_INTRO_OPEN_INFO, Context.MODE_MULTI_PROCESS).getBoolean(PREF_IS_INTRO_OPENED, false);
    }

    /**
     * save that fontIntroductionActivity was opened, unless it is already stored as opened
     *
     * @param isOpened value to store
     */
    public void setIntroOpenInfo(final boolean isOpened) {
        // Runs off the calling thread because commit() writes synchronously; the check and the
        // write happen together on that worker.
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Once true is stored it is never overwritten, so a later call with false has no
                // effect.
                if (isIntroOpened()) {
                    return;
                }
                saveIntroOpenInfo(isOpened);
            }
        });
    }

    private void saveIntroOpenInfo(boolean isOpened) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_MY_FONT_INTRO_OPEN_INFO, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed;
        ed = sharedPref.edit();
        ed.putBoolean(PREF_IS_INTRO_OPENED, isOpened);
        ed.commit();
    }
}
