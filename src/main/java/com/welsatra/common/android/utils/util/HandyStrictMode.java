/*
 * Delegates to StrictMode.enableDefaults, which turns on the platform's standard thread and VM
 * checks with logging as the penalty.
 */
package com.welsatra.common.android.utils.util;

import android.os.StrictMode;

/**
 * Turns on StrictMode's default checks; called only in debug builds.
 */
public class HandyStrictMode {

    public static void enableDefaults() {
        StrictMode.enableDefaults();
    }
}
