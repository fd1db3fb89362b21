/*
 * Process-wide billing switches kept in volatile statics so changes are visible across threads: a
 * debug flag, default false, and a purchase-progress flag that starts true.
 */
package com.welsatra.common.android.billing;

public class BillingConfig {
    private volatile static boolean debug;

    public static final boolean isDebug() {
        return debug;
    }

    public static final void setDebug(boolean flag) {
        debug = flag;
    }

    public static volatile boolean purchaseProgress = true;

    public static final void setProgress(boolean progress) {
        purchaseProgress = progress;
    }

    @Deprecated
    public static String licenseName = "naverjapan";
}
