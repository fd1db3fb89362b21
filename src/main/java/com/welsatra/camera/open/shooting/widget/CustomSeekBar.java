/*
 * Draws a slider as a thin track with a tinted thumb image, laid out either vertically (progress
 * grows upward) or horizontally, and shows the current value in a small PopupWindow placed beside
 * the thumb. Touch input arrives through onTouchEventEx, which turns a drag relative to the
 * touch-down point into a progress value, passes it through setProgress for clamping and tick
 * snapping, and reports it to an OnSeekBarChangeListener. Every invalidate and every onDraw
 * re-runs showPopup, so the listener's onUpdatePopup fills the popup text and the popup follows
 * the thumb bounds set during the last draw. While a drag is active the bar and popup are fully
 * opaque; on release an animator fades the bar back to DEFAULT_ALPHA after a delay and starts the
 * popup's own fade, and hiding or detaching the view dismisses the popup.
 */
package com.welsatra.camera.open.shooting.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.common.android.utils.helper.ViewHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.MetricUtils;
import com.welsatra.common.android.utils.widget.Rotatable;
import com.welsatra.common.android.utils.widget.RotatableTextView;

import jp.naver.android.commons.lang.LogObject;

public class CustomSeekBar extends View implements Rotatable
{
	/**
	 * onProgressChanged gets the force argument of setProgress as fromUser, so drags report true;
	 * onUpdatePopup is called on every popup refresh so the listener can set the popup text.
	 */
	public interface OnSeekBarChangeListener
	{
		void onStartTrackingTouch(CustomSeekBar seekbar);
		void onStopTrackingTouch(CustomSeekBar seekbar);
		void onProgressChanged(CustomSeekBar seekbar, int progress, boolean fromUser);
		void onUpdatePopup(CustomSeekBar seekbar, TextView popup);
	}

	/**
	 * No-op implementation used as the default listener, so the bar can call callbacks without
	 * null checks.
	 */
	public static class NullOnSeekBarChangeListenerImpl implements OnSeekBarChangeListener
	{
		@Override public void onStartTrackingTouch(CustomSeekBar seekbar) { }
		@Override public void onStopTrackingTouch(CustomSeekBar seekbar) { }
		@Override public void onProgressChanged(CustomSeekBar seekbar, int progress, boolean fromUser) { }
		@Override public void onUpdatePopup(CustomSeekBar seekbar, TextView popup) { }
	}

	private static final OnSeekBarChangeListener NULL_LISTENER = new NullOnSeekBarChangeListenerImpl();
	/**
	 * Never null, because setOnSeekBarChangeListener swaps a null argument for NULL_LISTENER.
	 */
	private OnSeekBarChangeListener listener = NULL_LISTENER;

	// 70% 서서히 사라짐
	static final float DEFAULT_ALPHA = 0.3f;

    // fade in-out 시간
    static final int FADE_DURATION = 500;

    // fade out 대기시간
    static final int FADE_START_DELAY = 1500;

	/**
	 * Sentinel for "no tick", which makes setProgress skip snapping; progress is clamped to 0 or
	 * more, so -1 cannot match a real value.
	 */
	private static int INVALID_TICK_PROGRESS = -1;

    private static final LogObject LOG = new LogObject("CustomSeekBar");

    private static final float POPUP_SIZE = 36.0f;
	private static final float POPUP_MARGIN = 3.0f;

    private static final float THUMB_GAP_DP = 6.0f;
    private static final float TRACK_SIZE_DP = 1.5f;

	// Thumb 주위의 트랙을 간격을 띄우고 안그리는 방식이기 때문에 그 간격
	private int thumbGap;

	// 트랙 두께
	private float trackThickness;

	private Drawable thumbDrawable;

	// thumbDrawable 의 intrinsicWidth, intrinsicHeight 를 받아두자.
	private float thumbHalfWidth;
	private float thumbHalfHeight;

	// thumb image 가 centering 되는 기준
	boolean isHorizontal;
	private boolean isDragging;
	// 트랙, thumb, popup 글자 색
	int color = -1;

	private int max = 10;
	private int progress;
	private float percent;

	private Paint trackPaint;
	private RectF trackRect;
	private Rect thumbRect;
	// thumb 주변에서 트랙을 그리지 않을 영역
	private Rect eraseRect;

