/*
 * Reports whether an activity is destroyed, using Activity.isDestroyed on API 17 and later and
 * answering false on older versions.
 */
package com.welsatra.camera.open.common.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

//is added from api level 17
@TargetApi(17)
public class ActivityHelper {
    @SuppressLint("NewApi")
    public static boolean isDestroyed(Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false;
    }
}
