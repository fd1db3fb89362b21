/*
 * Horizontal seek bar whose zero sits at the middle of the track. Values run from -max on the left
 * to +max on the right. Internally, progress is stored TICK_OFFSET further from zero than the
 * effective value, so a small band of internal values around zero all read as 0 and the thumb
 * sticks to the center when dragged near it. Touch events feed setTickedProgress, which clamps the
 * value, recomputes percent, notifies the listener and invalidates; onDraw then turns percent into
 * thumb bounds and a filled bar from the center. An optional popup view from the listener follows
 * the thumb while dragging and closes 400 ms after the touch ends, or at once on detach or GONE.
 */
package com.welsatra.camera.open.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.common.android.utils.util.GraphicUtils;

import jp.naver.android.commons.lang.LogObject;

public class CenterSeekBar extends View {
  /**
   * Callbacks for drag start and stop and for value changes. onCreateView and onUpdateView supply
   * and refresh the content of the popup shown above the thumb; onCreateView is called once per
   * setOnSeekBarChangeListener call.
   */
  public interface OnSeekBarChangeListener {
    View onCreateView(Context context);

    void onUpdateView(View popupView, CenterSeekBar seekBar);

    void onStartTrackingTouch(CenterSeekBar seekBar);

    void onStopTrackingTouch(CenterSeekBar seekBar);

    void onProgressChanged(CenterSeekBar seekBar, int progress, boolean fromUser);
  }

  /**
   * No-op listener used in place of null so the listener field never needs a null check; its
   * onCreateView returns null, which means no popup is created.
   */
  public static class NullOnSeekBarChangeListenerImpl implements OnSeekBarChangeListener {

    @Override
    public View onCreateView(Context context) {
      return null;
    }

    @Override
    public void onUpdateView(View popupView, CenterSeekBar seekBar) {}

    @Override
    public void onStartTrackingTouch(CenterSeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(CenterSeekBar seekBar) {}

    @Override
    public void onProgressChanged(CenterSeekBar seekBar, int progress, boolean fromUser) {}
  }

  private static final OnSeekBarChangeListener NULL = new NullOnSeekBarChangeListenerImpl();
  private final static LogObject LOG = new LogObject("CenterSeekBar");
  private static final float THUMB_HALF_WIDTH_DP = 11.5f;
  /**
   * Width, in internal progress units, of the dead band on each side of zero, and also the gap
   * between internal and effective progress.
   */
  static final int TICK_OFFSET = 3;


  private boolean isDragging;
  private OnSeekBarChangeListener listener = NULL;
  /**
   * Null when the listener supplies no popup view; showPopup and hidePopupImmediately return early
   * in that case.
   */
  private PopupWindow popup;
  private Drawable thumb;
  private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  // 仕切り線の幅(center を含む線)
  private float trackThickness;

  // どれだけ rx ry(丸める) か
  private float roundness;

  // ２点間の長さ
  private RectF trackRect = new RectF();

  // 選択されている範囲 (center からツマミまで)
  private RectF progressRect = new RectF();

  // thum の領域、半分　頭が出ているので
  private Rect thumbRect = new Rect();

  // 背景の領域
  private RectF trackRectForBg = new RectF();

  // thum の半分の幅
  private float thumbHalfWidth;

  // 背景の両端の margin
  private float innerMargin;

  // 100
  private int max = 100;

  /**
   * Internal progress: after setTickedProgress it is either 0 or has a magnitude between
   * TICK_OFFSET+1 and getMaxInner(). Callers see the value through getEffectiveProgress.
   */
  private int progress = 0;

  /**
   * progress / getMaxInner() の値。-1.0 から 1.0 まで、0 が center。
   */
  private float percent = 0;

  /**
   * Bound to the constructing thread's looper; popup show and dismiss tasks are posted here so
   * repeated posts can be coalesced with removeCallbacks.
   */
  private Handler handler = new Handler();

  public CenterSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CenterSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
    if (listener == null) {
      listener = NULL;
    }

    this.listener = listener;
    // A new popup is built on every call. Passing null swaps in NULL, whose null view leaves popup
    // null.
    popup = createPopupWindow(listener.onCreateView(getContext()));
  }

