/*
 * Answers whether this app has a process in the foreground or visible, using a context that
 * setContext must store first. It also keeps a static reference counter that increase and release
 * move up and down.
 */
package com.welsatra.common.android.utils.helper;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.naver.android.commons.lang.LogObject;

public class ProcessHelper {
    static Context context;
    static String packageName;

    protected static final LogObject LOG = new LogObject("njapp");

    /**
     * packageName is cached here, though isForeground reads the package name from the context
     * again.
     */
    public static void setContext(Context c) {
        context = c;
        packageName = context.getPackageName();
    }

    public static boolean isForeground() {
        try {
            ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = manager
                .getRunningAppProcesses();
            // stays true when no process of this package is listed
            boolean running = true;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Using contains instead of equality also matches other processes whose names
                // include the package, such as "pkg:remote".
                if (appProcess.processName.contains(context.getPackageName())) {
                    // Each matching process overwrites the result, and the loop stops at the first
                    // foreground or visible one. With a background "pkg" followed by a foreground
                    // "pkg:remote" the answer is true; with only background matches it is false.
                    running = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                    if (running) {
                        break;
                    }
                }
            }
            return running;
        } catch (Exception e) {
            return false;
        }
    }

    private static AtomicInteger refCount = new AtomicInteger();

    public static void increase() {
        refCount.incrementAndGet();
    }

    public static void release() {
        refCount.decrementAndGet();
    }
}
