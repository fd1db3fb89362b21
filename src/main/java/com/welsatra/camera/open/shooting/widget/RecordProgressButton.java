/*
 * Draws a round record button surrounded by a progress ring made of clip segments, with an
 * optional pause icon and a pulsing highlight on the last finished clip. Callers advance the open
 * segment with setProgress, start a new one with add, and drop the last finished clip with
 * removeLast. Each segment is a Unit holding an absolute start angle and a sweep, both in degrees.
 * onDraw paints the ring, then the button disc over its middle. While auto-invalidation or
 * last-clip selection is on, onDraw keeps rescheduling itself every 30 ms. The segment list
 * survives instance-state save and restore.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.widget.Rotatable;
import com.welsatra.common.android.utils.widget.RotatableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress of recording.
 */
public class RecordProgressButton extends View implements Rotatable {
  /**
   * Angles are in degrees. Minus ninety puts the origin of every wedge at twelve o'clock, and
   * wedges sweep clockwise.
   */
  private final float START_ANGLE = -90;
  private final int INVALIDATE_INTERVAL = 30;

  private RectF progressRect;
  private float radiusProgress;
  private float radiusButton;
  private float centerX;
  private float centerY;

  private RectF pauseRight;
  private RectF pauseLeft;

  private Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint buttonPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint progressBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint progressMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * These two start as the full-mode paints. setFullMode swaps them for the themed paints.
   */
  private Paint currentProgressPaint = whitePaint;
  private Paint currentBgPaint = blackPaint;

  private int max = 100;
  private int minimumProgress;
  private boolean visiblePaused;
  private boolean fullMode;
  private boolean autoInvalidate;
  private boolean selectLast;

  /**
   * Once add has run, the list normally ends with an open segment being recorded. That puts the
   * last finished clip at index size minus two, which both removeLast and the selection highlight
   * rely on.
   */
  private List<Unit> progressValues = new ArrayList<>();
  private UpdateListener updateListener;

  private RotatableHelper helper = new RotatableHelper(this);

  public RecordProgressButton(Context context) {
    super(context);
    init();
  }

