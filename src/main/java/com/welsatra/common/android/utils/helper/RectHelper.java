package com.welsatra.common.android.utils.helper;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectHelper {
  /**
   * Scale rectangle by certain scale
   * @param scale rectangle-scale
   * @param rect rectangle to be scaled
   * @return Scaled rectangle
   */
  public static Rect scaleRect(float scale, Rect rect) {
    // Scales about the origin, so position moves too: (10,10,20,20) at 1.5 becomes (15,15,30,30).
    Matrix m = new Matrix();
    m.setScale(scale, scale);
    RectF dst = new RectF();
    m.mapRect(dst, new RectF(rect));
    return roundRect(dst);
  }
  
  /**
   * Round rectangle coordinates to the nearest integers
   * @param r Rectangle to be rounded
   * @return Rounded rectangle
   */
  public static Rect roundRect(RectF r) {
    Rect rounded = new Rect();
    // Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2.
    rounded.left = Math.round(r.left);
    rounded.top = Math.round(r.top);
    rounded.right = Math.round(r.right);
    rounded.bottom = Math.round(r.bottom);
    return rounded;
  }
}
