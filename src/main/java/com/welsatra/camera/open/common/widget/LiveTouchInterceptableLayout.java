/*
 * Routes touches to a focus drag before the child views see them. A down event saves its position
 * and sets TAPPING. The first move past touchSlop decides the target. If simpleIntercept is off
 * and the down point lies inside the draggable focus rect, the target becomes FOCUS and the state
 * SCROLLING, the children are sent a cancel, and later moves go to focusControllable. Otherwise
 * the state becomes CONSUMED and the gesture goes to the children. Up or cancel ends the drag and
 * resets the target.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.common.controller.NullFocusControllable;
import com.welsatra.camera.open.shooting.controller.FocusControllable;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;

import jp.naver.android.commons.lang.LogObject;

/**
 * 자식 뷰보다 먼저 터치 이벤트를 받아, 포커스 영역에서 시작된 드래그를 가로채는 컨테이너 레이아웃이다.
 */
public class LiveTouchInterceptableLayout extends RelativeLayout {
	private static final LogObject LOG = new LogObject("Touch");

	private TakeCtrl takeCtrl;
	/**
	 * The null-object default lets hit tests and callbacks run safely before setTakeCtrl has been
	 * called.
	 */
	private FocusControllable focusControllable = NullFocusControllable.NULL;
	private int touchSlop;
	private boolean simpleIntercept = false;			// true이면 포커스 드래그를 가로채지 않음.

	public LiveTouchInterceptableLayout(Context context) {
		super(context);
	}

	public LiveTouchInterceptableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveTouchInterceptableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public static enum State {TAPPING, SCROLLING, PINCHING, CONSUMED}

	/**
	 * CONSUMED means no gesture is being tracked. Moves in this state are ignored until the next
	 * down.
	 */
	private State state = State.CONSUMED;

	enum Target {EMPTY, FOCUS, ETC}

	private Target target = Target.EMPTY;

	private PointF downPoint = new PointF();

	private PointF downRawPoint = new PointF();


	public void setTakeCtrl(TakeCtrl takeCtrl) {
		this.takeCtrl = takeCtrl;
		// Focus callbacks and the focus rect come from the camera controller held by takeCtrl.
		this.focusControllable = takeCtrl.cameraCtrl;
	}

	public void setSimpleIntercept(boolean simpleIntercept) {
		this.simpleIntercept = simpleIntercept;
	}

	private void processTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				handleActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleActionMove(event);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				clear(event);
				break;
		}
	}

	private void clear(MotionEvent event) {
		setState(State.CONSUMED, event);
		this.target = Target.EMPTY;
	}

	/**
	 * Hooks run only on transitions. Entering SCROLLING begins the focus drag, and going from
	 * SCROLLING to CONSUMED ends it. Setting the same state again does nothing.
	 */
	private void setState(final State state, MotionEvent event) {
		if (this.state == state) return;
		LOG.info(String.format("setState %s -> %s", this.state, state));
		State oldState = this.state;
		this.state = state;

		switch (this.state) {
			case SCROLLING:
				onBeginScrolling(event);
				break;
			case CONSUMED:
				switch (oldState) {
					case SCROLLING:
						onEndScrolling(event);
						break;
				}
		}
	}

	private void onBeginScrolling(MotionEvent event) {
		if (target == Target.FOCUS) {
			focusControllable.onBeginFocusScrolling(event);
		}
	}

	private void onScrolling(MotionEvent event) {
		if (target == Target.FOCUS) {
			focusControllable.onFocusScrolling(event);
		}
	}

	private void onEndScrolling(MotionEvent event) {
		if (target == Target.FOCUS) {
			focusControllable.onEndFocusScrolling();
		}
	}

	private void handleActionDown(MotionEvent event) {
		this.downPoint.set(event.getX(), event.getY());
		this.downRawPoint.set(event.getRawX(), event.getRawY());
		setState(State.TAPPING, event);
	}

	/**
	 * Example: a down at (100,100) and a move to (103,104) give a distance of 5. Once that
	 * distance reaches touchSlop, the target is decided. It is decided only once per gesture,
	 * because the state then leaves TAPPING.
	 */
	private void handleActionMove(MotionEvent event) {
		switch (this.state) {
			case TAPPING:
				float xd = event.getX() - downPoint.x;
				float yd = event.getY() - downPoint.y;
				double delta = Math.sqrt(xd * xd + yd * yd);
				if (delta >= touchSlop) {
					updateTargetFromDownPointWhenBeginScrolling(event);
				}
				break;
			case SCROLLING:
				onScrolling(event);
				break;
		}
	}

	private void updateTargetFromDownPointWhenBeginScrolling(MotionEvent event) {
		RectF focusRect = this.focusControllable.getFocusCtrl().getDraggableGlobalFocusRect();
		// The hit test uses the down point, not the current point, so the drag must start inside
		// the focus rect.
		if ( ! simpleIntercept &&  focusRect != null && focusRect.contains(downPoint.x, downPoint.y)) {
			target = Target.FOCUS;
			setState(State.SCROLLING, event);
			// Sending a cancel copy through super, which bypasses this class's dispatch, makes the
			// children drop the gesture they had started.
			MotionEvent cancelMotionEvent = MotionEvent.obtain(event);
			cancelMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancelMotionEvent);
		} else {
			target = Target.EMPTY;
			setState(State.CONSUMED, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		processTouchEvent(event);
		// A FOCUS target stops the event from reaching the children. Because processTouchEvent has
		// already run clear on up or cancel, that final event is passed on.
		if (target != Target.EMPTY) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

}
