/*
 * Connects edit-screen zoom gestures to a ScreenScaleCalculator and swaps what is displayed as the
 * zoom changes. Gestures pass only when the edit state allows zooming. Pinch and direct zoom first
 * capture a snapshot bitmap of the photo view into combinePhotoView, composited with collage
 * background and frame. The calculator's callback hands each new matrix to onCurrentMatrixChanged.
 * A non-identity matrix shows the transformed snapshot and hides the photo, crop or collage views;
 * identity restores them and marks the snapshot stale. EditModel supplies the layout values for
 * the calculator's clamps, and ZoomDisplayHelper briefly shows the zoom level.
 */
package com.welsatra.camera.open.edit.screenscale;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.edit.listener.ScreenScaleChangedListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.util.CombinePhotoUtil;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;

/**
 * ズーム処理のユーティリティクラスです。
 */
public class ScreenScaleUtil implements ScreenScaleCalculator.CalculatorHolder, ScreenZoomable {

  /**
   * Outer listener that receives calls forwarded from the internal one.
   */
  private final ScreenScaleChangedListener scaleChangedListener;
  private EditModel editModel;
  private ScreenScaleCalculator calculator;

  private final ImageView photoView;
  private final CropView cropView;
  private final View collageView;

  /**
   * Shows the snapshot bitmap under the calculator's matrix while zoomed.
   */
  private ImageView combinePhotoView;

  /**
   * Whether combinePhotoView is shown; makes show and hide no-ops when repeated.
   */
  private boolean showCombineView;

  /**
   * True while the snapshot is current; cleared on reset, on an identity matrix and by
   * forcePrepareImage.
   */
  private boolean readyForImage = false;
  private final CombinePhotoUtil combinePhotoUtil;
  private final ZoomDisplayHelper zoomDisplayHelper;

  public ScreenScaleUtil(ViewFindableById viewFindable, EditModel editModel, CombinePhotoUtil combinePhotoUtil, final ScreenScaleChangedListener scaleChangedListener) {
    this.editModel = editModel;
    this.scaleChangedListener = scaleChangedListener;
    this.combinePhotoUtil = combinePhotoUtil;

    photoView = (ImageView) viewFindable.findViewById(R.id.picture_image);
    collageView = viewFindable.findViewById(R.id.collage_layout_frame);
    cropView = (CropView) viewFindable.findViewById(R.id.picture_cropview);
    zoomDisplayHelper = new ZoomDisplayHelper(this, (TextView) viewFindable.findViewById(R.id.deco_zoom_display_view));

    // Internal listener; the calculator calls onResetScale and onCurrentScaleMatrixChanged on it.
    calculator = new ScreenScaleCalculator(this, new ScreenScaleChangedListener() {
      @Override
      public void onResetScale() {
        // Marks the snapshot stale so the next zoom recaptures the photo.
        readyForImage = false;
        scaleChangedListener.onResetScale();
      }

      @Override
      public boolean isStampMode() {
        return false;
      }

      @Override
      public void onShowScaledCombineView(boolean show) {

      }

      @Override
      public void onCurrentScaleMatrixChanged(Matrix matrix, float scale, boolean scaleChanged, boolean animated) {
        // The view swap happens before the outer listener hears of the change.
        ScreenScaleUtil.this.onCurrentMatrixChanged(matrix);
        scaleChangedListener.onCurrentScaleMatrixChanged(matrix, scale, scaleChanged, animated);

        // Updates only on non-animated scale changes; every zoomWithAnimation frame passes false,
        // so those frames update the text too.
        if (scaleChanged && !animated) {
          zoomDisplayHelper.updateDecoZoomDisplayView(scale);
        }
      }
    }, photoView);
    combinePhotoView = (ImageView) viewFindable.findViewById(R.id.stamp_combine_picture_image);
  }

  public ScreenScaleCalculator getScaleCalculator() {
    return calculator;
  }

  /**
   * 定義されたMatrixと影響し合う変数をリセットします
   */
  public void reset() {
    calculator.reset();
    hideCombinePhotoView();
  }

