// Stand-in for the maker's shared library (not served): logging by tag through android.util.Log.
package jp.naver.android.commons.lang;

import android.util.Log;

public class LogObject {
    private final String tag;

    public LogObject(String tag) {
        this.tag = tag;
    }

    public void verbose(Object message) {
        verbose(message, null);
    }

    public void verbose(Object message, Throwable error) {
        log(Log.VERBOSE, message, error);
    }

    public void debug(Object message) {
        debug(message, null);
    }

    public void debug(Object message, Throwable error) {
        log(Log.DEBUG, message, error);
    }

    public void info(Object message) {
        info(message, null);
    }

    public void info(Object message, Throwable error) {
        log(Log.INFO, message, error);
    }

    public void warn(Object message) {
        warn(message, null);
    }

    public void warn(Object message, Throwable error) {
        log(Log.WARN, message, error);
    }

    public void error(Object message) {
        error(message, null);
    }

    public void error(Object message, Throwable error) {
        log(Log.ERROR, message, error);
    }

    /** A Throwable given as the message is logged with its stack trace. */
    private void log(int level, Object message, Throwable error) {
        if (error == null && message instanceof Throwable) {
            error = (Throwable) message;
        }
        String text = String.valueOf(message);
        if (error != null) {
            text = text + '\n' + Log.getStackTraceString(error);
        }
        Log.println(level, tag, text);
    }
}
