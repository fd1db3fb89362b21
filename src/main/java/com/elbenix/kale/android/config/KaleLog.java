/*
 * Thin wrapper over android.util.Log that writes every line under one tag and drops debug and info
 * output unless logging is switched on.
 */
package com.elbenix.kale.android.config;

import android.util.Log;

/**
 * Log tag for the sticker part; debug and info lines are written only while
 * KaleConfig.logging() is on, warnings always.
 */
public class KaleLog {
    /**
     * Shared instance with the tag "Kale", so callers need not build their own.
     */
    public static final KaleLog LOG = new KaleLog("Kale");

    private final String tag;

    public KaleLog(String tag) {
        this.tag = tag;
    }

    /**
     * Short alias; it passes through the same logging switch as debug.
     */
    public void d(String msg) {
        debug(msg);
    }

    public void debug(String msg) {
        if (KaleConfig.logging()) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        if (KaleConfig.logging()) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logs the throwable with its stack trace, without checking the switch.
     */
    public void w(Throwable e) {
        Log.w(tag, e);
    }
}
