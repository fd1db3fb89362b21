/*
 * Every scroll change, whether from the framework's onScrollChanged or from scrollToWithEvent,
 * goes through notifyScroll, which sends the raw position first and then whether the left and
 * right ends are reached. After each size change the view reports whether the first child's
 * measured width exceeds its own width. Both listeners are optional and may be null.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The edit screen's tab bar: a horizontal scroll view that reports its scroll position, whether
 * either end is reached, and after a size change whether its content is wider than itself.
 */
public class TabButtonScrollView extends HorizontalScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollX, int scrollY, int oldScrollX);

		void onScroll(boolean isLeftEnded, boolean isRightEnded);
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(boolean isScrollable);
	}

	private OnScrollListener onScrollListener;
	private OnSizeChangedListener onSizeChangedListener;

	public TabButtonScrollView(Context context) {
		super(context);
	}

	public TabButtonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabButtonScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}

	/** Measured width of the scrolled content (known before it is laid out), 0 without a child. */
	public int getChildWidth() {
		return getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredWidth();
	}

	/** Scrolls and reports the position even when it does not change. */
	public void scrollToWithEvent(int x, int y) {
		// The old position is read before scrolling so the listener gets the real previous value;
		// the new position is read back because HorizontalScrollView clamps scrollTo to the
		// content.
		int oldX = getScrollX();
		scrollTo(x, y);
		notifyScroll(getScrollX(), getScrollY(), oldX);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyScroll(l, t, oldl);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(getChildWidth() > w);
		}
	}

	private void notifyScroll(int scrollX, int scrollY, int oldScrollX) {
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onScroll(scrollX, scrollY, oldScrollX);
		// The right end is reached once scrollX is at least the child width minus the view width.
		// Example: content 800 wide in a view 360 wide reaches it from scrollX 440, and content
		// narrower than the view makes both flags true at 0.
		onScrollListener.onScroll(scrollX <= 0, scrollX >= getChildWidth() - getWidth());
	}
}
