/*
 * A Runnable whose final run() calls runThreadSafely and logs any Exception as a warning instead
 * of letting it escape into the executing thread. Errors still propagate, and subclasses cannot
 * override run to skip the guard.
 */
package com.welsatra.common.android.utils.helper;

import jp.naver.android.commons.lang.LogObject;

abstract public class ExceptionSafeRunnable implements Runnable {

    static final LogObject LOG = new LogObject("njapp");

    public final void run() {
        try {
            runThreadSafely();
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    abstract public void runThreadSafely() throws Exception;
}
