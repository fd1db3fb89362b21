/*
 * Describes a command in two steps: executeExceptionSafely does the work and may throw, and
 * onResult receives the success flag and any exception. NULL does nothing and reports false, so it
 * can stand in where no command is given.
 */
package com.welsatra.common.android.utils.helper;

public interface HandyAsyncCommandEx {

    HandyAsyncCommandEx NULL = new HandyAsyncCommandEx() {
        public boolean executeExceptionSafely() throws Exception { return false; }
        public void onResult(boolean success, Exception ex) {
        }
    };

    boolean executeExceptionSafely() throws Exception;

    void onResult(boolean success, Exception ex);
}
