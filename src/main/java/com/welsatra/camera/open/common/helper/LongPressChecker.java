/*
 * Detects a long press from raw touch events: ACTION_DOWN schedules a delayed check on a Handler,
 * and moving past the touch slop, lifting or cancelling removes that check before it fires. The
 * instance that receives onTouch does not post itself. It lazily creates a second LongPressChecker
 * that holds the view and a copy of the event, and posts that one as the Runnable. When it fires,
 * its run passes the stored view and event to the listener.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressChecker implements Runnable {
    /**
     * Used by the two-argument constructor; postDelayed reads the timeout as milliseconds.
     */
    private static final int DEFAULT_LONGPRESS_DELAY = 300; // milliseconds

    private Handler handler;
    private int touchSlop;

    /**
     * The long press delay (milliseconds)
     */
    private final int longPressTimeout;

    private boolean hasPerformedLongPress;
    private View view;
    private MotionEvent event;

    private float lastMotionX = 0;
    private float lastMotionY = 0;

    private LongPressListener listener;

    /**
     * Cache of a pending {@link LongPressChecker} to check for a long-press
     */
    private LongPressChecker pendingCheckForLongPress;

    public LongPressChecker(Context context, LongPressListener listener, int longPressTimeout) {
        // Handler() binds to the calling thread's Looper, so the checker must be built on a thread
        // that has one; the delayed check, and with it the listener, then runs on that thread.
        handler = new Handler();
        // Scaled to the device density, so the movement threshold is in pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.listener = listener;
        this.longPressTimeout = longPressTimeout;
    }

    public LongPressChecker(Context context, LongPressListener listener) {
        this(context, listener, DEFAULT_LONGPRESS_DELAY);
    }

    @Override
    public void run() {
        performLongClick();
        hasPerformedLongPress = true;
    }

    public void cancel() {
        removeLongPressCallback();
    }

    /**
     * The pending instance is created once and reused, so removeCallbacks always targets the same
     * Runnable object that postDelayed received.
     */
    private void postCheckForLongClick(View view, MotionEvent event) {
        hasPerformedLongPress = false;

        if (pendingCheckForLongPress == null) {
            pendingCheckForLongPress = new LongPressChecker(view.getContext(), listener, longPressTimeout);
            pendingCheckForLongPress.view = view;
        }
        // The event is copied with obtain because the framework recycles the original after
        // dispatch, and the check reads it only after the delay.
        pendingCheckForLongPress.event = MotionEvent.obtain(event);
        handler.postDelayed(pendingCheckForLongPress, longPressTimeout);
    }

    private void removeLongPressCallback() {
        if (hasPerformedLongPress) {
            return;
        }

        if (pendingCheckForLongPress != null) {
            handler.removeCallbacks(pendingCheckForLongPress);
        }
    }

    public boolean performLongClick() {
        return listener.onLongPress(view, event);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastMotionX = event.getX();
            lastMotionY = event.getY();

            hasPerformedLongPress = false;
            postCheckForLongClick(v, event);
            break;
        case MotionEvent.ACTION_MOVE:
            float y = event.getX();
            float x = event.getY();
            int diffX = Math.abs((int) (lastMotionX - y));
            int diffY = Math.abs((int) (lastMotionY - x));

            // Either axis reaching the slop cancels. With a slop of 16 px, a 20 px horizontal
            // drift drops the long press even with no vertical movement.
            if (diffX >= touchSlop || diffY >= touchSlop) {
                removeLongPressCallback();
            }
            break;
        case MotionEvent.ACTION_UP:
            removeLongPressCallback();
            break;
        case MotionEvent.ACTION_CANCEL:
            removeLongPressCallback();
            break;
        }

        // Every event is consumed, so this checker keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public interface LongPressListener {
        boolean onLongPress(View v, MotionEvent event);
    }
}
