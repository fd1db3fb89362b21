/*
 * Formats and logs Java heap figures from Runtime and native heap figures from android.os.Debug
 * through ImageLogger, returning early when the matching log level is off. A static baseline of
 * native allocation lets each status string report growth since the previous one, and
 * getMemoryStatusStr moves that baseline on every call, whether or not the result is logged.
 */
package com.welsatra.common.android.image;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.text.DecimalFormat;

/**
 * 메모리를 프로파일링하는 클래스.
 */
public class MemoryProfileHelper {

    static long lastAllocated;

    static {
        // Baseline taken at class load, so the first reported diff covers everything since then.
        lastAllocated = Debug.getNativeHeapAllocatedSize();
    }

    public static void debugNativeHeapMemoryInfo(String actionTrigger) {
        if (!ImageLogger.canDebug()) {
            return;
        }

        ImageLogger.debug(getMemoryStatusStr(actionTrigger));
        ImageLogger.debug(SafeBitmap.getRemainedInMemoryStr());
    }

    public static void infoHeapMemoryInfo() {
        infoHeapMemoryInfo(null);
    }

    public static void infoHeapMemoryInfo(String actionTrigger) {
        if (!ImageLogger.canInfo()) {
            return;
        }

        ImageLogger.info(getMemoryStatusStr(actionTrigger));
        ImageLogger.info(SafeBitmap.getRemainedInMemoryStr());
    }

    public static void infoBasicMemoryInfo(Context context) {
        if (!ImageLogger.canInfo()) {
            return;
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ImageLogger.info("* MemoryClass (in MB) " + am.getMemoryClass());

        // getLargeMemoryClass exists only from API level 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ImageLogger.info("* LargeMemoryClass (in MB) " + am.getLargeMemoryClass());
        }
    }

    public static String getMemoryStatusStr(String actionTrigger) {
        // Read once so allocated, diff and percent agree; percent uses integer math, e.g.
        // 30,000,000 of 40,000,000 gives 75.
        long currentAllocated = Debug.getNativeHeapAllocatedSize();
        DecimalFormat df = new DecimalFormat("#,###");
        String log =
                String.format("action [%s]\n"
                                + "  heap   [max : %s, total : %s, free : %s]\n"
                                + "  native [size : %s, allocated : %s, free : %s, diff : %s, used : %d percent]\n"
                                + "  etc    [heap.total + native.allocated : %s]",
                        actionTrigger,

                        df.format(Runtime.getRuntime().maxMemory()),
                        df.format(Runtime.getRuntime().totalMemory()),
                        df.format(Runtime.getRuntime().freeMemory()),

                        df.format(Debug.getNativeHeapSize()),
                        df.format(currentAllocated),
                        df.format(Debug.getNativeHeapFreeSize()),
                        df.format(currentAllocated - lastAllocated),
                        100 * currentAllocated / Debug.getNativeHeapSize(),
                        df.format(Runtime.getRuntime().totalMemory() + currentAllocated)
                );

        lastAllocated = currentAllocated;
        return log;
    }

    public static boolean isEnoughMemory() {
        // True when native allocation plus the Java heap's total size stays under the Java heap
        // maximum, e.g. 20 MB + 30 MB against 64 MB is true.
        return (Debug.getNativeHeapAllocatedSize() + Runtime.getRuntime().totalMemory()) < Runtime.getRuntime().maxMemory();
    }
}