	private PopupWindow popup;
	RotatableTextView popupText;
	ObjectAnimator popupFadeAnimator;
	ObjectAnimator fadeAnimator;

	private int tickProgress = INVALID_TICK_PROGRESS;

	private boolean highlighted = false;
	SeekBarDirection direction;

	/**
	 * Set in init to 30dp: a move this far along the cross axis from the touch-down point is
	 * ignored by trackTouchEvent.
	 */
	float ignoredTouchLength;
	/**
	 * Touch-down point and percent that every drag is measured from, saved in
	 * onStartTrackingTouch(MotionEvent).
	 */
	PointF beginPoint = new PointF();
	float beginPercent = 0.0f;
	private int popupMargin;
	private int popupSize;
	/**
	 * viewXY is filled by getLocationInWindow and read by getPopupXY, which writes its result into
	 * popupXY.
	 */
	private final int[] viewXY = new int[2];
	private final int[] popupXY = new int[2];

	public CustomSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Sets a listener to receive notifications of changes to the CustomSeekBar's
	 * progress level. Also provides notifications of when the user starts and
	 * stops a touch gesture within the CustomSeekBar.
	 *
	 * @param l The seek bar notification listener
	 *
	 * @see CustomSeekBar.OnSeekBarChangeListener
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
	{
		listener = (l == null) ? NULL_LISTENER : l;
	}

	@Override
	public void setOrientation(final int degree, boolean animation)
	{
		// Only the popup text rotates; the bar itself is drawn the same way at any orientation.
		popupText.setOrientation(degree, animation);
	}

	private void init(Context context, AttributeSet attrs) {
        ViewHelper.setLayerTypeToSoftware(this);
        setClickable(false);
		ignoredTouchLength = MetricUtils.dpToPx(context, 30);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);

		// Falls back to the exposure button drawable when the layout gives no thumb resource.
		int displayId = array.getResourceId(1, R.drawable.take_btn_exposure);
		isHorizontal = array.getBoolean(0, false);
		// 기본 값 VERTICAL
		direction = isHorizontal ? SeekBarDirection.HORIZONTAL : SeekBarDirection.VERTICAL;

		float wid = GraphicUtils.dpToPx(context, TRACK_SIZE_DP);
		trackThickness = wid;

		thumbGap = (int)GraphicUtils.dpToPx(context, THUMB_GAP_DP);

		popupMargin = (int)GraphicUtils.dpToPx(context, POPUP_MARGIN);
		// Must be computed before createPopupWindow, which sizes both the text view and the window
		// from popupSize.
		popupSize = (int)(GraphicUtils.dpToPx(getContext(), POPUP_SIZE));

		thumbDrawable = context.getResources().getDrawable(displayId);

		// paint
		trackPaint = new Paint();
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(color);
		trackPaint.setShadowLayer(1, 0, 0, 0x6A000000);

		// 기본 투명도
		setAlpha(DEFAULT_ALPHA);

		trackRect = new RectF();
		thumbRect = new Rect();
		eraseRect = new Rect();

		// Track and Thumb Sizes Setting
		thumbHalfHeight = thumbDrawable.getIntrinsicHeight() / 2.0f;
		// These half sizes inset both track ends in onSizeChanged, so the thumb stays fully inside
		// the view at 0 and at max.
		thumbHalfWidth = thumbDrawable.getIntrinsicWidth() / 2.0f;

		// popup 관련
		popup = createPopupWindow();

		// popup text fade out animation
		popupFadeAnimator = ObjectAnimator.ofFloat(popupText, "alpha", 0);
		popupFadeAnimator.setDuration(FADE_DURATION);

