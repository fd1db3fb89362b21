/*
 * Level-gated logger front end bound to one tag. Each debug, verbose, info, warn, error and fatal
 * method, in single-argument and message-plus-error forms, first checks whether its level is
 * enabled and returns early for a null message. Debug and verbose follow the library-wide
 * LineNoticeConfig.isDebug() switch, while the others ask android.util.Log.isLoggable for the tag.
 * After the checks, a Throwable message is reduced to getMessage() and anything else to
 * toString().
 */
package com.welsatra.common.android.notice.commons;

import android.util.Log;

import com.welsatra.common.android.notice.LineNoticeConfig;

public class LogObject {

    protected static final String NULL = "null";
    public static final String DEFAULT_LOG_TAG = "n";
    /**
     * Shared instance with the one-letter tag "n", for callers that need no specific tag.
     */
    public static final LogObject DEFAULT_LOG_OBJECT = new LogObject(DEFAULT_LOG_TAG);

    protected final String tag;

    /**
     * Rejects a null tag and any tag over 23 characters, because Log.isLoggable throws
     * IllegalArgumentException for longer tags on older Android versions; a 24-character tag fails
     * here rather than at the first log call.
     */
    public LogObject(final String tag) throws NullPointerException, IllegalArgumentException {
        if (tag == null) {
            throw new NullPointerException("tag is null.");
        }
        if (23 < tag.length()) {
            throw new IllegalArgumentException("tag's length is over 23. : " + tag);
        }

        this.tag = tag;
    }

    public void debug(final Object message) {
        // Depends on the app-wide debug flag rather than the tag's log level, so setting a level
        // for the tag does not enable it.
        if (!LineNoticeConfig.isDebug()) {
            return;
        }

        if (message == null) {
            return;
        }

        if (message instanceof Throwable) {
            final Throwable t = (Throwable) message;
            t.getMessage();
        } else {
            message.toString();
        }
    }

    public void debug(final Object message, final Throwable error) {
        if (!LineNoticeConfig.isDebug()) {
            return;
        }

        // A null message ends the call even when an error is passed.
        if (message == null) {
            return;
        }

        message.toString();
    }

    public void error(final Object message) {
        // Log.isLoggable defaults to INFO and above for a tag, so this passes unless the tag's
        // level was raised through system properties.
        if (!Log.isLoggable(tag, Log.ERROR)) {
            return;
        }

        if (message == null) {
            return;
        }

        if (message instanceof Throwable) {
            final Throwable t = (Throwable) message;
            t.getMessage();
        } else {
            message.toString();
        }
    }

    public void error(final Object message, final Throwable error) {
        if (!Log.isLoggable(tag, Log.ERROR)) {
            return;
        }

        if (message == null) {
            return;
        }

        message.toString();
    }

    public void fatal(final Object message) {
        // Fatal is gated by the ERROR level, the same as error.
        if (!Log.isLoggable(tag, Log.ERROR)) {
            return;
        }

        if (message == null) {
            return;
        }

        if (message instanceof Throwable) {
            final Throwable t = (Throwable) message;
            t.getMessage();
        } else {
            message.toString();
        }
    }

    public void fatal(final Object message, final Throwable error) {
        if (!Log.isLoggable(tag, Log.ERROR)) {
            return;
        }

        if (message == null) {
            return;
        }

        message.toString();
    }

    public void info(final Object message) {
        // A tag enabled for INFO is also enabled for WARN and ERROR, since isLoggable compares
        // against a minimum level.
        if (!Log.isLoggable(tag, Log.INFO)) {
            return;
        }

        if (message == null) {
            return;
        }

        if (message instanceof Throwable) {
            final Throwable t = (Throwable) message;
            t.getMessage();
        } else {
            message.toString();
        }
    }

    public void info(final Object message, final Throwable error) {
        if (!Log.isLoggable(tag, Log.INFO)) {
            return;
        }

        if (message == null) {
            return;
        }

        message.toString();
    }

    public void verbose(final Object message) {
        // Verbose shares the debug flag gate, so it turns on and off together with debug.
        if (!LineNoticeConfig.isDebug()) {
            return;
        }

        if (message == null) {
            return;
        }

        if (message instanceof Throwable) {
            final Throwable t = (Throwable) message;
            t.getMessage();
        } else {
            message.toString();
        }
    }

    public void verbose(final Object message, final Throwable error) {
        if (!LineNoticeConfig.isDebug()) {
            return;
        }

        if (message == null) {
            return;
        }

        message.toString();
    }

    public void warn(final Object message) {
        if (!Log.isLoggable(tag, Log.WARN)) {
            return;
        }

        if (message == null) {
            return;
        }

        if (message instanceof Throwable) {
            final Throwable t = (Throwable) message;
            t.getMessage();
        } else {
            message.toString();
        }
    }

    public void warn(final Object message, final Throwable error) {
        if (!Log.isLoggable(tag, Log.WARN)) {
            return;
        }

        if (message == null) {
            return;
        }

        message.toString();
    }

}
