/*
 * Picks a memory tier when the class loads from the JVM heap ceiling. It takes the first constant,
 * in declaration order, whose limit exceeds the ceiling, so the constants must stay in ascending
 * order of limit. For example, a 128 MB heap is not below 45 or 109 MB but is below 150 MB, so it
 * picks LARGEHEAP_TINY with 15 animated stamps. The static queries derive behaviour from that
 * tier, and the system-wide figures come from ActivityManager.
 */
package com.welsatra.camera.open.common.strategy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welsatra.camera.open.CameraApplication;

public enum MemoryStrategy {
    LOW_MEMORY(45 * 1024 * 1024, 5),

    HIGH_MEMORY(109 * 1024 * 1024, 10),
    LARGEHEAP_TINY(150 * 1024 * 1024, 15),
    LARGEHEAP_SMALL(300 * 1024 * 1024, 20),
    LARGE_MEMORY(Long.MAX_VALUE, 50);

    public static MemoryStrategy strategy;
    private final long limit;
    private final int maxAnimatedStampCount;

    static {
        build();
    }

    MemoryStrategy(long limit, int maxAnimatedStampCount) {
        this.limit = limit;
        this.maxAnimatedStampCount = maxAnimatedStampCount;
    }

    static void build() {
        long max = Runtime.getRuntime().maxMemory();
        for (MemoryStrategy s : values()) {
            if (max < s.limit) {
                strategy = s;
                return;
            }
        }
        // Reached only when the ceiling equals Long.MAX_VALUE, which Runtime reports when the heap
        // has no limit.
        strategy = LARGE_MEMORY;
    }

    public static boolean isLowMemoryDevice() {
        return LOW_MEMORY.equals(strategy);
    }

    public static boolean isXXHDPI(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH);
    }

    public static boolean isLargeHeap(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            // Holds only for tiers whose limit is at least 150 MB. The manifest's largeHeap flag
            // must also be set for the method to return true.
            boolean largeHeap = strategy.limit >= LARGEHEAP_TINY.limit;
            return ((appInfo.flags & ApplicationInfo.FLAG_LARGE_HEAP) == ApplicationInfo.FLAG_LARGE_HEAP) && largeHeap;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNeedMemorySave() {
        switch (strategy) {
        case LOW_MEMORY:
            return true;
        default:
            return false;
        }
    }

    public static long getTotalMemory() {
        long memory = 0;
        // totalMem exists only from API 16, so older systems report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
            memory = memoryInfo.totalMem;
        }
        return memory;
    }

    public static boolean isLowVideo() {
        // Every tier except LARGE_MEMORY, meaning any heap under 300 MB, counts as low video,
        // which forces DeviceStrategy.getVideoMax to 640.
        return (strategy != LARGE_MEMORY);
    }

    public static int getMaxAnimatedStampCount() {
        return strategy.maxAnimatedStampCount;
    }

    public static long getAvailableMemory() {
        return getMemoryInfo().availMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        // Depends on the application context already being available from CameraApplication.
        Context context = CameraApplication.getContext();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static void logMemory() {
        String appendMessage = "Available memory : " + getAvailableMemory() / 1024 / 1024;
    }

}
