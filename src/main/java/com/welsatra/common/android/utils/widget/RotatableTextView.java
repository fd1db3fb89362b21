/*
 * Draws a TextView's text rotated about its measured center, taking the angle from a
 * RotatableHelper on each draw.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text rotated to the current orientation.
 */
public class RotatableTextView extends TextView implements Rotatable{
	RotatableHelper helper = new RotatableHelper(this);
    public RotatableTextView(Context context) {
        super(context);
    }

    public RotatableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	int degree = helper.updateCurrentDegreeAndView();
        // Rotating before super.onDraw applies the turn to all of TextView's drawing, and float
        // halves keep the exact center for odd sizes.
        canvas.rotate(-degree, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        super.onDraw(canvas);
    }

	@Override
	public void setOrientation(int degree, boolean animation) {
		helper.setOrientation(degree, animation);
	}
}
