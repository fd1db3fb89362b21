/*
 * A FrameLayout that claims every touch reaching it by always returning true from onTouchEvent, so
 * touches no child handles stop here instead of passing to views behind it.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchConsumedFrameLayout extends FrameLayout {

    public TouchConsumedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchConsumedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchConsumedFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
