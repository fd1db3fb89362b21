/*
 * Shows at most one warning toast per enabling for download failures. enableErrorToast arms a flag
 * and stores the context; the first exception reported afterwards disarms the flag and, if it is a
 * network or no-space error, posts a toast on the main handler. Other exceptions still disarm the
 * flag without a toast, and clear disarms it and drops the context.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;
import android.os.Handler;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.common.android.image.ImageDownloaderHelper;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.OnDownloadExceptionListener;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.naver.android.common.exception.AssertException;

@Deprecated
public class OnDownloadExceptionListenerImpl implements OnDownloadExceptionListener {
  Handler handler = MainHandler.handler;
  AtomicBoolean enableErrorToastFlag = new AtomicBoolean(false);
  private Context context;

  public void enableErrorToast(Context context) {
    enableErrorToast(true, context);
  }

  /**
   * Passing false behaves like clear, dropping any stored context.
   */
  public void enableErrorToast(boolean enable, Context context) {
    if (enable) {
      enableErrorToastFlag.set(enable);
      this.context = context;
    } else {
      clear();
    }
  }

  public void clear() {
    enableErrorToastFlag.set(false);
    context = null;
  }

  /**
   * Logs every exception it checks; only socket and unknown-host errors count as network errors.
   */
  private static boolean isNetworkException(Exception e) {
    AssertException.assertNotNull(e);
    ImageLogger.warn(e);
    return (e instanceof SocketException || e instanceof UnknownHostException);
  }

  @Override
  public void onException(Exception e) {
    if (enableErrorToastFlag.get() == false) {
      return;
    }

    // Disarming before the detail step means later exceptions are ignored until enableErrorToast
    // is called again.
    enableErrorToastFlag.set(false);
    onExceptionDetail(e);
  }

  private void onExceptionDetail(Exception e) {
    if (isNetworkException(e)) {
      // The toast runs on the main thread and reads context when it runs, not when it is posted.
      handler.post(new Runnable() {

        @Override
        public void run() {
          CustomToastHelper.showWarn(context, R.string.exception_network);
        }
      });
    } else if (ImageDownloaderHelper.isNoSapceException(e)) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          CustomToastHelper.showWarn(context, R.string.exception_insufficient_storage);
        }
      });
    }
  }

}
