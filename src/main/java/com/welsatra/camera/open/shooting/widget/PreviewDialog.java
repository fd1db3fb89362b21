/*
 * Shows a captured bitmap in a full-screen, untitled, transparent-background dialog that closes on
 * any touch, or two seconds after showForAWhile. The constructor builds the window and binds the
 * bitmap to the preview view. setOrientation then rotates and scales that view, so it must run
 * after construction.
 */
package com.welsatra.camera.open.shooting.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;

public class PreviewDialog extends Dialog {
  private final Orientation imageOrientation;
  ImageView imageView;

  private final Bitmap bitmap;

  public PreviewDialog(Context context, Bitmap bitmap, Orientation orientation) {
    super(context);
    this.imageOrientation = orientation;
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Window features must be requested before setContentView on the next line, or the framework
    // throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.take_preview_alert);
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.FILL_PARENT;
    lp.height = WindowManager.LayoutParams.FILL_PARENT;
    getWindow().setAttributes(lp);
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    this.bitmap = bitmap;
    imageView = (ImageView) findViewById(R.id.preview_image);
    imageView.setImageBitmap(bitmap);
    setCanceledOnTouchOutside(true);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Any touch event dismisses the dialog, not only a tap outside. Returning true consumes it, so
    // no view inside receives it.
    AlertDialogHelper.dismissDialogSafely(this);
    return true;
  }

  public void showForAWhile() {
    MainHandler.handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        AlertDialogHelper.dismissDialogSafely(PreviewDialog.this);
      }
    }, 2000);
    AlertDialogHelper.showDialogSafely(this);
  }

  public void setOrientation(Orientation orientation) {
    // This is the turn between the image's capture orientation and the device's current one. For a
    // landscape turn the view is scaled by the bitmap's aspect ratio: a 1920x1080 bitmap gives
    // about 1.78 on both axes.
    Orientation orientationRela = Orientation.getOrientation(imageOrientation.degree - orientation.degree);
    float scale = 1.0f;
    if (orientationRela.isLandscape) {
      scale = (float) bitmap.getWidth() / bitmap.getHeight();
    }
    imageView.setRotation(orientationRela.degree);
    imageView.setScaleX(scale);
    imageView.setScaleY(scale);
  }
}
