/*
 * An ExpandableListView whose touch handling can be switched off. While the scrollable flag is
 * false, it intercepts every touch before child rows see it and then consumes it in onTouchEvent,
 * so nothing scrolls or reacts. While the flag is true, both calls defer to the normal list
 * behaviour.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class ScrollLockExpandableListView extends ExpandableListView {
    private boolean scrollable = true;

    public ScrollLockExpandableListView(Context context) {
        super(context);
    }

    public ScrollLockExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLockExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning true steals the whole gesture from child rows and routes it to onTouchEvent
        // below.
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        // Consume locked events here so the list itself neither scrolls nor performs item clicks.
        return true;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
