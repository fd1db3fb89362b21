/*
 * A Runnable whose run delegates to runSafely and logs any Throwable as a warning instead of
 * propagating it; NULL is an instance that does nothing.
 */
package com.welsatra.common.android.utils.util;

import jp.naver.android.commons.lang.LogObject;

public abstract class SafeRunnable implements Runnable {
    public static SafeRunnable NULL = new SafeRunnable() {

        @Override
        protected void runSafely() throws Exception {
        }
    };
    
    private static final LogObject LOG = new LogObject("common");

    @Override
    public void run() {
        try {
            runSafely();
        } catch (Throwable t) {
            LOG.warn(t);
        }
    }
    
    protected abstract void runSafely() throws Exception;
}
