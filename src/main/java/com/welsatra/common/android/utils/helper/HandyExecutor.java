/*
 * Hands runnables to a shared background executor, wrapping each one so that whatever it throws is
 * caught there. In debug builds the wrapper also logs the start, any failure and the elapsed time,
 * measured by a profiler created just before the command runs.
 */
package com.welsatra.common.android.utils.helper;

import com.welsatra.common.android.image.HandyProfiler;

import java.util.concurrent.Executor;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class HandyExecutor {
  private static Executor executor = ThreadingPolicy.SIMPLE_IO_EXECUTOR;
  public static final LogObject LOG = new LogObject(HandyExecutor.class.getSimpleName());

  public static void execute(final Runnable cmd) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        HandyProfiler profiler = new HandyProfiler(LOG);
        try {
          if (AppConfig.isDebug()) {
            LOG.debug("BEGIN HandyExecutor.run " + cmd);
          }
          cmd.run();
        } catch (Throwable e) {
          if (AppConfig.isDebug()) {
            LOG.warn("HandyExecutor.run", e);
          }
        } finally {
          if (AppConfig.isDebug()) {
            profiler.tockWithDebug("END HandyExecutor.run " + cmd);
          }
        }
      }
    });
  }
}
