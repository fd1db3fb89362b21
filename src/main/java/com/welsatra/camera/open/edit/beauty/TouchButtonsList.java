/*
 * Lays out touch-operation buttons in a horizontal adapter row and widens the side padding when
 * few items are set, pulling them toward the center.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.util.AttributeSet;

import com.welsatra.camera.open.common.widget.AdapterLinearLayout;

public class TouchButtonsList extends AdapterLinearLayout<TouchOperationUIType> {
	private final int defaultPaddingLeft;
	private final int defaultPaddingRight;

	public TouchButtonsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The padding from the layout is captured once as the base that setData scales.
		defaultPaddingLeft = getPaddingLeft();
		defaultPaddingRight = getPaddingRight();
	}

	@Override
	public void setData(TouchOperationUIType... datas) {
		super.setData(datas);

		// Two items give scale 3 and triple the side padding; four or more items keep the base
		// padding.
		int scale = 5 - datas.length;
		int paddingLeft = defaultPaddingLeft;
		int paddingRight = defaultPaddingRight;

		if (scale > 1) {
			paddingLeft = defaultPaddingLeft * scale;
			paddingRight = defaultPaddingRight * scale;
		}
		setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
	}
}
