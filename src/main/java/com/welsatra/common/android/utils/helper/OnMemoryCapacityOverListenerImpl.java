/*
 * Responds to a memory-over signal by posting one recovery pass to the main handler. In that pass
 * the BitmapRestorable releases its bitmaps, clears its memory cache and then restores its
 * bitmaps, in that order.
 */
package com.welsatra.common.android.utils.helper;

import android.os.Handler;

import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.OnMemoryCapacityOverListener;

public class OnMemoryCapacityOverListenerImpl implements OnMemoryCapacityOverListener {

  /**
   * Restore Bitmap after release it.
   */
  public interface BitmapRestorable {
    public void restoreBitmap();

    public void releaseBitmap();

    public void clearMemoryCache(boolean async);

  }

  public OnMemoryCapacityOverListenerImpl(BitmapRestorable restorable) {
    this.restorable = restorable;
  }

  BitmapRestorable restorable;

  // === common var ===
  boolean reserved = false;
  Handler handler = MainHandler.handler;

  @Override
  public void onMemoryCapacityOver() {
    // Signals that arrive while a pass is already posted are dropped; reserved is reset only at
    // the end of that pass.
    if (reserved) {
      return;
    }
    reserved = true;
    handler.post(new Runnable() {

      @Override
      public void run() {
        ImageLogger.warn("== onMemoryCapacityOver begin ==");

        restorable.releaseBitmap();
        restorable.clearMemoryCache(true);
        restorable.restoreBitmap();

        ImageLogger.warn("== onMemoryCapacityOver end ==");
        reserved = false;
      }
    });
  }
}
