/*
 * Reports whether the host app is active, using ActivityManager queries on LineNoticeConfig's
 * context, and whether a cached value is still within its lifetime. isRunningTask scans up to 100
 * running tasks for one whose top activity belongs to this package. isForegroundPackage scans
 * running processes instead.
 */
package com.welsatra.common.android.notice.util;

import android.app.ActivityManager;
import android.content.Context;

import com.welsatra.common.android.notice.LineNoticeConfig;

import java.util.List;

public class NoticeUtils {
    public static boolean isRunningTask() {
        ActivityManager activityManager = (ActivityManager) LineNoticeConfig.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
        String appPackage = LineNoticeConfig.getContext().getPackageName();

        for (ActivityManager.RunningTaskInfo task : taskList) {
            // A task counts only when its top activity is from this package and at least one of
            // its activities is running.
            if (task.topActivity.getPackageName().equals(appPackage)) {

                if (task.numRunning > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    // true when any process of this package has foreground importance
    public static boolean isForegroundPackage() {
        ActivityManager am = (ActivityManager) LineNoticeConfig.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which is treated as not foreground.
        List<ActivityManager.RunningAppProcessInfo> procInfos = am
                .getRunningAppProcesses();
        if (procInfos == null) {
            return false;
        }

        String appPackage = LineNoticeConfig.getContext().getPackageName();

        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            // startsWith also matches secondary processes named package:suffix.
            if (procInfo.processName.startsWith(appPackage)
                    && procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public static boolean isValidCacheTime(long cacheTime, long minute) {
        // Minutes are converted to milliseconds. For example, cacheTime 1,000,000 with minute 5
        // expires at 1,000,000 + 300,000 = 1,300,000 ms, and the value is valid strictly before
        // that.
        return (System.currentTimeMillis() < cacheTime + (minute * 1000 * 60));
    }
}
