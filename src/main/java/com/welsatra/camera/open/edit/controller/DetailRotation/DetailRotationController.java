/*
 * Turns horizontal drags and flings into a rotation angle between -45 and 45 degrees, and draws a
 * degree scale that moves with the finger. The pixel offset `move` is the only position state:
 * getDegree divides it by DISTANCE, and the listener receives the negated value. Scrolls, flings
 * and reset animations all route new offsets through setMove, which clamps the value and applies
 * it in a posted runnable. While the Scroller runs, each onDraw reads its next position and feeds
 * it to setMove. That call invalidates the view, so drawing keeps the animation going until the
 * scroller finishes.
 */
package com.welsatra.camera.open.edit.controller.DetailRotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class DetailRotationController extends View implements
	GestureDetector.OnGestureListener {

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------
	public DetailRotationController(Context context) {
		super(context);

		init();
	}

	public DetailRotationController(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public DetailRotationController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	// ------------------------------------------------------------------
	// Member Variable
	// ------------------------------------------------------------------
	private final String TAG = "Rotate";
	/**
	 * Pixels per degree of rotation, so MIN_DISTANCE and MAX_DISTANCE are the pixel offsets for
	 * -45 and 45 degrees.
	 */
	private final int DISTANCE = GraphicUtils.dipsToPixels(9);
	private final int MIN_ANGLE = -45;
	private final int MAX_ANGLE = 45;
	private final int MIN_DISTANCE = DISTANCE * MIN_ANGLE;
	private final int MAX_DISTANCE = DISTANCE * MAX_ANGLE;

	private final Paint indicatorPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final Paint textPaint = new Paint();

	private Scroller scroller;
	private GestureDetector gestureDetector;

	/**
	 * Pixel offset of the scale from the view centre; a positive value shifts every tick to the
	 * right.
	 */
	private float move;

	public interface OnDegreeChangedListener {
		public void onDegreeChanged(float degree);

		/**
		 * No-op listener, so callbacks never need a null check; setListener(null) restores it.
		 */
		static final OnDegreeChangedListener NULL = new OnDegreeChangedListener() {
			@Override
			public void onDegreeChanged(float degree) {
			}
		};
	}

	private OnDegreeChangedListener listener = OnDegreeChangedListener.NULL;

	// ------------------------------------------------------------------
	// Resource
	// ------------------------------------------------------------------
    private final int SIZE_BIG = GraphicUtils.dipsToPixels(21);
    private final int SIZE_SMALL = GraphicUtils.dipsToPixels(13);
    private final int SIZE_TEXT = GraphicUtils.dipsToPixels(10);
    private final int SIZE_TEXT_PADDING = GraphicUtils.dipsToPixels(10);
    /**
     * Tick lines peak at this alpha out of 255, while labels peak at full 255.
     */
    private final int ALPHA_LINE = 76;

	/**
	 * Reused for text bounds on every frame rather than allocated in onDraw.
	 */
	private Rect tempTextRect = new Rect();

	// ------------------------------------------------------------------
	// Public Function
	// ------------------------------------------------------------------
	public void setListener(OnDegreeChangedListener listener) {
		if (listener == null) {
			this.listener = OnDegreeChangedListener.NULL;
			return;
		}
		this.listener = listener;
	}

	public float getDegree() {
		// If DISTANCE is 9 px, an offset of 90 gives 10; listeners are sent the opposite sign.
		return move / DISTANCE;
	}

	public void resetMove() {
		// Stops any fling or reset animation and jumps straight to zero, without notifying the
		// listener.
		scroller.forceFinished(true);
		move = 0;
		invalidate();
	}

	public void reset() {
		reset(null);
	}

	public void reset(final EndAnimatorListener listener) {
		final float curDegree = Math.abs(getDegree());
		// Already at zero, so nothing animates, but the end callback is still posted so callers
		// always receive it asynchronously.
		if (curDegree == 0) {
			if(listener != null) {
				post(new Runnable() {
					
					@Override
					public void run() {
						listener.onAnimationEnd(null);
					}
				});
			}
			return;
		}
		// The duration grows with the angle: 45 degrees gives 50 + 350 = 400 ms, 9 degrees gives
		// 50 + 70 = 120 ms.
		final int duration = (int) (50 + ((curDegree / 45.0f) * 350));
		// Animates from the current offset to 0; onDraw reads each step from the scroller.
		scroller.startScroll((int) move, 0, (int) -move, 0, duration);
		invalidate();
		
		if(listener != null) {
			// The end callback is timed by the same duration, not by the scroller reporting
			// completion.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listener.onAnimationEnd(null);
				}
			}, duration);
		}
	}

	// ------------------------------------------------------------------
	// Override Function
	// ------------------------------------------------------------------
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int middleHeight = getHeight() / 2;
		int startY = middleHeight - SIZE_BIG;
		int centerX = getWidth() / 2;
		// Tick i sits under the centre indicator when move equals -i * DISTANCE, so the centred
		// label always matches the degree sent to the listener. The loop spans -90 to 90, wider
		// than the ±45 clamp, so ticks still fill the view at either extreme.
		for (int i = -90; i < 91; i++) {
			final int x = (int) (move + centerX + i * DISTANCE);

			// Off-screen ticks are skipped.
			if (x < 0 || x > getWidth())
				continue;

			// Every fifth tick is tall and carries a degree label.
			final boolean isBigLine = i % 5 == 0;
			final int startY2 = isBigLine ? startY : middleHeight - SIZE_SMALL;

			// The paints are shared by all ticks, so alpha must be set for each tick before it is
			// drawn.
			updateAlpha(getWidth(), x);

			canvas.drawLine(x, startY2, x, middleHeight, linePaint);

			if (isBigLine) {
				String text = String.valueOf(i) + "\u00B0";

				textPaint.getTextBounds(text, 0, text.length(), tempTextRect);
				// Centres the label horizontally on its tick, with the baseline a padding plus
				// text height below the middle.
				int textCenter = x - tempTextRect.width() / 2;
				canvas.drawText(text, textCenter, middleHeight + SIZE_TEXT_PADDING + SIZE_TEXT, textPaint);
			}
		}

		canvas.drawLine(centerX, startY, centerX, middleHeight, indicatorPaint);

		// Drives scroller animations: pushing the current position through setMove invalidates,
		// which brings another onDraw.
		if (scroller.computeScrollOffset()) {
			setMove(scroller.getCurrX());
		}
	}

	private void updateAlpha(int width, int x) {
		// Ticks fade across the outer fifth on each side. With width 1000 the zone is 200 px, and
		// x = 100 gets line alpha 38 and text alpha 127.
		int startAlphaX = width / 5;

		int alphaLine;
		int alphaText;

		if (x < startAlphaX) {
			alphaLine = (int) ((float) ALPHA_LINE * x / startAlphaX);
			alphaText = (int) (255.0f * x / startAlphaX);
		} else if (x > width - startAlphaX) {
			alphaLine = (int) ((float) ALPHA_LINE * (width - x) / startAlphaX);
			alphaText = (int) (255.0f * (width - x) / startAlphaX);
		} else {
			alphaLine = ALPHA_LINE;
			alphaText = 255;
		}

		linePaint.setAlpha(alphaLine);
		textPaint.setAlpha(alphaText);
	}

	private void init() {
		gestureDetector = new GestureDetector(this);
		scroller = new Scroller(getContext(), new DecelerateInterpolator());

		final int color = SkinHelper.getColorFromAttr(R.attr.color_fg02_01);
		indicatorPaint.setColor(color);
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorPaint.setStrokeWidth(GraphicUtils.dipsToPixels(2));

		linePaint.setColor(color);
		linePaint.setStrokeWidth(GraphicUtils.dipsToPixels(1));
		linePaint.setStyle(Paint.Style.STROKE);

		textPaint.setColor(color);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(SIZE_TEXT);
	}

	private void updateDegree() {
		listener.onDegreeChanged(-getDegree());
		invalidate();
	}

	private void setMove(float rawMove) {
		// Clamps the offset to the ±45 degree range.
		if (rawMove < MIN_DISTANCE) {
			rawMove = MIN_DISTANCE;
		} else if (rawMove > MAX_DISTANCE) {
			rawMove = MAX_DISTANCE;
		}

		// When the value is unchanged, for example pinned at a limit during a fling, it still
		// invalidates so onDraw keeps polling the scroller until it finishes.
		if (rawMove == move) {
			invalidate();
			return;
		}

		final float newMove = rawMove;

		// The new offset and the listener call take effect in a later message, not during this
		// call.
		post(new Runnable() {

			@Override
			public void run() {
				move = newMove;
				updateDegree();
			}
		});
	}

	// ------------------------------------------------------------------
	// Override Touch Function
	// ------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A touch stops any running fling or reset animation; returning true lets the detector
		// deliver scroll and fling events for this gesture.
		scroller.forceFinished(true);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the previous x minus the current x, so subtracting it makes the scale
		// follow the finger.
		float next_x = move - distanceX;
		setMove(next_x);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The fling bounds are unlimited; limits come from setMove clamping each animated
		// position.
		scroller.fling((int) move, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		invalidate();
		return true;
	}

}