		// CustomSeekBar fade out animation, FADE_START_DELAY 후 fade out
		fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", DEFAULT_ALPHA);
		fadeAnimator.setDuration(FADE_DURATION);
		fadeAnimator.setStartDelay(FADE_START_DELAY);
		// The popup text has no start delay of its own; its fade is started from this callback so
		// it fades together with the bar.
		fadeAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				popupFadeAnimator.start();
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
	}

	/**
	 * Example: progress 3 with max 10 gives 0.3; max 0 gives 0 instead of dividing by zero.
	 */
	private void updatePercent()
	{
		if (max == 0)
			percent = 0.0f;
		else
			percent = progress / (float) max;
	}

	public void setColor(int col)
	{
		// An unchanged color returns early, skipping the log line and the redraw.
		if (this.color == col)
			return;
		LOG.info("CustomSeekBar.setColor " + col);
		this.color = col;
		trackPaint.setColor(col);
		popupText.setTextColor(col);
		invalidate();
	}

	// 사용자에 의한 손대기에 의한 변화를 감지할 수 있다.
	public void setProgress(int newProgress, boolean force)
	{
		// Clamping is checked before snapping, so values outside 0..max are never snapped; with
		// tickProgress 5, inputs 4, 5 and 6 all store 5 while 7 stores 7.
		int prevProgress = progress;
		if (newProgress < 0)
			progress = 0;
		else if( newProgress > max)
			progress = max;
		else if(tickProgress == INVALID_TICK_PROGRESS || Math.abs(newProgress-tickProgress) > 1)
			progress = newProgress;
		else
			progress = tickProgress;
		updatePercent();
		// Listener and redraw fire only when the stored value changes, so repeated drag events
		// landing on the same value produce no callback.
		if (prevProgress != progress) {
			// The listener receives the clamped or snapped progress, so for newProgress = -3 it sees 0.
			listener.onProgressChanged(this, progress, force);
			invalidate();
		}
	}

	public int getMax()
	{
		return max;
	}

	public void setMax(int max)
	{
		// Progress itself is left as is; only a later setProgress clamps it to the new max, and no
		// redraw is requested here.
		this.max = max;
		updatePercent();
	}

	public int getProgress()
	{
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Thumb bounds are recomputed from percent on every draw, and getPopupXY reads those
		// bounds, so the popup follows the last drawn thumb.
		updateThumbRect();

		if (isHorizontal)
		{
			// The track is drawn as two pieces around eraseRect, each only when non-empty, so a
			// thumb at one end leaves just the opposite piece.
			if (trackRect.left < eraseRect.left)
				canvas.drawRect(trackRect.left, trackRect.top, eraseRect.left, trackRect.bottom, trackPaint);
			if (eraseRect.right < trackRect.right)
				canvas.drawRect(eraseRect.right, trackRect.top, trackRect.right, trackRect.bottom, trackPaint);
		}
		else
		{
			if (trackRect.top < eraseRect.top)
				canvas.drawRect(trackRect.left, trackRect.top, trackRect.right, eraseRect.top, trackPaint);
			if (eraseRect.bottom < trackRect.bottom)
				canvas.drawRect(trackRect.left, eraseRect.bottom, trackRect.right, trackRect.bottom, trackPaint);
		}
		// SRC_IN keeps the thumb image's alpha shape and fills it with the current color.
		thumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		thumbDrawable.draw(canvas);

		// Runs after updateThumbRect so the popup is placed against the thumb position just drawn.
		updatePopup();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		float left;
		if (isHorizontal)
		{
			// Example, horizontal with w 200, h 40, thickness 1.5 and thumbHalfWidth 12: top is
			// 19.25 and the track spans x 12 to 188.
			left = h/ 2.0f - trackThickness / 2.0f;
			trackRect.set(thumbHalfWidth, left, w-thumbHalfWidth, left+trackThickness);
		}
		else
		{
			left = w/ 2.0f - trackThickness / 2.0f;
			trackRect.set(left, thumbHalfHeight, left + trackThickness, h-thumbHalfHeight);
		}
	    // Size changes move the thumb, so an already visible popup is repositioned; a hidden one
	    // stays hidden.
	    updatePopupLocationIfShowing();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updatePopupLocationIfShowing();
	}

	private void updatePopup() {
		showPopup();
	}

	private void updatePopupLocationIfShowing() {
		popup.getContentView();
		try {
			if (popup.isShowing()) {
				// viewXY must be fresh before getPopupXY, which adds the thumb offset to it.
				getLocationInWindow(viewXY);
				getPopupXY(popupXY);
				popup.update(popupXY[0], popupXY[1], -1, -1);
			}
		} catch(Exception e) {
			LOG.warn(e);
		}
	}

	@Override
	public void invalidate()
	{
		// Every invalidate, from any caller, refreshes the popup text and position first, using
		// the thumb bounds from the previous draw.
		updatePopup();
		super.invalidate();
	}

	private void updateThumbRect()
	{
		int x;
		int y;
		if(isHorizontal)
		{
			// Example: track left 12, width 176, percent 0.5, thumbHalfWidth 12 gives x 88, so the
			// thumb is centered at 100.
			x = (int)(trackRect.left + trackRect.width() * percent - thumbHalfWidth);

			// center y
			y = (getHeight() - thumbDrawable.getIntrinsicHeight()) / 2;
		}
		else
		{
			x = (getWidth() - thumbDrawable.getIntrinsicWidth()) / 2;
			// Uses 1 - percent so progress grows upward; with track top 12, height 176, percent
			// 0.25 and thumbHalfHeight 12, y is 132.
			y = (int) (trackRect.top + trackRect.height() * (1.0f - percent) - thumbHalfHeight);
		}
		thumbRect.set(x, y, x + thumbDrawable.getIntrinsicWidth(), y + thumbDrawable.getIntrinsicHeight());
		thumbDrawable.setBounds(thumbRect);

		eraseRect.set(thumbRect);
		// A negative inset grows the rect by thumbGap on every side, leaving the gap around the
		// thumb where onDraw draws no track.
		eraseRect.inset(-thumbGap, -thumbGap);
	}

	public void onStartTrackingTouch()
	{
		// isDragging gates the MOVE and UP handling in onTouchEventEx.
		isDragging = true;
		listener.onStartTrackingTouch(this);
		setHighlighted(true);
	}

	public void onStopTrackingTouch()
	{
		isDragging = false;
		listener.onStopTrackingTouch(this);
		setHighlighted(false);
	}

    public void setHighlightedForAWhile() {
        // Going true then false at once makes the bar opaque and immediately starts the delayed
        // fade, so it stays visible for FADE_START_DELAY before fading; showPopup is posted to run
        // later on the UI thread.
        setHighlighted(true);
        setHighlighted(false);
        post(new Runnable() {
            @Override
            public void run() {
                showPopup();
            }
        });
    }

    public void setHighlighted(boolean highlight)
	{
		// A repeated call with the same value returns early and does not restart the fade.
		if (highlighted == highlight)
			return;
		highlighted = highlight;

        invalidate();

        // Both fades are cancelled first so a running fade cannot pull alpha down after it is set
        // back to 1.
        fadeAnimator.cancel();
        popupFadeAnimator.cancel();
        if(highlight) {
            setAlpha(1.0f);
            popupText.setAlpha(1.0f);
        } else {
            // Fades from the current alpha to DEFAULT_ALPHA after FADE_START_DELAY, and its start
            // callback launches the popup text fade.
            fadeAnimator.start();
        }
	}

	// 터치 감지 후 action에 따른 지정
	public boolean onTouchEventEx(MotionEvent event)
	{
        // Returning false on a disabled bar lets the caller handle the event elsewhere; all other
        // paths return true.
        if (!isEnabled())
			return false;

		int action = event.getAction();
		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
				onStartTrackingTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
                // MOVE and UP only act after a DOWN has started tracking.
                if (isDragging) {
                    trackTouchEvent(event);
                }
				break;
			case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // The final UP position is applied before tracking stops, so the listener sees
                    // the end value before onStopTrackingTouch.
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                invalidate();
                return true;
			case MotionEvent.ACTION_CANCEL:
				// 드래그 중 취소되면 추적 종료
				if (isDragging)
					onStopTrackingTouch();
				invalidate();
				break;
		}
		return true;
	}

	public void onStartTrackingTouch(MotionEvent event)
	{
		onStartTrackingTouch();

		// 시작 위치와 비율 저장
		beginPercent = percent;
		// The drag base is saved after tracking starts; trackTouchEvent measures every later event
		// from this point.
		beginPoint.set(event.getX(), event.getY());
	}
	// progress 가 tick 에서 1 이내이면 tick 지점으로 progress 를 set
	public void setTickProgress(int tickProgress)
	{
		// Passing -1 turns snapping off again.
		this.tickProgress = tickProgress;
	}

	private void trackTouchEvent(MotionEvent ev)
	{
		float currentX = ev.getX();
		float diff = 0;
		if(isHorizontal)
		{
			diff = currentX - beginPoint.x;

			float diffY = beginPoint.y - ev.getY();
			// A move too far off axis is dropped with progress unchanged; moving back into range
			// resumes from the same begin point.
			if(Math.abs(diffY) > ignoredTouchLength)
				return;
		}
		else
		{
			diff = beginPoint.y - ev.getY();
			float diffX = currentX - beginPoint.x;
			if(Math.abs(diffX) > ignoredTouchLength)
				return;
		}

		// Example, vertical track of height 200 with beginPercent 0.5 and the finger 50px higher:
		// per is 0.25 + 0.5 = 0.75, and with max 10 Math.round gives 8.
		float per = diff / (isHorizontal ? trackRect.width() : trackRect.height());
		per = beginPercent + per;
		per = Math.max(per, 0);
		per = Math.min(1, per);
		int p = Math.round(per * getMax());
		// setProgress 지정
		setProgress(p, true);
	}

	private PopupWindow createPopupWindow()
	{
		// Popup 윈도우 설정
		popupText = new RotatableTextView(getContext());
		// The text starts transparent; setHighlighted(true) makes it opaque.
		popupText.setAlpha(0);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(popupSize, popupSize);
		popupText.setLayoutParams(lp);

		popupText.setGravity(Gravity.CENTER);
		popupText.setTextColor(color);
		popupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		popupText.setShadowLayer(3, 0, 0, 0x66000000);

		PopupWindow popup = new PopupWindow(getContext());
		// With no background only the text is visible, and its transparency shows through.
		popup.setBackgroundDrawable(null);
		popup.setContentView(popupText);
		popup.setWidth(popupSize);
		popup.setHeight(popupSize);
		// The system dialog animation plays when the popup window appears and when it is
		// dismissed.
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		return popup;
	}

	private void showPopup()
	{
		// A hidden bar never shows its popup, and setVisibility and onVisibilityChanged dismiss
		// any popup already shown.
		if (getVisibility() != VISIBLE)
			return;

		popup.getContentView();
		// The listener sets the text before the popup is placed or shown.
		listener.onUpdatePopup(this, popupText);

		try {
			getLocationInWindow(viewXY);
			if (popup.isShowing()) {
				getPopupXY(popupXY);
				popup.update(popupXY[0], popupXY[1], -1, -1);
			} else {
				getPopupXY(popupXY);
				// Coordinates from getPopupXY are window positions, matching the
				// getLocationInWindow result they are built from.
				popup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, popupXY[0], popupXY[1]);
			}
		} catch(Exception e) {
			LOG.warn(e);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		LOG.debug("==== onDetachedFromWindow");
        super.onDetachedFromWindow();
		// The popup is a separate window, so it is dismissed here rather than left behind when the
		// view leaves its window.
		hidePopupImmediately();
	}


	@Override
	public void setVisibility(int visibility) {
		// The popup is dismissed before the view itself is hidden.
		if(visibility != VISIBLE)
		{
			hidePopupImmediately();
		}
		super.setVisibility(visibility);
	}


	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Also reacts when changedView is an ancestor, so hiding a parent dismisses the popup too.
		if(visibility != VISIBLE)
		{
			hidePopupImmediately();
		}
		super.onVisibilityChanged(changedView, visibility);
	}


	/**
	 * Dismisses the window directly without waiting for the text fade; exceptions are logged, not
	 * thrown.
	 */
	public void hidePopupImmediately() {
		try {
			if (popup.isShowing()) {
				LOG.debug("hidePopupImmediately");
				popup.dismiss();
			}
		} catch(Exception e) {
			LOG.warn(e);
		}
	}

	private void getPopupXY(int [] outXY) {
		Rect bounds = thumbDrawable.getBounds();
		if(isHorizontal)
		{
			// Example, horizontal, view at (100, 200), thumb centerX 50, popupSize 36, margin 3:
			// popup at (132, 161), centered above the thumb.
			outXY[0] = viewXY[0] + bounds.centerX() - popupSize / 2;
			outXY[1] = viewXY[1] - popupSize - popupMargin;
		}
		else
		{
			// Vertical bars put the popup to the left of the view, centered on the thumb's y.
			outXY[0] = viewXY[0] - popupSize - popupMargin;
			outXY[1] = viewXY[1] + bounds.centerY() - popupSize / 2;
		}
	}

	public void update(TakeCtrl tc)
	{
		// While the section guide is open the popup is dismissed; a later invalidate or draw shows
		// it again because showPopup checks only visibility.
		if (tc.vm.sectionGuideOpened.getValue()) {
			popup.dismiss();
		}
	}

	enum SeekBarDirection
	{
		VERTICAL,
		HORIZONTAL;
	}
}
