/*
 * Runs image saving and state persistence on one background thread. Callers push SaveRequests into
 * a blocking queue and post a message. SaverHandler, on the HandlerThread's looper, sends each
 * message to a handler method. All of those methods share savingImage, a single bitmap holder.
 * SaveRequestCommand receives it with each request, and saveState and restoreState write it to and
 * read it from a fixed file under the camera directory. Messages are processed in order on that
 * one thread, so a saveState posted after pushSaveRequest runs after that request's command
 * finishes. Exceptions inside a message are logged and dropped.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.bitmap.loader.BitmapLoader;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import jp.naver.android.commons.lang.LogObject;

/*
 * 촬영한 이미지 데이터를 실제 저장하는 handler class
 */
public class CameraImageSaver {
  static final LogObject LOG = new LogObject("CameraImageSaver");
  static final int MSG_RESTORE_STATE = 0;
  static final int MSG_SAVE_REQUEST = 1;
  static final int MSG_SAVE_STATE = 2;
  private static CameraImageSaver instance = null;
  static String SAVED_FILE_NAME = ".section_saved";
  static String LINE_CAMERA_DIR = "/mnt/sdcard/DCIM/LINECamera";
  HandlerThread handlerThread = new HandlerThread("ShootingImageSaver");
  /**
   * Each MSG_SAVE_REQUEST message takes exactly one request with poll, so pushes and messages pair
   * one to one.
   */
  LinkedBlockingQueue<SaveRequest> queue = new LinkedBlockingQueue<SaveRequest>();
  SaverHandler handler;
  private SavingImage savingImage = new SavingImage();

  private CameraImageSaver() {
    // getLooper returns null unless the thread has been started, so start must come first.
    handlerThread.start();
    handler = new SaverHandler(handlerThread.getLooper());
  }

  /**
   * The first call creates the saver and starts its handler thread.
   */
  public static CameraImageSaver instance() {
    if (instance == null) {
      instance = new CameraImageSaver();
    }
    return instance;
  }

  public void pushSaveRequest(SaveRequest saveRequest) {
    try {
      // The queue is unbounded, so put does not wait. If it is interrupted, the request is lost
      // but a message is still sent.
      queue.put(saveRequest);
    } catch (InterruptedException e) {
      LOG.warn("pushSaveRequest", e);
    }
    handler.sendEmptyMessage(MSG_SAVE_REQUEST);
  }

  private void handleRestoreState() {
    // Loads the saved bitmap into savingImage, then deletes the file, so a saved state is restored
    // at most once.
    savingImage.bitmap = BitmapLoader.loadBitmap(getSavedStatePath());
    LOG.info("handleRestoreState => " + BitmapEx.toString(savingImage.bitmap));
    new File(getSavedStatePath()).delete();
  }

  private String getSavedStatePath() {
    return LINE_CAMERA_DIR + "/" + SAVED_FILE_NAME;
  }

  private void handleSaveState() {
    File dir = new File(LINE_CAMERA_DIR);
    File file = new File(getSavedStatePath());
    // A null or recycled bitmap removes any older saved file instead of writing one, so a stale
    // image is not restored later.
    if (savingImage.getBitmap() == null) {
      file.delete();
      return;
    }
    dir.mkdirs();
    BitmapLoader.saveBitmap(savingImage.getBitmap(), file.getAbsolutePath());
    LOG.info("handleSaveState => " + BitmapEx.toString(savingImage.bitmap));
  }

  private void handleSaveRequest() throws InterruptedException {
    // poll does not block; null means the queue was emptied, for example by release, before this
    // message ran.
    SaveRequest saveRequest = queue.poll();
    if (saveRequest == null) {
      LOG.warn("SaveRequest is null");
      return;
    }
    // The command runs synchronously on the handler thread, using the shared savingImage.
    new SaveRequestCommand(saveRequest, savingImage).run();
  }

  public void saveState() {
    handler.sendEmptyMessage(MSG_SAVE_STATE);
  }

  public void restoreState() {
    handler.sendEmptyMessage(MSG_RESTORE_STATE);
  }

  public void release() {
    // quit discards pending messages without handling them, and clearing the queue drops any
    // requests already pushed.
    handlerThread.quit();
    queue.clear();
  }

  static class SavingImage {
    public Bitmap bitmap;

    public int getWidth() {
      if (bitmap == null) {
        return 0;
      }
      return bitmap.getWidth();
    }

    public Bitmap getBitmap() {
      // getBitmap also treats a recycled bitmap as absent, while getWidth and getHeight check only
      // for null.
      if (bitmap == null || bitmap.isRecycled()) {
        return null;
      }
      return bitmap;
    }

    public int getHeight() {
      if (bitmap == null) {
        return 0;
      }
      return bitmap.getHeight();
    }
  }

  private class SaverHandler extends Handler {
    private SaverHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        switch (msg.what) {
          case MSG_RESTORE_STATE:
            handleRestoreState();
            break;
          case MSG_SAVE_STATE:
            handleSaveState();
            break;
          case MSG_SAVE_REQUEST:
            handleSaveRequest();
            break;
        }
      } catch (Exception e) {
        LOG.warn("handleMessage", e);
      }
    }
  }
}
