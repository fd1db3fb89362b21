/*
 * Filters touch events before GestureDetector sees them and turns off the built-in long press; all
 * other events get the base class's handling.
 */
package com.welsatra.camera.open.edit.stamp;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector for the edit screen: long presses are found by the listener's own checker, and
 * moves made with two fingers or more go to the listener's multi-touch handling only, not to
 * onScroll.
 */
public class CustomGestureDetector extends GestureDetector {

    public CustomGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
        setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The multi-pointer move is answered as handled but never reaches super, so the base
        // detector reports no scroll for it.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && ev.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
