/*
 * Repeats an action for as long as a view is held down. register replaces the view's touch
 * listener with one that forwards every event to a LongPressChecker. When that reports a long
 * press, isLongPress is set and a message goes to the handler, which calls onContinualLongPress
 * and, while it returns true, reposts itself after repeatDelay milliseconds. isLongPress is the
 * state shared by the touch listener and the repeat loop: a DOWN, UP or CANCEL clears it, which
 * ends the loop and reports onContinualLongPressEnded. register must run before touches arrive,
 * since the touch listener uses the checker and listener it sets.
 */
package com.welsatra.camera.open.edit.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.common.helper.LongPressChecker;

public class ContinualLongPressHelper {

    private static final int MSG_REPEAT = 1;

    public interface OnContinualLongPressListener {
        boolean onContinualLongPress(View view);

        void onContinualLongPressEnded();
    }

    /**
     * Delay in milliseconds between repeats; the first call after the long press is posted with no
     * delay.
     */
    private int repeatDelay;

    private boolean isLongPress = false;

    private OnContinualLongPressListener onContinualLongPressListener;

    private LongPressChecker longPressChecker;

    private View view;

    private LongPressChecker.LongPressListener longPressListener = new LongPressChecker.LongPressListener() {

        @Override
        public boolean onLongPress(View v, MotionEvent e) {
            isLongPress = true;
            sendLongPressMsg(true);
            return true;
        }
    };


    public void register(View v, OnContinualLongPressListener continualLongPressListener, int repeatDelay){
        if (v == null) {
            return;
        }
        this.view = v;
        this.onContinualLongPressListener = continualLongPressListener;
        this.repeatDelay = repeatDelay;

        longPressChecker = new LongPressChecker(v.getContext(), longPressListener);
        v.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            // A new DOWN, an UP or a CANCEL ends any running repeat. Clearing the flag stops the pending
            // message, because repeatLongPressAction checks it first.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                if (isLongPress) {
                    onContinualLongPressListener.onContinualLongPressEnded();
                }
                isLongPress = false;
            }

            longPressChecker.onTouch(v, event);
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };


    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the helper, and every repeat runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REPEAT) {
                repeatLongPressAction();
            }
        }
    };


    private void sendLongPressMsg(boolean immediate) {
        // Dropping any queued repeat first keeps a single repeat chain running even if a long
        // press is reported twice.
        handler.removeMessages(MSG_REPEAT);

        Message msg = handler.obtainMessage();
        msg.what = MSG_REPEAT;
        msg.setData(new Bundle());

        handler.sendMessage(msg);
    }


    private void repeatLongPressAction() {
        if (!isLongPress) {
            return;
        }

        // A false result stops posting but leaves isLongPress set, so onContinualLongPressEnded
        // still fires on the next UP, CANCEL or DOWN.
        boolean repeat = onContinualLongPressListener.onContinualLongPress(view);

        if (!repeat) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = MSG_REPEAT;
        msg.setData(new Bundle());

        handler.sendMessageDelayed(msg, repeatDelay);
    }
}
