/*
 * Keeps the transform matrix for a zoomable photo and turns drag, pinch, release and programmatic
 * zoom requests into updates of it. Every path runs through transform or zoomImmediately into
 * calcScaleMatrix. That method applies the finger translation and scale, then limits the scale: it
 * snaps near 1.0, floors at a minimum and rejects steps past MAX_ZOOM_SCALE. It then clamps the
 * translation against margins and preview size from the CalculatorHolder. The result goes back
 * into currentMatrix and is copied to prevMatrix as the last accepted state, and
 * onCurrentMatrixChanged reports it to the listener and records the scale for change detection.
 */
package com.welsatra.camera.open.edit.screenscale;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.welsatra.camera.open.edit.helper.TickHelper;
import com.welsatra.camera.open.edit.listener.ScreenScaleChangedListener;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;

/**
 * ズーム処理のユーティリティクラスです。
 */
public class ScreenScaleCalculator implements ScreenZoomable {
  /** 最小ズーム倍率 */
  public static final int MIN_ZOOM_SCALE = 1;
  /** 最大ズーム倍率 */
  public static final int MAX_ZOOM_SCALE = 4;

  /** マルチタッチによるズーム操作を可能にするピクセル */
  private static final int MULTI_TOUCH_AVALIABLE_DISTANCE = 20;

  /**
   * Supplies the layout values that calcMatrixLimit reads on every step: the image margins inside
   * the view, the preview size, and an aspect ratio. Whether that ratio is below, above or equal
   * to 1 picks the right/bottom bound formula.
   */
  public interface CalculatorHolder {
    int getTopMargin();
    int getLeftMargin();
    Size getPreviewSize();
    float getCurrentAspectRatio();
  }

  private final CalculatorHolder calcHolder;

  private final ScreenScaleChangedListener scaleChangedListener;
  private final ImageView photoView;

  /**
   * currentMatrix is the live transform handed to the listener; prevMatrix is a copy of the last
   * accepted one, used to undo a step that would pass MAX_ZOOM_SCALE.
   */
  private Matrix currentMatrix = new Matrix();
  private Matrix prevMatrix = new Matrix();
  /**
   * Scratch arrays for Matrix.getValues/setValues; getScale also overwrites currentMatrixValues,
   * so its contents only hold right after a read.
   */
  private float[] defaultMatrixValues = new float[9];
  private float[] currentMatrixValues = new float[9];
  private float[] prevMatrixValues = new float[9];
  /**
   * Animator of the latest zoomWithAnimation call, cancelled by reset.
   */
  private ValueAnimator zoomAnimator;
  /**
   * Set when the latest step tried to exceed MAX_ZOOM_SCALE, or by setZoomMatrix; while set, the
   * reported scale is MAX_ZOOM_SCALE.
   */
  private boolean isMaxScale = false;
  /**
   * Product of the current scale across consecutive snap-eligible steps; back to 1.0 when a step
   * fails the check or on release.
   */
  private float accumulateScaleForSnap = 1.0f;
  /**
   * Last reported scale, compared on the next report to decide whether the scale changed.
   */
  private float prevScale = 1.0f;
  /**
   * Set by two-finger scrolls; only setRunningScale clears it.
   */
  private boolean runningScale;
  /**
   * Floor for programmatic zoom targets and for release; a value below 1.0 also enables snapping
   * back to 1.0.
   */
  private float preservedMinScale = 1.0f;
  /**
   * True after a report whose scale was below preservedMinScale; cleared on release.
   */
  private boolean isPreservedMinScaleApplied = false;
  /**
   * Clamp-to-view flag for drag and pinch; release always clamps regardless.
   */
  private boolean preventMoveOutside = true;
  /**
   * Scale floor whenever touch coordinates are supplied, which includes every zoomImmediately
   * call.
   */
  private float minScaleForMultiScroll = 1.0f;

  public ScreenScaleCalculator(CalculatorHolder calcHolder,
      ScreenScaleChangedListener scaleChangedListener,
      ImageView photoView) {

    this.calcHolder = calcHolder;
    this.scaleChangedListener = scaleChangedListener;
    this.photoView = photoView;
  }

  /**
   * 定義されたMatrixと影響し合う変数をリセットします
   */
  public void reset() {
    // Identity means scale 1 and no translation; the listener is told after the matrix is reset.
    currentMatrix.reset();
    scaleChangedListener.onResetScale();

    // Stops the per-frame updates that would otherwise keep rewriting currentMatrix.
    if (zoomAnimator != null) {
      zoomAnimator.cancel();
    }
  }