  private void init(Context context, AttributeSet attrs) {
    trackThickness = GraphicUtils.dpToPx(context, 8.5f);
    roundness = GraphicUtils.dpToPx(context, 4.0f);
    innerMargin = GraphicUtils.dpToPx(context, 2.0f);

    thumb = ResType.updateDrawableIfLayerDrawable(Option.DEEPCOPY,
        context.getResources().getDrawable(R.drawable.slider_thumb),
        SkinStyleHelper.getSeekBarThumbStyle(), StyleGuide.BG01_10_40);
    // Truncated to whole pixels before being stored as a float, e.g. 11.5dp at density 1.5 gives
    // 17.25 and then 17.
    thumbHalfWidth = (int) GraphicUtils.dpToPx(context, THUMB_HALF_WIDTH_DP);

    trackPaint.setStyle(Paint.Style.FILL);
    trackPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_05));
    progressPaint.setStyle(Paint.Style.FILL);
    progressPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));
  }

  /**
   * progress から percent を更新する。
   */
  private void updatePercent() {
    // getMaxInner() is 0 only when max is -TICK_OFFSET; the guard keeps percent from becoming
    // infinite or NaN.
    if (getMaxInner() == 0) {
      percent = 0F;
      return;
    }
    // With max 100, internal progress 52 gives 52/103, about 0.505.
    percent = ((float) progress) / getMaxInner();
  }

  /**
   * プログレス1を設定
   * 
   * @param progress プログレス値
   */
  public void setEffectiveProgress(int progress) {
    setEffectiveProgress(progress, false);
  }

  /**
   * プログレス2を設定
   * 
   * @param progress プログレス値
   * @param fromUser from user flag
   */
  public void setEffectiveProgress(int progress, boolean fromUser) {
    // Maps an effective value to an internal one by moving it TICK_OFFSET away from zero, e.g. 10
    // becomes 13 and -1 becomes -4, so every non-zero effective value lands outside the dead band;
    // values beyond max are then clamped.
    if (progress == 0) {
      setTickedProgress(0, fromUser);
    } else {
      int pro = (progress >= 0) ? progress + TICK_OFFSET : progress - TICK_OFFSET;
      setTickedProgress(pro, fromUser);
    }
  }

  /**
   * implement ticks, values within TICK_OFFSET of 0 snap to 0; the value is clamped to
   * -getMaxInner() .. getMaxInner().
   * 
   * @param progress プログレス値
   * @param b from user flag
   */
  public void setTickedProgress(int progress, boolean b) {
    int oldProgress = this.progress;
    // Dead band: internal values from -3 to 3 all become 0, which makes the thumb snap to the
    // center when a drag comes close to it.
    if (Math.abs(progress) <= TICK_OFFSET) {
      this.progress = 0;
    } else {
      if (progress < -getMaxInner()) {
        this.progress = -getMaxInner();
      } else if (progress > getMaxInner()) {
        this.progress = getMaxInner();
      } else {
        this.progress = progress;
      }
    }
    updatePercent();

    if (oldProgress != this.progress) {
      // for effective change callback, in the largest value, the progress have same value in
      // multiple ticks.
      listener.onProgressChanged(this, this.progress, b);
      invalidate();
    }
    LOG.debug(String.format("setTickedProgress (%d, %d)", progress, getEffectiveProgress()));
  }

  // MAX の値をほんとの値としつつ、＋TickOffset して返す
  public int getMaxInner() {
    // With max 100 this is 103, so internal ±103 maps back to effective ±100.
    return max + TICK_OFFSET;
  }

  public void setMax(int max) {
    // Only percent is recomputed; progress keeps its current internal value and no redraw is
    // requested here.
    this.max = max;
    updatePercent();
  }

  public int getEffectiveProgress() {
    int abs = Math.abs(progress);
    if (abs <= TICK_OFFSET) {
      return 0;
    } else {
      // Inverse of setEffectiveProgress: internal 13 reads as 10 and -4 as -1.
      return (progress > 0) ? progress - TICK_OFFSET : progress + TICK_OFFSET;
    }

  }

  /**
   * draw
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // operate
    updateRect();

    // draw
    canvas.drawRoundRect(trackRectForBg, roundness, roundness, trackPaint);
    // Bounds are recomputed from percent on every draw, so invalidate is enough after a value
    // change. The bar is drawn over the rounded background with square corners, then the thumb on
    // top.
    canvas.drawRect(progressRect, progressPaint);
    thumb.draw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Top of a trackThickness-high band centered vertically. trackRect is inset by thumbHalfWidth
    // so the thumb center travels between its ends, while the background is inset only by
    // innerMargin and so extends past them.
    float y = getHeight() / 2f - trackThickness / 2f;
    trackRect.set(thumbHalfWidth, y, getWidth() - thumbHalfWidth, y + trackThickness);
    trackRectForBg.set(innerMargin, y, getWidth() - innerMargin, y + trackThickness);

    roundRect(trackRectForBg);
  }

  /**
   * Expands the rect outward to whole-pixel edges, e.g. left 2.3 and right 97.6 become 2 and 98.
   */
  private void roundRect(RectF rectF) {
    Rect rect = new Rect();
    rectF.roundOut(rect);
    rectF.set(rect);
  }

  /**
   * Derives the thumb bounds and the filled bar from percent. Example: a track from 17 to 217
   * (width 200) with percent 0.5 gives progressFactor 0.75, so the thumb is centered at x 167;
   * center is 117 and the bar spans 117 to 167. With percent 0 the bar stays empty.
   */
  private void updateRect() {

    // -1.0 .. 1.0 を 0 .. 1.0 に変換
    float progressFactor = (percent + 1) / 2F;

    // thumb の更新 (bounds だけ更新)
    int left = (int) (trackRect.left + trackRect.width() * progressFactor
        - thumb.getIntrinsicWidth() / 2);
    // The thumb is centered vertically on the view using its intrinsic height, not on the track.
    int top = (getHeight() - thumb.getIntrinsicHeight()) / 2;
    thumbRect.set(left, top, left + thumb.getIntrinsicWidth(), top + thumb.getIntrinsicHeight());
    thumb.setBounds(thumbRect);

    // progress の領域を更新
    progressRect.setEmpty();
    // Truncated to an int so both possible bar directions start from the same whole pixel.
    int center = (int) (trackRect.left + trackRect.width() / 2);
    float left2 = center;
    float right2 = center;
    float top2 = trackRect.top;
    float bottom2 = trackRect.bottom;

    if (percent > 0) {
      right2 = center + trackRect.width() * percent / 2;
      progressRect.set(left2, top2, right2, bottom2);
    } else if (percent < 0) {
      left2 = center + trackRect.width() * percent / 2;
      progressRect.set(left2, top2, right2, bottom2);
    }
    roundRect(progressRect);
  }

  /**
   * Sets isDragging, which MOVE and UP require before they change progress; the listener is told
   * before the pressed state is set.
   */
  public void onStartTrackingTouch() {
    isDragging = true;
    listener.onStartTrackingTouch(this);
    setPressed(true);
  }

  public void onStopTrackingTouch() {
    isDragging = false;
    listener.onStopTrackingTouch(this);
    setPressed(false);

    hidePopup();
  }

  /**
   * Replaces any pending dismissal, so the popup closes 400 ms after the most recent stop.
   */
  private void hidePopup() {
    handler.removeCallbacks(popupDismissRunnable);
    handler.postDelayed(popupDismissRunnable, 400);
  }

  @Override
  public void jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState();
    // Forwarded so the thumb drawable's state transitions follow the view's.
    thumb.jumpToCurrentState();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void drawableHotspotChanged(float x, float y) {

    super.drawableHotspotChanged(x, y);
    // Passes the touch point on so a hotspot-aware thumb drawable places its effect there.
    thumb.setHotspot(x, y);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled bar does not consume the gesture; otherwise the final return true consumes every
    // event.
    if (!isEnabled()) {
      return false;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // DOWN only starts tracking; progress first changes on the next MOVE or on UP.
        onStartTrackingTouch(event);
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        if (isDragging) {
          trackTouchEvent(event);
        }
        break;
      }
      case MotionEvent.ACTION_UP:
        if (isDragging) {
          // UP applies the release position before stopping, while CANCEL stops without changing
          // the value.
          trackTouchEvent(event);
          onStopTrackingTouch();
        }
        invalidate();
        break;

      case MotionEvent.ACTION_CANCEL:
        if (isDragging) {
          onStopTrackingTouch();
        }
        invalidate();
        break;
    }
    return true;
  }

  public void onStartTrackingTouch(MotionEvent event) {
    onStartTrackingTouch();
  }

  private void trackTouchEvent(MotionEvent event) {
    final float x = event.getX();
    // Maps x to the range -getMaxInner()..getMaxInner(): the fraction along trackRect is clamped
    // to 0..1, doubled and shifted to -1..1, then scaled and rounded. With max 100, x at 51% gives
    // round(0.02*103)=2, which the dead band turns into 0; 52% gives 4 (effective 1); past the
    // right end gives 103 (effective 100).
    int snapFactor = Math.round((Math.min(1, Math.max((x - trackRect.left) / trackRect.width(), 0))
        * 2 - 1)
        * getMaxInner());
    setTickedProgress(snapFactor, true);
    // Removing before posting keeps at most one show task pending, so a burst of MOVE events
    // refreshes the popup once.
    handler.removeCallbacks(showPopupTask);
    handler.post(showPopupTask);
  }

  private static PopupWindow createPopupWindow(View view) {
    if (view == null) {
      return null;
    }

    PopupWindow popup = new PopupWindow(view.getContext());
    // A null background with WRAP_CONTENT leaves size and look to the listener's view.
    popup.setBackgroundDrawable(null);
    popup.setContentView(view);
    popup.setWindowLayoutMode(ListPopupWindow.WRAP_CONTENT, ListPopupWindow.WRAP_CONTENT);
    popup.setAnimationStyle(android.R.style.Animation_Dialog);
    return popup;
  }

  private Runnable popupDismissRunnable = new Runnable() {
    @Override
    public void run() {
      hidePopupImmediately();
    }
  };

  private Runnable showPopupTask = new Runnable() {
    @Override
    public void run() {
      showPopup();
    }
  };

  private final int[] viewXY = new int[2];
  private final int[] popupXY = new int[2];

  /**
   * Lets the listener refresh the content first, then measures it to place it above the thumb. If
   * the popup is already showing it is moved with update; otherwise it is shown against the root
   * view. Any exception is logged and the popup is left as it is.
   */
  private void showPopup() {
    if (popup == null) {
      return;
    }

    try {
      View view = popup.getContentView();
      listener.onUpdateView(view, this);

      if (popup.isShowing()) {
        getPopupXY(view, popupXY);
        popup.update(popupXY[0], popupXY[1], ListPopupWindow.MATCH_PARENT,
            ListPopupWindow.MATCH_PARENT);
      } else {
        getPopupXY(view, popupXY);
        popup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, popupXY[0], popupXY[1]);
      }
    } catch (Exception e) {
      LOG.warn(e);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The popup is dismissed at once here and when the view becomes GONE, without the 400 ms
    // delay.
    hidePopupImmediately();
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == View.GONE) {
      hidePopupImmediately();
    }
  }

  public void hidePopupImmediately() {
    if (popup == null) {
      return;
    }
    try {
      popup.dismiss();
    } catch (Exception e) {
      LOG.warn(e);
    }
  }

  /**
   * Calculate popup position assuming popup is centering.
   */
  private void getPopupXY(View popup, int[] xy) {
    getLocationInWindow(viewXY);

    popup.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    int popupWidth = popup.getMeasuredWidth();
    int popupHeight = popup.getMeasuredHeight();

    // Centers the popup on the thumb using the view's window x plus the thumb center in view
    // coordinates, minus half the popup width. With no padding, a view at 40, a thumb center at
    // 167 and a 100-wide popup give 157. The y value puts the popup's bottom at the view's top;
    // thumbRect comes from the last onDraw.
    xy[0] = viewXY[0] - popupWidth / 2 + thumbRect.centerX() + getPaddingLeft();
    xy[1] = viewXY[1] - popupHeight + getPaddingTop();
  }
}
