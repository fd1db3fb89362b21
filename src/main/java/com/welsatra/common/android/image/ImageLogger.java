/*
 * Static logging gate in front of a shared LogObject: each call compares a java.util.logging Level
 * against one static threshold and forwards to LOG only when it passes, and the canX checks let
 * callers skip building messages.
 */
package com.welsatra.common.android.image;

import java.util.logging.Level;

import jp.naver.android.commons.lang.LogObject;

/**
 * 로그를 관리하는 클래스.
 */
public abstract class ImageLogger {
    private static final String LOG_TAG = "ImageDownloader";
    public static final LogObject LOG = new LogObject(LOG_TAG);

    /**
     * Starts at OFF, whose intValue is Integer.MAX_VALUE, so nothing is logged until setLevel
     * lowers it.
     */
    static Level level = Level.OFF;

    public static boolean canDebug() {
        return isLoggable(Level.FINE);
    }

    public static boolean canInfo() {
        return isLoggable(Level.INFO);
    }

    public static boolean canWarn() {
        return isLoggable(Level.WARNING);
    }

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static void debug(Object message) {
        if (isLoggable(Level.FINE))
            LOG.debug(message);
    }

    public static boolean isLoggable(Level checkingLevel) {
        // Higher intValue is more severe; e.g. at INFO (800), WARNING (900) passes and FINE (500)
        // does not.
        return checkingLevel.intValue() >= level.intValue();
    }

    public static void info(Object message) {
        if (isLoggable(Level.INFO))
            LOG.info(message);
    }

    public static void warn(Object message) {
        if (isLoggable(Level.WARNING))
            LOG.warn(message);
    }

    public static void error(Object message) {
        if (isLoggable(Level.SEVERE))
            LOG.error(message);
    }

    public static void warn(Object message, Throwable t) {
        if (isLoggable(Level.WARNING))
            LOG.warn(message, t);
    }

    public static void error(Object message, Throwable t) {
        if (isLoggable(Level.SEVERE)) {
            LOG.error(message, t);
        }
    }
}
