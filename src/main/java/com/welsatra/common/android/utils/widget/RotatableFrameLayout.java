/*
 * A frame layout that draws its children rotated about its center by the angle from its
 * RotatableHelper, with setOrientation passed through to that helper.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * specific orientation 으로 rotate 해주는 frame layout
 * 
 */
public class RotatableFrameLayout extends FrameLayout implements Rotatable {

	RotatableHelper helper = new RotatableHelper(this);

	public RotatableFrameLayout(Context context) {
		super(context);
	}

	public RotatableFrameLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public void setOrientation(int orientation, boolean animation) {
		helper.setOrientation(orientation, animation);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rotating in dispatchDraw turns only the children, not this layout's own background. The
		// pivot uses integer division, so it rounds down for odd sizes.
		canvas.rotate(-helper.updateCurrentDegreeAndView(), getWidth() / 2, getHeight() / 2);
		super.dispatchDraw(canvas);
	}
}
