/*
 * Asks the media scanner to index one file: scan stores the path and connects, the connection
 * callback starts the scan, and the completion callback disconnects. When the scan yields no
 * content URI, a media-mounted broadcast for the external storage root is sent instead.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import jp.naver.android.commons.lang.StringUtils;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
  private MediaScannerConnection mediaScanner;
  private String fileName;
  private Context context;

  public MediaScanHelper(Context context) {
    this.context = context;
    mediaScanner = new MediaScannerConnection(context, this);
  }

  public void scan(String fileName) {
    if (StringUtils.isBlank(fileName)) {
      return;
    }
    this.fileName = fileName;
    mediaScanner.connect();
  }

  @Override
  public void onMediaScannerConnected() {
    mediaScanner.scanFile(fileName, null);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    mediaScanner.disconnect();
    if (uri == null) {
      context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }
  }
}
