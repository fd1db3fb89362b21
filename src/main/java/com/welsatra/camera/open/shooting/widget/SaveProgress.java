/*
 * A save indicator that loops with a two-second period while started. A white wedge grows
 * clockwise from twelve o'clock into a full disc over one second, then an erasing wedge eats it
 * away from the same point over the next second. start records the animation clock and turns
 * drawing on, and clear turns it off. onDraw invalidates itself on every frame while running.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.welsatra.common.android.utils.widget.Rotatable;
import com.welsatra.common.android.utils.widget.RotatableHelper;

public class SaveProgress extends View implements Rotatable {

  static final int INTERVAL = 1000;
  long animationStartTime;
  boolean animationStarted;
  RectF circleRect;
  RectF eraseCircleRect;

  private Paint paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
  private Paint paintErase = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);

  RotatableHelper helper = new RotatableHelper(this);

  public SaveProgress(Context context) {
    super(context);
    init();
  }

  public SaveProgress(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SaveProgress(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.WHITE);
    paint.setAlpha(220);
    paintErase.setStyle(Paint.Style.FILL);
    paintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    circleRect = new RectF(0, 0, 0, 0);
    eraseCircleRect = new RectF(0, 0, 0, 0);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    circleRect.right = w;
    circleRect.bottom = h;
    // The erase oval is inflated by one pixel on each side, so it fully covers the antialiased rim
    // of the white wedge.
    eraseCircleRect.set(circleRect);
    //negative value for inset increases the dimensions of the rect
    eraseCircleRect.inset(-1, -1);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    long now = AnimationUtils.currentAnimationTimeMillis();
    if (!animationStarted) {
      canvas.drawColor(Color.TRANSPARENT);
      return;
    }
    canvas.rotate(-helper.updateCurrentDegreeAndView(), getWidth() / 2, getHeight() / 2);
    // Elapsed time sets the angle. At 1500 ms the angle is 540: a full white disc with a
    // 180-degree erase wedge, leaving half the circle visible.
    float progress = (now - animationStartTime);
    float angle = (progress * 360f / INTERVAL) % 720;
    final int flags = Canvas.ALL_SAVE_FLAG;
    // The offscreen layer confines the DST_OUT erase to this view's own wedge, so whatever lies
    // behind the view is untouched.
    int count = canvas.saveLayer(null, null, flags);
    canvas.drawArc(circleRect, 270, angle, true, paint);
    if (angle >= 360) {
      canvas.drawArc(eraseCircleRect, 270, angle % 360, true, paintErase);
    }
    canvas.restoreToCount(count);
    // Invalidating on every frame keeps the animation running until clear stops drawing.
    invalidate();
  }

  public void start() {
    animationStarted = true;
    animationStartTime = AnimationUtils.currentAnimationTimeMillis();
    invalidate();
  }

  public void clear() {
    animationStarted = false;
    invalidate();
  }

  @Override
  public void setOrientation(int orientation, boolean animation) {
    // The requested animation flag is ignored, and rotation is always animated.
    helper.setOrientation(orientation, true);
  }
}
