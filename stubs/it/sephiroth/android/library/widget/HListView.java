// Stand-in for the horizontal list library (not served): lays a ListAdapter's views out left to
// right, recycles them, scrolls and flings by touch, and reports item clicks and long clicks.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub extends AdapterView directly and keeps only a plain left-to-right strip of items; the
 * library's HListView, built on AbsHListView, also offers header and footer views, dividers,
 * choice modes, a drawn selector, overscroll edge effects and keyboard navigation, none of which
 * exist here.
 */
public class HListView extends AdapterView<ListAdapter> {
    private static final int SMOOTH_SCROLL_MS = 300;

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    /** Adapter position of the first child, and its left edge relative to the padding (<= 0). */
    private int firstPosition;
    private int firstLeft;
    private final SparseIntArray widths = new SparseIntArray();
    private final List<List<View>> scrap = new ArrayList<>();

    private final OverScroller scroller;
    private int lastScrollerX;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean longPressed;
    private int touchedPosition = -1;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            View child = getChildAt(touchedPosition - firstPosition);
            if (!dragging && child != null && adapter != null) {
                // If no listener takes the long press, the stub does nothing more, whereas the
                // library's list then offers the press to its parent as a context menu request for
                // the list.
                longPressed = performItemLongClick(child, touchedPosition, adapter.getItemId(touchedPosition));
            }
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrap.clear();
        widths.clear();
        removeAllViewsInLayout();
        firstPosition = 0;
        firstLeft = 0;
        requestLayout();
        invalidate();
    }

    /** Puts the item at the left edge; a negative position changes nothing. */
    @Override
    public void setSelection(int position) {
        if (position < 0) {
            return;
        }
        scroller.forceFinished(true);
        firstPosition = position;
        firstLeft = 0;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    /** Scrolls, animated, until the item is wholly on screen. */
    public void smoothScrollToPosition(int position) {
        int count = getCount();
        if (count == 0 || getWidth() == 0) {
            return;
        }
        position = Math.max(0, Math.min(position, count - 1));
        int delta = 0;
        if (position <= firstPosition) {
            delta = -firstLeft;
            for (int p = position; p < firstPosition; p++) {
                delta += itemWidth(p);
            }
        } else {
            int right = firstLeft;
            for (int p = firstPosition; p <= position; p++) {
                right += itemWidth(p);
            }
            if (right > visibleWidth()) {
                delta = visibleWidth() - right;
            }
        }
        if (delta == 0) {
            return;
        }
        scroller.forceFinished(true);
        lastScrollerX = 0;
        scroller.startScroll(0, 0, delta, 0, SMOOTH_SCROLL_MS);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int delta = x - lastScrollerX;
            lastScrollerX = x;
            if (!trackMotionScroll(delta)) {
                scroller.forceFinished(true);
                return;
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
            View child = obtainView(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                            child.getLayoutParams().height));
            int wanted = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
            recycle(child, 0);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            widths.clear();
        }
        normalize();
        fillList();
    }

    private void onDataChanged() {
        widths.clear();
        requestLayout();
        invalidate();
    }

    private int visibleWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Moves the content by delta pixels (positive: to the right) within the list's ends. False
     * when it could not move.
     */
    private boolean trackMotionScroll(int delta) {
        int oldPosition = firstPosition;
        int oldLeft = firstLeft;
        firstLeft += delta;
        normalize();
        fillList();
        invalidate();
        return oldPosition != firstPosition || oldLeft != firstLeft;
    }

    /** Brings firstPosition and firstLeft back within the content and the list's two ends. */
    private void normalize() {
        int count = getCount();
        if (count == 0) {
            firstPosition = 0;
            firstLeft = 0;
            return;
        }
        firstPosition = Math.min(firstPosition, count - 1);
        while (firstPosition < count - 1 && firstLeft + itemWidth(firstPosition) <= 0) {
            firstLeft += itemWidth(firstPosition);
            firstPosition++;
        }
        // The last items must reach the right edge unless all of them are narrower than the list.
        int right = firstLeft;
        int p = firstPosition;
        while (p < count && right < visibleWidth()) {
            right += itemWidth(p++);
        }
        if (p == count && right < visibleWidth()) {
            firstLeft += visibleWidth() - right;
        }
        while (firstLeft > 0 && firstPosition > 0) {
            firstPosition--;
            firstLeft -= itemWidth(firstPosition);
        }
        if (firstPosition == 0 && firstLeft > 0) {
            firstLeft = 0;
        }
    }

    /** Lays out the children from firstPosition until the right edge is filled. */
    private void fillList() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i), firstPositionOfChildren + i);
        }
        removeAllViewsInLayout();
        firstPositionOfChildren = firstPosition;
        int count = getCount();
        int left = getPaddingLeft() + firstLeft;
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        for (int p = firstPosition; p < count && left < right; p++) {
            View child = obtainView(p);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp, true);
            measureItem(child);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            widths.put(p, child.getMeasuredWidth());
            left += child.getMeasuredWidth();
        }
    }

    private int firstPositionOfChildren;

    private int itemWidth(int position) {
        int width = widths.get(position, -1);
        if (width < 0) {
            View child = obtainView(position);
            measureItem(child);
            width = child.getMeasuredWidth();
            widths.put(position, width);
            recycle(child, position);
        }
        return width;
    }

    private void measureItem(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    /** The adapter's view for the position, reusing a recycled view of its type. */
    private View obtainView(int position) {
        View convertView = null;
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < scrap.size() && !scrap.get(type).isEmpty()) {
            List<View> views = scrap.get(type);
            convertView = views.remove(views.size() - 1);
        }
        View child = adapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(generateDefaultLayoutParams());
        }
        return child;
    }

    private void recycle(View child, int position) {
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (scrap.size() <= type) {
            scrap.add(new ArrayList<View>());
        }
        scrap.get(type).add(child);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    /**
     * A touch here sets no pressed state on the touched child and draws no selector, unlike the
     * library's list. A fling only moves the content until trackMotionScroll can move it no
     * further, and then the scroller is stopped in computeScroll, with no overscroll bounce or
     * edge glow.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                scroller.forceFinished(true);
                longPressed = false;
                touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (touchedPosition >= 0 && isLongClickable()) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    removeCallbacks(longPress);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    trackMotionScroll((int) (ev.getX() - lastX));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastScrollerX = 0;
                        scroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else if (!longPressed && touchedPosition >= 0 && touchedPosition < getCount()) {
                    View child = getChildAt(touchedPosition - firstPosition);
                    if (child != null) {
                        performItemClick(child, touchedPosition, adapter.getItemId(touchedPosition));
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        touchedPosition = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** The adapter position of the child under the point, or -1. */
    private int pointToPosition(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return firstPosition + i;
            }
        }
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(longPress);
        scroller.forceFinished(true);
        super.onDetachedFromWindow();
    }
}
