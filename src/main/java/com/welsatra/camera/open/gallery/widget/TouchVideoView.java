/*
 * Every touch goes to a GestureDetector instead of VideoView's own handling. The listener is read
 * at tap time, so it can be set or cleared at any point.
 */
package com.welsatra.camera.open.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * A video view that reports a confirmed single tap (not part of a double tap) to its listener.
 */
public class TouchVideoView extends VideoView {

    public interface OnSingleTapConfirmedListener {
        void onSingleTapConfirmed();
    }

    private OnSingleTapConfirmedListener singleTapListener;
    private final GestureDetector gestureDetector;

    public TouchVideoView(Context context) {
        this(context, null);
    }

    public TouchVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes this view receive the rest of the gesture; without
                // it, no tap would ever be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap; with a null
                // listener the tap is simply consumed.
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }
        });
    }

    public void setOnSingleTapConfirmedListener(OnSingleTapConfirmedListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }
}
