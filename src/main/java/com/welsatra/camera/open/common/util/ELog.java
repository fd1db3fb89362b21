/*
 * Static logging shortcuts that all forward to one shared LogObject tagged "eventex". Error, info
 * and warn messages are dropped unless AppConfig reports a debug build, while debug and verbose
 * messages are always forwarded.
 */
package com.welsatra.camera.open.common.util;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ELog {

    private static  String TAG = "eventex";
    public static LogObject LOG = new LogObject(TAG);

    public static void d(Object msg) {
        ELog.LOG.debug(msg);
    }

    public static void e(Object msg) {
        if (AppConfig.isDebug()) {
            ELog.LOG.error(msg);
        }
    }

    public static void i(Object msg) {
        if (AppConfig.isDebug()) {
            ELog.LOG.info(msg);
        }
    }

    public static void w(Object msg) {
        if (AppConfig.isDebug()) {
            ELog.LOG.warn(msg);
        }
    }

    public static void v(Object msg) {
        ELog.LOG.verbose(msg);
    }
}