  /**
   * @see #resetWithAnimation
   */
  public void resetWithAnimation() {
    resetWithAnimation(null);
  }

  public void resetWithAnimation(final EndAnimatorListener endAnimatorListener) {
    // Does nothing unless the snapshot view is showing.
    if (!isVisible()) {
      return;
    }
    // Animates to scale 1, then does a full reset before the caller's listener runs; a null
    // listener just skips that last call.
    zoomWithAnimation(ScreenScaleCalculator.MIN_ZOOM_SCALE, new EndAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Reaching scale 1 can leave a translation, so reset forces identity and hides the
          // snapshot.
          ScreenScaleUtil.this.reset();
          if (endAnimatorListener == null) {
            return;
          }
          endAnimatorListener.onAnimationEnd(animation);
        }
      });
  }

  public void cleanUp() {
    reset();
    // Releases the snapshot image after reset has hidden the view.
    ImageCacheHelper.releaseImageView(combinePhotoView);
  }

  public boolean isVisible() {
    return showCombineView;
  }

  public void forcePrepareImage() {
    // Forces a recapture even if a snapshot exists.
    readyForImage = false;
    prepareImage();
  }

  public boolean prepareImage() {
    // Capture happens once until readyForImage is cleared.
    if (readyForImage) {
      return true;
    }

    // Returns false with readyForImage unset when no cache bitmap is produced.
    photoView.buildDrawingCache();

    Bitmap workBitmap = photoView.getDrawingCache();

    if (workBitmap == null) {
      return false;
    }

    // Mutable copy (second argument true) taken before the drawing cache is destroyed.
    Bitmap bitmap = workBitmap.copy(workBitmap.getConfig(), true);
    photoView.destroyDrawingCache();
    // Collage mode composites the default background colour and the model margins into the bitmap.
    if (editModel.getEditMode() == EditMode.COLLAGE) {
      combinePhotoUtil.combineImageWithBackground(photoView, bitmap, SkinHelper.getDefaultImageBgColor(), editModel.getLeftMargin(), editModel.getTopMargin(), true, true);
    }
    if (combinePhotoUtil != null) {
      combinePhotoUtil.combineFrame(bitmap);
    }
    combinePhotoView.setImageBitmap(bitmap);
    // Stays true until reset, an identity matrix or forcePrepareImage.
    readyForImage = true;

    return true;
  }

  /**
   * Unlike pinch, a one-finger drag does not capture a snapshot first.
   */
  public void onScroll(final Point prevTouchCoord, final Point currTouchCoord) {
    if (!checkTransformableStatus()) {
      return;
    }

    calculator.onScroll(prevTouchCoord, currTouchCoord);
  }

  public void onMultiScroll(final Point prevTouchCoord, final Point currTouchCoord, float prevDistance, float currDistance) {

    if (!checkTransformableStatus()) {
      return;
    }

    // Without a snapshot the pinch step is dropped.
    if (!prepareImage()) {
      return;
    }

    calculator.onMultiScroll(prevTouchCoord, currTouchCoord, prevDistance, currDistance);
  }

  /**
   * Release goes straight to the calculator, without the edit-state check.
   */
  public void onUp() {
    calculator.onUp();
  }

  /**
   * この画像のサイズを、指定した拡大率(targetScale）までアニメーションします
   *
   * @param targetScale アニメーション後の拡大率
   */
  public void zoomWithAnimation(float targetScale, EndAnimatorListener endAnimatorListener) {
    // Neither animation overload checks edit state or prepares the snapshot.
    calculator.zoomWithAnimation(null, targetScale, endAnimatorListener);
  }

  /**
   * この画像のサイズを、指定した拡大率(targetScale）までアニメーションします
   * @param originalMidCoord アニメーション前のこの画像の中心座標
   * @param targetScale アニメーション後の拡大率
   */
  public void zoomWithAnimation(Point originalMidCoord, float targetScale, EndAnimatorListener endAnimatorListener) {
    calculator.zoomWithAnimation(originalMidCoord, targetScale, endAnimatorListener);
  }

  @Override
  public void zoomImmediately(float targetScale) {
    // Snapshot first, then the overload that checks edit state.
    if (!prepareImage()) {
      return;
    }
    zoomImmediately(targetScale, false);
  }

  /**
   * 指定した拡大率での画像表示に遷移します。
   *
   * @param targetScale 指定したい拡大率
   * @param animated   trueの場合、画像表示の遷移にアニメーションを使ってください。falseの場合、アニメーションなしで遷移してください。
   */
  public void zoomImmediately(float targetScale, boolean animated) {
    if (!checkTransformableStatus()) {
      return;
    }

    calculator.zoomImmediately(targetScale, animated);
  }

  private void onCurrentMatrixChanged(Matrix currentMatrix) {

    // Identity means fully zoomed out: the originals return and the snapshot is marked stale so
    // the next zoom recaptures it.
    if (currentMatrix.isIdentity()) {
      hideCombinePhotoView();
      readyForImage = false;
    } else {
      showCombinePhotoView();
    }

    // Applied in both branches, after hideCombinePhotoView has set a null matrix.
    combinePhotoView.setImageMatrix(currentMatrix);
    combinePhotoView.invalidate();
  }

  private boolean checkTransformableStatus() {
    // Blocked in TRANSFORM and FRAME edit types; otherwise allowed in stamp mode, beauty mode or
    // when the model reports itself scalable.
    return editModel.getEditType() != EditType.TRANSFORM
        && editModel.getEditType() != EditType.FRAME
        && (scaleChangedListener.isStampMode() || editModel.getEditMode() == EditMode.BEAUTY || editModel.isScalable())
        && photoView != null;
  }

  /**
   * Same gates and snapshot as pinch before handing over a matrix the calculator does not limit.
   */
  public void setZoomMatrix(Matrix newMatrix, boolean isMaxScale) {
    if (!checkTransformableStatus()) {
      return;
    }

    if (!prepareImage()) {
      return;
    }

    calculator.setZoomMatrix(newMatrix, isMaxScale);
  }

  /**
   * @return この画像のMatrix
   */
  public Matrix getCurrentScaleMatrix() {
    return calculator.getCurrentScaleMatrix();
  }

  public ScreenScaleCalculator getScreenScaleCalculator() {
    return calculator;
  }

  public void setCurrentScaleMatrix(Matrix matrix) {
    calculator.setCurrentScaleMatrix(matrix);
  }


  private void showCombinePhotoView() {

    // Repeated non-identity reports do nothing after the first.
    if (showCombineView) {
      return;
    }

    combinePhotoView.setVisibility(View.VISIBLE);
    scaleChangedListener.onShowScaledCombineView(true);
    setPhotoViewVisibility(View.GONE);
    showCombineView = true;
  }

  private void setPhotoViewVisibility(int visibility) {
    // Collage toggles its frame layout, other modes except beauty toggle the crop view, and the
    // photo view always follows.
    if (editModel.getEditMode() == EditMode.COLLAGE) {
      collageView.setVisibility(visibility);
    } else {
      if (editModel.getEditMode() != EditMode.BEAUTY) {
        cropView.setVisibility(visibility);
      }
    }
    photoView.setVisibility(visibility);
  }

  private void hideCombinePhotoView() {
    if (!showCombineView) {
      return;
    }

    setPhotoViewVisibility(View.VISIBLE);
    scaleChangedListener.onShowScaledCombineView(false);
    combinePhotoView.setVisibility(View.GONE);
    combinePhotoView.setImageMatrix(null);
    showCombineView = false;

    // Beauty mode keeps the bitmap; both callers clear readyForImage, so the next prepareImage
    // replaces it.
    if (editModel.getEditMode() == EditMode.BEAUTY) {
      return;
    }
    combinePhotoView.setImageBitmap(null);
  }

  @Override
  public float getScale() {
    return calculator.getScale();
  }

  public boolean isRunningScale() {
    return calculator.isRunningScale();
  }

  public void setRunningScale(boolean runningScale) {
    calculator.setRunningScale(runningScale);
  }

  @Override
  public int getLeftMargin() {
    return editModel.getLeftMargin();
  }

  @Override
  public int getTopMargin() {
    return editModel.getTopMargin();
  }

  @Override
  public Size getPreviewSize() {
    // The preview size given to the calculator is the cropped image size.
    return editModel.getCroppedImageSize();
  }

  @Override
  public float getCurrentAspectRatio() {
    return editModel.getCurrentAspectRatio();
  }

  @Override
  public float getPreservedMinScale() {
    return calculator.getPreservedMinScale();
  }

  @Override
  public boolean getPreservedMinScaleAppliedFlag() {
    return calculator.getPreservedMinScaleAppliedFlag();
  }

  /**
   * Shows the zoom as text such as x2.3 and hides it one second after the last update.
   */
  public static class ZoomDisplayHelper {
    private final TextView decoZoomDisplayView;
    private static final int MSG_HIDE_ZOOM_DISPLAY_VIEW = 0;
    private static final int MSG_ZOOM_BTN_REPEAT = 1;
    private static final String KEY_IS_ZOOM_IN = "isZoomIn";
    private final ScreenZoomable screenZoomable;

    /**
     * The no-argument Handler binds to the Looper of the creating thread; a hide message fades the
     * text out.
     */
    private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_ZOOM_BTN_REPEAT:
            msg.getData().getBoolean(KEY_IS_ZOOM_IN, false);
            break;
          case MSG_HIDE_ZOOM_DISPLAY_VIEW:
            hideZoomDisplayView();
            break;
        }
      }
    };

    public ZoomDisplayHelper(ScreenZoomable zoomable, TextView zoomDisplayView) {
      decoZoomDisplayView = zoomDisplayView;
      screenZoomable = zoomable;
    }

    public void updateDecoZoomDisplayView(float currentScale) {
      if (currentScale >= screenZoomable.getPreservedMinScale()) {
        // One decimal, e.g. 2.345 gives x2.3; each update drops the pending hide and reposts it,
        // so the text stays until one second after the last change.
        String scale = String.format("x%.1f", currentScale);
        decoZoomDisplayView.setVisibility(View.VISIBLE);
        decoZoomDisplayView.setText(scale);
        handler.removeMessages(MSG_HIDE_ZOOM_DISPLAY_VIEW);
        handler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_DISPLAY_VIEW, 1000L);
      } else {
        // Below the floor, the text changes only while the applied flag is unset. The calculator
        // sets that flag after this runs, so only the first report below the floor shows the floor
        // value, e.g. 0.7 with floor 0.8 shows x0.8.
        if (!screenZoomable.getPreservedMinScaleAppliedFlag()) {
          if (currentScale < screenZoomable.getPreservedMinScale()) {
            String scale = String.format("x%.1f", screenZoomable.getPreservedMinScale());
            decoZoomDisplayView.setVisibility(View.VISIBLE);
            decoZoomDisplayView.setText(scale);
          }

          handler.removeMessages(MSG_HIDE_ZOOM_DISPLAY_VIEW);
          handler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_DISPLAY_VIEW, 1000L);
        }
      }
    }

    /**
     * 即座に、拡大率表示を隠します
     */
    public void hideZommDisplayViewWithOutAnimation() {
      // Removes both message kinds so no later hide or repeat fires.
      handler.removeMessages(MSG_HIDE_ZOOM_DISPLAY_VIEW);
      handler.removeMessages(MSG_ZOOM_BTN_REPEAT);
      if (decoZoomDisplayView != null) {
        decoZoomDisplayView.clearAnimation();
        decoZoomDisplayView.setVisibility(View.GONE);
      }
    }

    /**
     * アニメーションで、拡大率表示を隠します
     */
    private void hideZoomDisplayView() {
      final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
      fadeOut.setDuration(300);
      fadeOut.setZAdjustment(Animation.ZORDER_TOP);
      decoZoomDisplayView.startAnimation(fadeOut);
      decoZoomDisplayView.setVisibility(View.GONE);
    }
  }
}
