/*
 * Rotates a single child, the first one after inflation, using the view rotation and translation
 * properties present from Honeycomb on. For 90 and 270 the child is measured and laid out with
 * width and height swapped. It is rotated about its top-left corner and shifted by the layout's
 * size so it lands back inside the bounds.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotatableLayout extends ViewGroup implements Rotatable {
	private int orientation;
	protected View child;

	public RotatableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(android.R.color.transparent);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		child = getChildAt(0);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
		// The translations set in onMeasure assume this top-left pivot.
		child.setPivotX(0);
		child.setPivotY(0);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		switch(orientation) {
		case 90:
		case 270:
			child.layout(0, 0, height, width);
			break;
		case 0:
		case 180:
			child.layout(0, 0, width, height);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w=0,h=0;
		// An angle other than 0, 90, 180 or 270 matches no case here or in onLayout, so the layout
		// measures 0x0 and the child is not laid out.
		switch(orientation) {
		case 90:
		case 270: 
			measureChild(child, heightMeasureSpec, widthMeasureSpec);
			h = child.getMeasuredWidth();
			w = child.getMeasuredHeight();
			break;
		case 0:
		case 180:
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			w = child.getMeasuredWidth();
			h = child.getMeasuredHeight();
			break;
		default:
			break;
		}
		setMeasuredDimension(w, h);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
		switch(orientation) {
		case 0:
			child.setTranslationX(0f);
			child.setTranslationY(0f);
			break;
		// At 90 the child turns counterclockwise about its top-left corner into negative y, so it
		// is moved down by h, which equals the child's width.
		case 90:
			child.setTranslationX(0f);
			child.setTranslationY(h);
			break;
		case 180:
			child.setTranslationX(w);
			child.setTranslationY(h);
			break;
		case 270:
			child.setTranslationX(w);
			child.setTranslationY(0f);
			break;
		}
		child.setRotation(-orientation);
	}

	public void setOrientation(int degree, boolean animation) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
		orientation = degree % 360;
		requestLayout();
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}
}
