/*
 * Turns a thread interrupt into a CancelledException at the points where a task checks for it,
 * logging the caller in debug builds.
 */
package com.welsatra.common.android.utils.helper;

import com.welsatra.common.android.utils.exception.CancelledException;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ThreadHelper {
  protected static final LogObject LOG = new LogObject("njapp");

  public static void raiseCancelledIfInterrupted(Object from) {
    // isInterrupted leaves the interrupt flag set, so code that runs after the throw still sees
    // the thread as interrupted.
    if (Thread.currentThread().isInterrupted()) {
      if (AppConfig.isDebug()) {
        LOG.warn("== ThreadHelper.raiseCancelledIfInterrupted from " + from);
      }
      throw new CancelledException();
    }
  }

  public static void raiseCancelledIfInterrupted() {
    ThreadHelper.raiseCancelledIfInterrupted(null);
  }
}
