/*
 * Draws its children rotated about its center by the RotatableHelper's current angle. It also
 * tells an OnRotateListener whether each new orientation is landscape.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welsatra.camera.open.common.util.OrientationUtil;

public class RotatableLinearLayout extends LinearLayout implements Rotatable {
	RotatableHelper helper = new RotatableHelper(this);
	
	public static interface OnRotateListener {
		/**
		 * No-op listener used until setListener is called, so setOrientation can call it without a
		 * null check.
		 */
		public static OnRotateListener NULL = new OnRotateListener() {
			@Override public void onRotated(boolean isLandscape) {
			}
		};
		public void onRotated(boolean isLandscape);
	}
	OnRotateListener listener = OnRotateListener.NULL;

	public RotatableLinearLayout(Context context) {
		super(context);
	}

	public RotatableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setOrientation(int degree, boolean animation) {
		helper.setOrientation(degree, animation);
		listener.onRotated(OrientationUtil.isLandscapeDegree(degree));
	}

	@Override
	protected void dispatchDraw (Canvas canvas) {
		int degree = helper.updateCurrentDegreeAndView();
		// The canvas turns opposite to the angle before the children draw; only drawing changes,
		// not layout.
		canvas.rotate(-degree, getWidth() / 2, getHeight() / 2);
		super.dispatchDraw(canvas);
	}


	public void setListener(OnRotateListener listener) {
		this.listener = listener;
	}
}