  public RecordProgressButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RecordProgressButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Software rendering gives the view its own layer. The CLEAR stroke of linePaint then erases a
    // thin transparent ring between button and progress instead of painting over it.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    setClickable(true);
    buttonPaint.setStyle(Paint.Style.FILL);
    buttonPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg04_02));
    buttonPressedPaint.setStyle(Paint.Style.FILL);
    buttonPressedPaint.setColor(Color.BLACK);
    progressBackgroundPaint.setStyle(Paint.Style.FILL);
    progressBackgroundPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_04));
    blackPaint.setStyle(Paint.Style.FILL);
    blackPaint.setColor(Color.BLACK);
    blackPaint.setAlpha(76);
    progressPaint.setStyle(Paint.Style.FILL);
    progressPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p2_01));
    whitePaint.setStyle(Paint.Style.FILL);
    whitePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_cm02_01));
    progressMinPaint.setStyle(Paint.Style.FILL);
    progressMinPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_fg04_02));
    progressMinPaint.setAlpha(76);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(Color.TRANSPARENT);
    linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    linePaint.setStrokeWidth(GraphicUtils.dipsToPixels(1));
    selectedPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  public void setPressed(boolean pressed) {
    // buttonPaint is drawn over an opaque black disc, so lowering its alpha darkens the button
    // while pressed or disabled.
    buttonPaint.setAlpha(pressed ? 200 : 255);
    super.setPressed(pressed);
    invalidate();
  }

  @Override
  public void setEnabled(boolean enabled) {
    buttonPaint.setAlpha(enabled ? 255 : 128);
    super.setEnabled(enabled);
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // For a 200x200 view: size 172, progress rect 14..186, radiusProgress 86 and radiusButton
    // about 74. The pause bars are then about 12.9 wide and 57.3 tall, shifted about 14.6 to each
    // side of center.
    int size = (int) (Math.min(w, h) * 0.86f);
    progressRect = new RectF(0, 0, size, size);
    centerX = w / 2;
    centerY = h / 2;
    Matrix matrix = new Matrix();
    matrix.postTranslate(centerX - progressRect.centerX(), centerY
        - progressRect.centerY());
    matrix.mapRect(progressRect);
    radiusProgress = size / 2;
    radiusButton = radiusProgress * 0.86f;
    pauseRight = new RectF();
    pauseLeft = new RectF();
    RectF pauseRect = new RectF(0, 0, radiusProgress * 0.15f,
        radiusProgress * 2f / 3f);
    matrix.reset();
    matrix.postTranslate(centerX - pauseRect.centerX(), centerY
        - pauseRect.centerY());
    matrix.mapRect(pauseRect);
    matrix.reset();
    matrix.postTranslate(radiusProgress * 0.17f, 0);
    matrix.mapRect(pauseRight, pauseRect);
    matrix.reset();
    matrix.postTranslate(-radiusProgress * 0.17f, 0);
    matrix.mapRect(pauseLeft, pauseRect);
  }

  public void setSelectLast(boolean selectLast) {
    this.selectLast = selectLast;
    invalidate();
  }

  public void removeLast() {
    // With fewer than two segments nothing is removed.
    if (progressValues.size() - 2 < 0) {
      return;
    }
    // This drops the open segment and the last finished clip. add then reopens a segment where the
    // remaining last clip ends. Example: [0+90, 90+90, 180+0] becomes [0+90, 90+0].
    progressValues.remove(progressValues.size() - 1);
    progressValues.remove(progressValues.size() - 1);
    add();
    invalidate();
  }

  private void updateAlpha() {
    // A triangle wave with a one-second period: 250 ms into the second gives 0.5 and alpha 127,
    // 500 ms gives 255, and 750 ms gives 127 again.
    float alpha = System.currentTimeMillis() % 1000L / 500f;
    alpha = (int) (alpha <= 1 ? 255 * alpha : 255 * (2 - alpha));
    selectedPaint.setAlpha((int) alpha);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The whole drawing is counter-rotated by the helper's current degree, around the center
    // computed in onSizeChanged.
    canvas.rotate(-helper.updateCurrentDegreeAndView(), centerX, centerY);
    canvas.drawCircle(centerX, centerY, radiusProgress, currentBgPaint);
    // The minimum-length wedge is hidden while the last clip is highlighted. It is scaled by max
    // like setProgress: a minimum of 30 with a max of 100 gives 108 degrees.
    if (minimumProgress != 0 && !selectLast) {
      float angle = (float) minimumProgress / max * 360;
      canvas.drawArc(progressRect, START_ANGLE, angle,
          true, progressMinPaint);
    }
    for (int i = 0; i < progressValues.size(); i++) {
      Unit unit = progressValues.get(i);
      // Each segment's sweep is shortened by two degrees to leave a gap before the next one.
      // Segments shorter than that are skipped entirely.
      if (unit.end < 2) {
        continue;
      }
      // Only the last finished clip, at index size minus two, is painted with the pulsing paint.
      // That happens only while it is selected and auto-invalidation is off.
      if (autoInvalidate || !selectLast || i + 2 != progressValues.size()) {
        canvas.drawArc(progressRect, START_ANGLE + unit.start,
            unit.end - 2, true, currentProgressPaint);
      } else {
        updateAlpha();
        canvas.drawArc(progressRect, START_ANGLE + unit.start,
            unit.end - 2, true, selectedPaint);
      }
    }
    // The opaque black disc underneath keeps the ring from showing through when buttonPaint's
    // alpha is reduced.
    canvas.drawCircle(centerX, centerY, radiusButton, buttonPressedPaint);
    canvas.drawCircle(centerX, centerY, radiusButton, buttonPaint);
    canvas.drawCircle(centerX, centerY, radiusButton, linePaint);
    if (visiblePaused) {
      canvas.drawRoundRect(pauseLeft, 3, 3, whitePaint);
      canvas.drawRoundRect(pauseRight, 3, 3, whitePaint);
    }
    if (autoInvalidate) {
      if (updateListener != null) {
        updateListener.onUpdateUI();
      }
      // The self-scheduled redraw drives both the listener callback and the pulse animation. It
      // stops once both flags are cleared.
      postInvalidateDelayed(INVALIDATE_INTERVAL);
    } else if (selectLast) {
      postInvalidateDelayed(INVALIDATE_INTERVAL);
    }
  }

  public void setVisiblePaused(boolean visiblePaused) {
    this.visiblePaused = visiblePaused;
    invalidate();
  }

  public void clear() {
    autoInvalidate = false;
    visiblePaused = false;
    // Clearing empties the list entirely. The next setProgress recreates a segment starting at
    // zero.
    progressValues.clear();
    invalidate();
  }

  public void setFullMode(boolean fullMode) {
    this.fullMode = fullMode;
    currentProgressPaint = fullMode ? whitePaint : progressPaint;
    currentBgPaint = fullMode ? blackPaint : progressBackgroundPaint;
    // The pulse paint is copied from the active progress paint, so the highlighted clip keeps the
    // same color while its alpha changes.
    selectedPaint = new Paint(currentProgressPaint);
    invalidate();
  }

  /**
   * The count includes the open segment, if there is one.
   */
  public int getClipCount() {
    return progressValues.size();
  }

  public boolean isFullMode() {
    return fullMode;
  }

  public void setMinimumProgress(int minimumProgress) {
    this.minimumProgress = minimumProgress;
  }

  public void setMax(int max) {
    this.max = max;
  }

  public int getMax() {
    return max;
  }

  public Unit getCurrentUnit() {
    // On an empty list this returns a detached zero Unit, so progress reads 0 and add starts the
    // first segment at 0.
    return progressValues.isEmpty() ? new Unit() : progressValues.get(progressValues.size() - 1);
  }

  public void add() {
    final float progress = getProgress();
    // The new segment starts at the previous segment's absolute end angle, so segments tile the
    // ring in order.
    progressValues.add(new Unit(progress));
  }

  public float getProgress() {
    return getCurrentUnit().getProgress();
  }

  public void setProgress(int progress) {
    // A segment is created on demand; otherwise the value would be written into a detached Unit
    // and lost.
    if (progressValues.isEmpty()) {
      progressValues.add(new Unit());
    }
    float end = getEndAngle(progress);
    getCurrentUnit().setProgress(end);
    invalidate();
  }

  public void setAutoInvalidate(boolean animating) {
    this.autoInvalidate = animating;
    invalidate();
  }

  public void setUpdateListener(UpdateListener updateListener) {
    this.updateListener = updateListener;
  }

  @Override
  public void setOrientation(int degree, boolean animation) {
    helper.setOrientation(degree, animation);
  }

  private float getEndAngle(int progress) {
    // Raw progress is converted to degrees: 25 of a max of 100 gives 90. A max of zero would
    // divide by zero.
    return (float) progress / max * 360;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);
    // The state holds this same list rather than a copy. On restore, the list read back replaces
    // the current one.
    ss.progressValues = progressValues;
    return ss;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }
    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    progressValues = ss.progressValues;
  }

  public interface UpdateListener {
    void onUpdateUI();
  }

  static class SavedState extends BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR =
        new Parcelable.Creator<SavedState>() {
          @Override
          public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
          }

          @Override
          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        };

    private List<Unit> progressValues;

    public SavedState(Parcel in) {
      super(in);
      progressValues = new ArrayList<>();
      in.readTypedList(progressValues, Unit.CREATOR);
    }

    public SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeTypedList(progressValues);
    }
  }

  /**
   * A segment of the ring. start is fixed at creation. end holds the sweep relative to start,
   * while getProgress and setProgress work with the absolute end angle.
   */
  private static class Unit implements Parcelable {
    private final float start;
    private float end;

    Unit() {
      this(0);
    }

    public Unit(float start) {
      this.start = start;
    }

    public float getProgress() {
      return start + end;
    }

    public void setProgress(float progress) {
      // For example, start 90 and progress 180 store a sweep of 90.
      this.end = progress - start;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Unit unit = (Unit) o;

      if (Float.compare(unit.start, start) != 0) return false;
      return Float.compare(unit.end, end) == 0;

    }

    @Override
    public int hashCode() {
      int result = (start != +0.0f ? Float.floatToIntBits(start) : 0);
      result = 31 * result + (end != +0.0f ? Float.floatToIntBits(end) : 0);
      return result;
    }

    @Override
    public String toString() {
      return "Unit{" +
          "start=" + start +
          ", end=" + end +
          '}';
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The fields are read back in this exact order by the Parcel constructor below, so both must
      // change together.
      dest.writeFloat(this.start);
      dest.writeFloat(this.end);
    }

    protected Unit(Parcel in) {
      this.start = in.readFloat();
      this.end = in.readFloat();
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
      @Override
      public Unit createFromParcel(Parcel source) {
        return new Unit(source);
      }

      @Override
      public Unit[] newArray(int size) {
        return new Unit[size];
      }
    };
  }
}
