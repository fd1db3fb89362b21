/*
 * Logs the memory status and shows an out-of-memory warning toast, then always throws: the given
 * error is rethrown, or a new OutOfMemoryError when it is null, so the method never returns
 * normally.
 */
package com.welsatra.common.android.utils.helper;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.MemoryProfileHelper;
import com.welsatra.common.android.image.OnOutOfMemoryListener;

public class OnOutOfMemoryListenerImpl implements OnOutOfMemoryListener {
  @Override
  public void onOutOfMemory(OutOfMemoryError oome) {
    ImageLogger.warn("***** onOutOfMemory *****");
    ImageLogger.warn(MemoryProfileHelper.getMemoryStatusStr("onOutOfMemory"));
    CustomToastHelper.showWarn(R.string.exception_out_of_memory);
    if (oome != null) {
      throw oome;
    }
    throw new OutOfMemoryError();
  }
}
