/*
 * Sits between touch dispatch and the children: each event goes first to the EditGestureListener,
 * which may flip interceptEvent through setInterceptEvent, and the flag's value before and after
 * that call decides whether the children see the event. activate and deactivate pass the layout's
 * lifecycle on to the listener. Until init runs, every touch goes straight to the children.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welsatra.camera.open.edit.fx.Fx2Ctrl;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.camera.open.edit.stamp.StampCtrl;

/**
 * The edit screen's decoration layout: every touch is shown to the stamp gesture listener first,
 * and while the listener asks for it (setInterceptEvent) the gesture is kept from the children.
 */
public class TouchInterceptableLayout extends FrameLayout {

	private EditGestureListener gestureListener;
	private Fx2Ctrl fx2Ctrl;
	/** Set by the gesture listener while it handles a gesture. */
	private boolean interceptEvent;
	/** Off in crop mode, where the crop view takes the touches. */
	private boolean stampIntercept = true;

	public TouchInterceptableLayout(Context context) {
		super(context);
	}

	public TouchInterceptableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchInterceptableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The stamp controller and layout holder are the ones the gesture listener was built with; the
	 * layout itself only routes touches to the listener.
	 */
	public void init(StampCtrl stampCtrl, EditGestureListener gestureListener, EditLayoutHolder layoutHolder, Fx2Ctrl fx2Ctrl) {
		this.gestureListener = gestureListener;
		this.fx2Ctrl = fx2Ctrl;
	}

	public void activate() {
		if (gestureListener != null) {
			gestureListener.activate(this);
		}
	}

	public void deactivate() {
		if (gestureListener != null) {
			gestureListener.deactivate();
		}
	}

	public void setInterceptEvent(boolean interceptEvent) {
		this.interceptEvent = interceptEvent;
	}

	public void setStampIntercept(boolean stampIntercept) {
		this.stampIntercept = stampIntercept;
	}

	/**
	 * While the FX2 detail panel blocks interception, in crop mode, or before init, touches go to
	 * the children only. When the listener starts intercepting in the middle of a gesture, the
	 * children get a CANCEL for what they already saw.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureListener == null || !stampIntercept || fx2Ctrl.isBlockingTouchIntercept()) {
			return super.dispatchTouchEvent(ev);
		}
		// Captured before the listener runs, so the event on which interception starts or stops
		// can be told apart.
		boolean wasIntercepting = interceptEvent;
		boolean handled = gestureListener.onTouch(this, ev);
		// Intercepted events, including the one on which interception is switched off, never reach
		// the children, and returning true keeps the rest of the gesture coming here.
		if (interceptEvent || wasIntercepting) {
			// Children that already saw the gesture must be told it ended; if interception starts
			// on DOWN they never saw it, so no cancel is sent. The copy leaves the caller's event
			// untouched and is recycled after use.
			if (!wasIntercepting && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		// Children get the event first; the listener's result still claims the gesture when no
		// child takes it.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
