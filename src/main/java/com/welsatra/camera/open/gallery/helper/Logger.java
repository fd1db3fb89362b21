/*
 * Static log gate: one shared LogObject plus a threshold level, and each wrapper writes only when
 * its java.util.logging level is at or above that threshold.
 */
package com.welsatra.camera.open.gallery.helper;

import java.util.logging.Level;

import jp.naver.android.commons.lang.LogObject;

/**
 * 개발단계에서는 설정이 가능하며 디버깅 로그까지 확인 가능
 * 상용버전에서는 로그레벨을 Warning으로 고정할 필요가 있음
 */

public abstract class Logger {
    private static final String LOG_TAG = "NaverGallery";
    public static final LogObject LOG = new LogObject(LOG_TAG);
    /**
     * Defaults to WARNING, so debug and info calls are dropped until setLevel lowers it for every
     * caller.
     */
    static Level level = Level.WARNING;

    public static boolean canDebug() {
        return isLoggable(Level.FINE);
    }

    public static boolean canInfo() {
        return isLoggable(Level.INFO);
    }

    public static void setLevel(Level level) {
        Logger.level = level;
    }

    public static void debug(Object body) {
        if (isLoggable(Level.FINE))
            LOG.debug(body);
    }

    public static boolean isLoggable(Level level) {
        // Compares numeric levels: with the default WARNING (900), FINE (500) fails and SEVERE
        // (1000) passes. The parameter shadows the static field, hence Logger.level.
        return level.intValue() >= Logger.level.intValue();
    }

    public static void info(Object body) {
        if (isLoggable(Level.INFO))
            LOG.info(body);
    }

    public static void warn(Object body) {
        if (isLoggable(Level.WARNING))
            LOG.warn(body);
    }

    public static void error(Object body) {
        if (isLoggable(Level.SEVERE))
            LOG.error(body);
    }

    public static void warn(Object body, Throwable th) {
        if (isLoggable(Level.WARNING))
            LOG.warn(body, th);
    }

    public static void error(Object body, Throwable th) {
        if (isLoggable(Level.SEVERE))
            LOG.error(body, th);
    }
}
