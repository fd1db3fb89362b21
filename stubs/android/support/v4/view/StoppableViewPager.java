// Stand-in for an outside support add-on (not served): a ViewPager that leaves a drag to the current page while that page can still pan.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.interfaces.IFragmentSwipable;
import android.support.v4.interfaces.IFragmentSwipableContainer;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StoppableViewPager extends ViewPager {
    private IFragmentSwipableContainer container = IFragmentSwipableContainer.NULL;
    private float lastX;

    public StoppableViewPager(Context context) {
        super(context);
    }

    public StoppableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContainer(IFragmentSwipableContainer container) {
        this.container = container == null ? IFragmentSwipableContainer.NULL : container;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - lastX;
            lastX = ev.getX();
            if (isStoppedFor(dx)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** A rightward drag (dx > 0) stays with a page that can pan left, a leftward one with a page that can pan right. */
    private boolean isStoppedFor(float dx) {
        IFragmentSwipable page = container.getCurrentFragment();
        if (page == null || dx == 0) {
            return false;
        }
        return dx > 0 ? page.canSwipeLeft() : page.canSwipeRight();
    }
}
