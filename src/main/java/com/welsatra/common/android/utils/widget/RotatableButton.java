/*
 * A button that draws its content rotated about its center by the angle from its RotatableHelper,
 * and can add one extra drawable state attribute chosen by index.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * RotatableButton, draws its content rotated
 * 
 *
 */
public class RotatableButton extends Button implements Rotatable {

	RotatableHelper helper = new RotatableHelper(this);

	public RotatableButton(Context context) {
		super(context);
	}

	public RotatableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int stateIdx = 0;

	public void setStateIdx(int stateIdx) {
		// An unchanged index returns early to skip a drawable-state refresh; a new index rebuilds
		// the state so selectors can react.
		if (this.stateIdx == stateIdx)
			return;
		this.stateIdx = stateIdx;
		refreshDrawableState();
	}

	@Override
	public void setOrientation(int orientation, boolean animation) {
		helper.setOrientation(orientation, animation);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is rotated around the measured center by the negated helper angle before
		// super draws.
		canvas.rotate(-helper.updateCurrentDegreeAndView(), getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f);
		super.onDraw(canvas);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Two extra slots are reserved for the merged state. A stateIdx of 0 or below adds
		// nothing; a positive one is merged as a single state attribute.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (stateIdx > 0)
			mergeDrawableStates(drawableState, new int[] {stateIdx});
		return drawableState;
	}

}