  /**
   * 2本の指でスクロールした際の動作を処理します
   * @param prevTouchCoord Coordinate of first finger on screen when scroll occurs
   * @param currTouchCoord Coordinate of first finger on screen after scrolled
   * @param prevDistance Distance between 2 fingers on screen when scroll occurs
   * @param currDistance Distance between 2 fingers on screen after scrolled
   */
  public void onMultiScroll(final Point prevTouchCoord, final Point currTouchCoord,
      float prevDistance, float currDistance) {

    // Marks scaling in progress; nothing in this class resets it.
    runningScale = true;
    // Among gesture paths only pinch steps pass true for the scale-change check, so only they can
    // report scaleChanged.
    transform(prevTouchCoord, currTouchCoord, prevDistance, currDistance, true, preventMoveOutside);
  }

  /**
   * 1本の指でスクロールした際の動作を処理します
   */
  public void onScroll(final Point prevTouchCoord, final Point currTouchCoord) {
    // Distances of 0 keep the factor at 1.0, so a one-finger drag only pans and never flags a
    // scale change.
    transform(prevTouchCoord, currTouchCoord, 0, 0, false, preventMoveOutside);
  }

  public void onUp() {
    // Null coordinates move and scale nothing, but the current matrix is re-limited with
    // preservedMinScale as floor and clamping forced on, pulling a dragged-out image back inside
    // its bounds.
    transform(null, null, 0, 0, false, true);
    // Cleared after the report computed it, so a release always ends with the flag false.
    isPreservedMinScaleApplied = false;
    accumulateScaleForSnap = 1.0f;
  }

