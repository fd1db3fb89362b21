/*
 * Per-tag logging front end whose level methods first check whether the level is enabled and skip
 * null objects, then evaluate the object's text: getMessage for a Throwable, toString for anything
 * else. Debug and verbose depend on the global BillingConfig.isDebug switch. Info, warn, error and
 * fatal ask Log.isLoggable with this instance's tag, and fatal uses the ERROR level. The tag is
 * validated once in the constructor and never changes.
 */
package com.welsatra.common.android.billing.commons;

import android.util.Log;

import com.welsatra.common.android.billing.BillingConfig;

public class BillingLog {

    protected static final String NULL = "null";

    public static final String DEFAULT_LOG_TAG = "n";
    /**
     * Shared instance for callers that have no tag of their own.
     */
    public static final BillingLog DEFAULT_LOG_OBJECT = new BillingLog(DEFAULT_LOG_TAG);

    /**
     * Only the info, warn, error and fatal checks read this; debug and verbose ignore it.
     */
    protected final String tag;

    public BillingLog(final String tag) throws NullPointerException, IllegalArgumentException {
        if(tag == null) {
            throw new NullPointerException("tag is null.");
        }

        // Keeps the tag within the 23-character limit that Log.isLoggable enforces on older
        // Android releases, so a bad tag fails here rather than at the first level check.
        if(23 < tag.length()) {
            throw new IllegalArgumentException("tag's length is over 23. : " + tag);
        }

        this.tag = tag;
    }

    /**
     * Enabled only by BillingConfig.isDebug, whatever the tag's configured Android log level is.
     */
    public void debug(final Object o) {
        if(BillingConfig.isDebug() && o != null) {
            if(o instanceof Throwable) {
                ((Throwable)o).getMessage();
            } else {
                o.toString();
            }
        }
    }

    /**
     * Only o is examined, and a Throwable o goes through toString here rather than getMessage.
     */
    public void debug(final Object o, final Throwable t) {
        if(BillingConfig.isDebug() && o != null) {
            o.toString();
        }
    }

    public void error(final Object o) {
        if(Log.isLoggable(tag, Log.ERROR) && o != null) {
            if(o instanceof Throwable) {
                ((Throwable)o).getMessage();
            } else {
                o.toString();
            }
        }
    }

    public void error(final Object o, final Throwable t) {
        if(Log.isLoggable(tag, Log.ERROR) && o != null) {
            o.toString();
        }
    }

    /**
     * Shares the ERROR level with error, so both are enabled or disabled together.
     */
    public void fatal(final Object o) {
        if(Log.isLoggable(tag, Log.ERROR) && o != null) {
            if(o instanceof Throwable) {
                ((Throwable)o).getMessage();
            } else {
                o.toString();
            }
        }
    }

    public void fatal(final Object o, final Throwable t) {
        if(Log.isLoggable(tag, Log.ERROR) && o != null) {
            o.toString();
        }
    }

    public void info(final Object o) {
        if(Log.isLoggable(tag, Log.INFO) && o != null) {
            if(o instanceof Throwable) {
                ((Throwable)o).getMessage();
            } else {
                o.toString();
            }
        }
    }

    public void info(final Object o, final Throwable t) {
        if(Log.isLoggable(tag, Log.INFO) && o != null) {
            o.toString();
        }
    }

    public void verbose(final Object o) {
        if(BillingConfig.isDebug() && o != null) {
            if(o instanceof Throwable) {
                ((Throwable)o).getMessage();
            } else {
                o.toString();
            }
        }
    }

    public void verbose(final Object o, final Throwable t) {
        if(BillingConfig.isDebug() && o != null) {
            o.toString();
        }
    }

    public void warn(final Object o) {
        if(Log.isLoggable(tag, Log.WARN) && o != null) {
            if(o instanceof Throwable) {
                ((Throwable)o).getMessage();
            } else {
                o.toString();
            }
        }
    }

    public void warn(final Object o, final Throwable t) {
        if(Log.isLoggable(tag, Log.WARN) && o != null) {
            o.toString();
        }
    }

}
