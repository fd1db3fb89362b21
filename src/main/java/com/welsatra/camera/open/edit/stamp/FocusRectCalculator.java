/*
 * Builds stamp focus rectangles centred on a position and sized by the original size times a
 * per-axis scale, optionally mapped through a screen matrix. The limited variants swap in a
 * minimum box taken from a dimension resource, widen it along the longer side, and divide it by
 * the matrix x scale so the later mapping restores it. They also swap edges on a negative scale.
 * The resource value is cached in a static field on first use.
 */
package com.welsatra.camera.open.edit.stamp;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.model.Size;

public class FocusRectCalculator {

  private static float scaleDownLimitSize;

  /**
   * A negative scale gives an inverted rect: width 100, scale -1 and x 50 give left 100 and right
   * 0.
   */
  public static RectF getRect(PointF pos, Size originSize, PointF totalScale) {

    float sx = pos.x;
    float sw = originSize.width * totalScale.x;
    float sy = pos.y;
    float sh = originSize.height * totalScale.y;
    return new RectF(
        sx - sw / 2f,
        sy - sh / 2f,
        sx + sw / 2f,
        sy + sh / 2f);
  }

  public static RectF getScaledRect(PointF pos, Size originSize, PointF totalScale,
      Matrix matrix) {

    RectF rect = getRect(pos, originSize, totalScale);
    if (matrix != null) {
      Matrix calMatrix = new Matrix();
      calMatrix.postConcat(matrix);
      calMatrix.mapRect(rect);
    }
    return rect;
  }

  public static RectF getLimitedRect(Context context, PointF pos, Size originSize,
      PointF totalScale, Matrix matrix) {

    float[] limitSize = getScaleDownLimitSize(context, pos, originSize, totalScale, matrix);

    float sl = pos.x - limitSize[0] / 2f;
    float st = pos.y - limitSize[1] / 2f;
    float sr = pos.x + limitSize[0] / 2f;
    float sb = pos.y + limitSize[1] / 2f;

    // フリップにたいして、左右上下を反転させる
    if (totalScale.x < 0) {
      float buff = sl;
      sl = sr;
      sr = buff;
    }
    if (totalScale.y < 0) {
      float buff = st;
      st = sb;
      sb = buff;
    }

    return new RectF(sl, st, sr, sb);
  }

  public static RectF getScaledLimitedRect(Context context, PointF pos, Size originSize,
      PointF totalScale,
      Matrix matrix) {
    RectF rect = getLimitedRect(context, pos, originSize, totalScale, matrix);
    if (matrix != null) {
      // 画面スケールもかけて、表示に反映する
      // この座標はオーバーレイしたviewに設定するのでスケールは必要
      Matrix calMatrix = new Matrix();
      calMatrix.postConcat(matrix);
      calMatrix.mapRect(rect);
    }
    return rect;
  }

  private static float[] getScaleDownLimitSize(Context context, PointF pos, Size originSize,
      PointF totalScale,
      Matrix matrix) {

    // Zero marks the cache as not loaded, so a resource that resolves to zero is read again on
    // every call.
    if (scaleDownLimitSize == 0) {
      scaleDownLimitSize = context.getResources().getDimensionPixelSize(R.dimen.stamp_scale_down_limit);
    }

    float[] limitSize = new float[2];
    limitSize[0] = scaleDownLimitSize;
    limitSize[1] = scaleDownLimitSize;

    RectF rect = getScaledRect(pos, originSize, totalScale, matrix);
    float w = Math.abs(rect.width());
    float h = Math.abs(rect.height());

    // 正方形に近いようなサイズ(差が10ピクセル以内)
    // のフォーカスのときは短い辺へ補正は行わない
    boolean nearSquare = (Math.abs(w - h) > 10);

    // 大きい辺を基準に合わせる
    // 幅と高さの差が10ピクセルを超えるときだけ幅、高さの補正を行う
    if (w > h && nearSquare) {
      // The flag is true only when the sides differ by more than 10 pixels. The longer side grows
      // by the amount the shorter side falls short of the limit: with limit 100, w 300 and h 50,
      // the box becomes 350 by 100.
      limitSize[0] = w + (scaleDownLimitSize - h);
    } else if (w < h && nearSquare) {
      limitSize[1] = h + (scaleDownLimitSize - w);
    }

    if (matrix == null) {
      return limitSize;
    }

    // 画面のスケールがかけられるので、打ち消すために逆算する
    float screenScale = getScreenScale(matrix);

    // The caller maps this rect through the same matrix, so it is divided here first: with scale
    // 2, 350 by 100 becomes 175 by 50 and maps back to 350 by 100.
    limitSize[0] = limitSize[0] / screenScale;
    limitSize[1] = limitSize[1] / screenScale;

    return limitSize;
  }

  private static float getScreenScale(Matrix matrix) {
    // matrixからスケールを計算
    float[] scales = new float[9];
    matrix.getValues(scales);

    // Only the x scale entry is read, and it is applied to both axes.
    return scales[Matrix.MSCALE_X];
  }

  public static RectF getBiggerRect(RectF r1, RectF r2) {
    // r1 is returned only when it is at least as wide and as tall as r2; every other case returns
    // r2.
    if (r1.width() >= r2.width() && r1.height() >= r2.height()) {
      return r1;
    }

    return r2;
  }
}