  /**
   * この画像のサイズを、指定した拡大率(targetScale）までアニメーションします
   * @param originalMidCoord アニメーション前のこの画像の中心座標（画面座標に変換されて上書きされます）
   * @param targetScale アニメーション後の拡大率
   */
  public void zoomWithAnimation(final Point originalMidCoord,
                                final float targetScale,
                                final EndAnimatorListener endAnimatorListener) {
    // The caller's Point is reused and overwritten with view coordinates.
    final Point prevMidCoord = originalMidCoord;

    if (prevMidCoord != null) {
      // Offsets that centre the preview inside the view.
      int leftMargin = (photoView.getWidth() - calcHolder.getPreviewSize().width) / 2;
      int topMargin = (photoView.getHeight() - calcHolder.getPreviewSize().height) / 2;

      // Preview-to-image ratio; e.g. intrinsic width 3000, preview width 1000 and view width 1080
      // give 1/3 and a left offset of 40, so x=1500 becomes 540.
      float currentProportion = (float) calcHolder.getPreviewSize().width  / (float) photoView.getDrawable().getIntrinsicWidth();
      prevMidCoord.set((int) (prevMidCoord.x * currentProportion) + leftMargin,
          (int) (prevMidCoord.y * currentProportion) + topMargin);
    }

    // Captured once; it fixes the direction used by every frame.
    final float currentScale = getScale();
    zoomAnimator = ValueAnimator.ofFloat(currentScale, targetScale);
    zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        // Zooming in rebuilds from identity each frame: after the reset getScale is 1, so the rate
        // equals the frame scale. Passing the point as previous coordinate with a null mid
        // coordinate moves that point to the view centre before scaling about it.
        if (currentScale < targetScale) {
          currentMatrix.reset();
          zoomImmediately(prevMidCoord, null, scale, false);
        } else {
          // Zooming out or staying equal scales the existing matrix by scale/getScale about the
          // point itself with no translation; a null point means the view centre.
          zoomImmediately(prevMidCoord, prevMidCoord, scale, false);
        }
      }
    });
    if (endAnimatorListener != null) {
      zoomAnimator.addListener(endAnimatorListener);
    }
    // Linear, so the scale changes evenly over the animator's duration.
    zoomAnimator.setInterpolator(new LinearInterpolator());
    zoomAnimator.start();
  }

  @Override
  public void zoomImmediately(float targetScale) {
    zoomImmediately(targetScale, false);
  }

  /**
   * 指定した拡大率での画像表示に遷移します。
   *
   * @param targetScale 指定したい拡大率
   * @param animated   trueの場合、画像表示の遷移にアニメーションを使ってください。falseの場合、アニメーションなしで遷移してください。
   */
  public void zoomImmediately(float targetScale, boolean animated) {
    zoomImmediately(null, null, targetScale, animated);

  }

  /**
   * Scales about currTouchCoord after moving prevTouchCoord onto it; both default to the view
   * centre.
   */
  public void zoomImmediately(final Point originalCoord,
      final Point originalMidCoord, float targetScale, boolean animated) {

    if (!checkTransformableStatus()) {
      return;
    }

    float currentScale = getScale();

    // Target is clamped first; e.g. current 2 and target 6 give a target of 4 and a rate of 2.0.
    if (targetScale < preservedMinScale) {
      targetScale = preservedMinScale;
    } else if (targetScale > MAX_ZOOM_SCALE) {
      targetScale = MAX_ZOOM_SCALE;
    }

    // Relative factor, because calcScaleMatrix post-multiplies onto the current matrix.
    float instantScaleRate = targetScale / currentScale;

    Point currTouchCoord;
    if (originalMidCoord == null) {
      currTouchCoord = new Point(photoView.getWidth() / 2, photoView.getHeight() / 2);
    } else {
      currTouchCoord = originalMidCoord;
    }

    Point prevTouchCoord;
    if (originalCoord == null) {
      prevTouchCoord = new Point(photoView.getWidth() / 2, photoView.getHeight() / 2);
    } else {
      prevTouchCoord = originalCoord;
    }


    // Clamped to the view, no snapping; prevTouchCoord is never null here, so the floor is
    // minScaleForMultiScroll.
    calcScaleMatrix(prevTouchCoord, currTouchCoord, instantScaleRate, true, false);
    onCurrentMatrixChanged(true, animated);
  }

  private void onCurrentMatrixChanged(boolean checkScaleChanged, boolean animated) {
    // While isMaxScale is set the matrix holds the previous accepted scale, yet MAX_ZOOM_SCALE is
    // reported.
    float currentScale = isMaxScale ? MAX_ZOOM_SCALE : getScale();
    // Exact float comparison against the last reported value.
    boolean scaleChanged = checkScaleChanged && prevScale != currentScale;

    scaleChangedListener.onCurrentScaleMatrixChanged(currentMatrix, currentScale, scaleChanged, animated);

    // Updated only after the listener runs, so a listener reading the flag sees the value from the
    // previous report.
    isPreservedMinScaleApplied = currentScale < preservedMinScale;
    prevScale = currentScale;
  }

  private void transform(final Point prevTouchCoord,
      final Point currTouchCoord, float prevDistance, float currDistance, boolean checkScaleChanged, boolean preventMoveOutside) {
    if (!checkTransformableStatus()) {
      return;
    }

    // A factor applies only when the fingers are more than 20 px apart; e.g. prev 100 and curr 120
    // give 1.2. Otherwise the step is a pure pan, which also keeps the zero distances from
    // onScroll and onUp out of the division.
    if (currDistance > MULTI_TOUCH_AVALIABLE_DISTANCE) {
      calcScaleMatrix(prevTouchCoord, currTouchCoord, currDistance / prevDistance, preventMoveOutside, true);
    } else {
      calcScaleMatrix(prevTouchCoord, currTouchCoord, 1.0f, preventMoveOutside, true);
    }

    onCurrentMatrixChanged(checkScaleChanged, false);
  }

  /**
   * Only the view's presence gates transforms here.
   */
  private boolean checkTransformableStatus() {
    return photoView != null;
  }

  /**
   * Translation is applied before scaling so the finger's new position is the pivot; the limits
   * then work on the value arrays, and only afterwards does the result reach currentMatrix and
   * prevMatrix.
   */
  private void calcScaleMatrix(Point prevTouchCoord, Point currTouchCoord, float scale, boolean preventMoveOutside, boolean snap) {
    if (prevTouchCoord != null) {
      currentMatrix.postTranslate(currTouchCoord.x - prevTouchCoord.x,
          currTouchCoord.y - prevTouchCoord.y);
      currentMatrix.postScale(scale, scale, currTouchCoord.x, currTouchCoord.y);
    }
    // Built fresh each call, so margin changes in the holder take effect on the next step.
    getDefaultMatrix().getValues(defaultMatrixValues);
    currentMatrix.getValues(currentMatrixValues);
    prevMatrix.getValues(prevMatrixValues);
    // Drag, pinch and zoomImmediately use minScaleForMultiScroll; release uses preservedMinScale.
    calcMinMaxScale(currentMatrixValues, prevMatrixValues, prevTouchCoord != null ? minScaleForMultiScroll : preservedMinScale, snap);

    // With clamping on, any scale below 1.0 is repositioned; with it off, only scales below
    // preservedMinScale are.
    calcMatrixLimit(defaultMatrixValues, currentMatrixValues, preventMoveOutside, preventMoveOutside ? 1.0f : preservedMinScale);

    currentMatrix.setValues(currentMatrixValues);
    // prevMatrix becomes the rollback target for the next over-max step.
    prevMatrix.set(currentMatrix);
  }

  /**
   * Changes only the translation entries; calcMinMaxScale has already settled the scale.
   */
  private void calcMatrixLimit(float[] defaultMatrixValues, float[] currentMatrixValues, boolean preventMoveOutside, float minScaleApplied) {
    // If image was scaled down, image should be snap to original image position
    if (currentMatrixValues[Matrix.MSCALE_X] < minScaleApplied) {
      // Below the minimum the image goes to a fixed spot, centred horizontally with an eighth of
      // the freed height above; e.g. scale 0.8 in a 1000x1600 view gives translation (100, 40).
      currentMatrixValues[Matrix.MTRANS_X] = ((1 - currentMatrixValues[Matrix.MSCALE_X]) * photoView.getWidth()) / 2.0f;
      currentMatrixValues[Matrix.MTRANS_Y] = ((1 - currentMatrixValues[Matrix.MSCALE_Y]) * photoView.getHeight()) / 8.0f;
    } else {
      if (preventMoveOutside) {
        // Clamp the translation so the image is not moved outside the view
        int viewWidth = photoView.getWidth();
        int viewHeight = photoView.getHeight();

        // Default scale is 1 from getDefaultMatrix, so this is the view size times the current
        // scale.
        float currentWidth = ((float) viewWidth / defaultMatrixValues[Matrix.MSCALE_X]) * currentMatrixValues[Matrix.MSCALE_X];
        float currentHeight = ((float) viewHeight / defaultMatrixValues[Matrix.MSCALE_Y]) *  currentMatrixValues[Matrix.MSCALE_Y];

        // Margins grow with the image scale.
        float marginLeft = calcHolder.getLeftMargin() * currentMatrixValues[Matrix.MSCALE_X];
        float marginTop = calcHolder.getTopMargin() * currentMatrixValues[Matrix.MSCALE_Y];

        // Move to left
        if (currentMatrixValues[Matrix.MTRANS_X] + marginLeft > defaultMatrixValues[Matrix.MTRANS_X]) {
          // The left edge may not pass the unscaled margin; e.g. margin 100 at scale 2 limits
          // translation x to at most -100.
          currentMatrixValues[Matrix.MTRANS_X] =  defaultMatrixValues[Matrix.MTRANS_X] - marginLeft;
        }

        // Move to top
        if (currentMatrixValues[Matrix.MTRANS_Y] + marginTop > defaultMatrixValues[Matrix.MTRANS_Y]) {
          currentMatrixValues[Matrix.MTRANS_Y] =  defaultMatrixValues[Matrix.MTRANS_Y] - marginTop;
        }

        Size viewSize = calcHolder.getPreviewSize();
        float currentAspectRatio = calcHolder.getCurrentAspectRatio();

        float minScrollWidth;
        float minScrollHeight;

        // Only the axis the ratio selects uses the preview size; e.g. ratio below 1, preview width
        // 600, scale 2, left margin 100 gives 600 - 1200 - 200 + 100 = -700, so translation x
        // stays within [-700, -100], a span of 600*(2-1).
        if (currentAspectRatio < 1) {
          minScrollWidth = viewSize.width - (viewSize.width * currentMatrixValues[Matrix.MSCALE_X]) - marginLeft + calcHolder.getLeftMargin();
          minScrollHeight = viewHeight - currentHeight;
        } else if(currentAspectRatio > 1) {
          minScrollHeight = viewSize.height - (viewSize.height * currentMatrixValues[Matrix.MSCALE_Y]) - marginTop + calcHolder.getTopMargin();
          minScrollWidth = viewWidth - currentWidth;
        } else {
          minScrollWidth = viewWidth - currentWidth;
          minScrollHeight = viewHeight - currentHeight;
        }

        // Move to right
        if (currentMatrixValues[Matrix.MTRANS_X] < minScrollWidth) {
          // Right and bottom are checked after left and top, so if the bounds cross, these win.
          currentMatrixValues[Matrix.MTRANS_X] = minScrollWidth;
        }
        // Move to bottom
        if (currentMatrixValues[Matrix.MTRANS_Y] < minScrollHeight) {
          currentMatrixValues[Matrix.MTRANS_Y] = minScrollHeight;
        }
      }
    }
  }

  /**
   * Takes the matrix as given, without scale or translation limits; prevMatrix is synced so a
   * later over-max step rolls back to it.
   */
  public void setZoomMatrix(Matrix newMatrix, boolean isMaxScale) {
    if (!checkTransformableStatus()) {
      return;
    }
    this.isMaxScale = isMaxScale;
    currentMatrix.set(newMatrix);
    prevMatrix.set(currentMatrix);
    onCurrentMatrixChanged(true, false);
  }

  /**
   *
   * @param currentMatrixValues ImageMatrixの値
   * @param prevMatrixValues 前回のImageMatrixの値
   */
  private void calcMinMaxScale(float[] currentMatrixValues,  float[] prevMatrixValues, float minScale, boolean snap) {

    // Snapping runs only on gesture paths and only when the floor is below 1.0. While
    // TickHelper.checkZoomTick passes for the current scale against 1.0 with 0.07, that scale is
    // multiplied into accumulateScaleForSnap. Once the product passes too, both scale entries
    // become exactly 1.0 while translation stays.
    if (snap && preservedMinScale < 1.0f && TickHelper.checkZoomTick(1.0f, this.currentMatrixValues[Matrix.MSCALE_X], 0.07f)) {
      accumulateScaleForSnap = accumulateScaleForSnap * this.currentMatrixValues[Matrix.MSCALE_X];
      if (TickHelper.checkZoomTick(1.0f, accumulateScaleForSnap, 0.07f)) {
        this.currentMatrixValues[Matrix.MSCALE_X] = 1.0f;
        this.currentMatrixValues[Matrix.MSCALE_Y] = 1.0f;
      }
    } else {
      // Any step that fails the check restarts the product.
      accumulateScaleForSnap = 1.0f;
    }

    // 下限の倍率を適用する
    if (currentMatrixValues[Matrix.MSCALE_X] < minScale) {
      // The floor is applied to both axes from the X entry alone.
      currentMatrixValues[Matrix.MSCALE_X] = minScale;
      currentMatrixValues[Matrix.MSCALE_Y] = minScale;
    }

    // Over MAX_ZOOM_SCALE the step is undone from the previous accepted values; e.g. 3.8 pinched
    // to 4.2 stays at 3.8 with its old position.
    isMaxScale = currentMatrixValues[Matrix.MSCALE_X] > MAX_ZOOM_SCALE;

    if (isMaxScale) {
      currentMatrixValues[Matrix.MSCALE_X] = prevMatrixValues[Matrix.MSCALE_X];
      currentMatrixValues[Matrix.MSCALE_Y] = prevMatrixValues[Matrix.MSCALE_Y];
      currentMatrixValues[Matrix.MTRANS_X] = prevMatrixValues[Matrix.MTRANS_X];
      currentMatrixValues[Matrix.MTRANS_Y] = prevMatrixValues[Matrix.MTRANS_Y];
    }
  }

  /**
   * 本来あるべきもが表示されるときのMatrixを計算します。
   */
  private  Matrix getDefaultMatrix() {
    Matrix defaultMatrix = new Matrix();

    defaultMatrix.postTranslate(calcHolder.getLeftMargin(), calcHolder.getTopMargin());
    return defaultMatrix;
  }

  /**
   * @return この画像のMatrix
   */
  public Matrix getCurrentScaleMatrix() {
    // Returns the live instance; edits through it skip the limits and the listener.
    return currentMatrix;
  }

  public void setCurrentScaleMatrix(Matrix matrix) {
    // Copies without limits, notification or a prevMatrix update.
    currentMatrix.set(matrix);
  }

  /**
   * @return この画像の現在の倍率を返します
   */
  @Override
  public float getScale() {
    // Scale is the larger of the two axis entries; refreshes the shared scratch array as a side
    // effect.
    currentMatrix.getValues(currentMatrixValues);

    return Math.max(currentMatrixValues[Matrix.MSCALE_X], currentMatrixValues[Matrix.MSCALE_Y]);
  }

  public boolean isRunningScale() {
    return runningScale;
  }

  public void setRunningScale(boolean runningScale) {
    this.runningScale = runningScale;
  }

  public void setPreservedMinScale(float minScale) {
    this.preservedMinScale = minScale;
    // Also treated as the last reported scale, so a report at exactly this scale is not flagged as
    // a change.
    this.prevScale = minScale;
  }

  @Override
  public float getPreservedMinScale() {
    return preservedMinScale;
  }

  @Override
  public boolean getPreservedMinScaleAppliedFlag() {
    return isPreservedMinScaleApplied;
  }

  public void setPreventMoveOutside(boolean preventMoveOutside) {
    this.preventMoveOutside = preventMoveOutside;
  }

  public void setMinScaleForMultiScroll(float minScale) {
    this.minScaleForMultiScroll = minScale;
  }
}
