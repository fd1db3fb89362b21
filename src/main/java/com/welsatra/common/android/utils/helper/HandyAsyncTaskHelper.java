/*
 * Runs a command and reduces every outcome to a boolean: the command's own result when it
 * finishes, or false when it throws, in which case the throwable goes to the given ExceptionAware
 * and to the log.
 */
package com.welsatra.common.android.utils.helper;

import com.welsatra.common.android.utils.attribute.ExceptionAware;
import com.welsatra.common.android.utils.exception.CancelledException;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;
import com.welsatra.common.android.utils.exception.ThrowableException;

import jp.naver.android.commons.lang.LogObject;

public class HandyAsyncTaskHelper {
  static final LogObject LOG = new LogObject("njapp");

  public static boolean runCommand(HandyAsyncCommandEx command, ExceptionAware exceptionAware) {
    try {
      return command.executeExceptionSafely();
    } catch (CancelledException ce) {
      exceptionAware.setException(ce);
      LOG.warn("task is cancelled", ce);
    } catch (OutOfMemoryError e) {
      exceptionAware.setException(new OutOfMemoryException(e));
      LOG.warn("OutOfMemoryError", e);
    } catch (Exception e) {
      exceptionAware.setException(e);
      LOG.warn("exception", e);
    } catch (Throwable e) {
      exceptionAware.setException(new ThrowableException(e));
      LOG.warn("throwable", e);
    }
    return false;
  }
}
