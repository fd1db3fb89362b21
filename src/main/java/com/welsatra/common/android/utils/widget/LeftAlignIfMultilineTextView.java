/*
 * A text view that switches its gravity to left once its text wraps onto more than one line.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 두줄 이상의 text때만 left align처리를 함
 * 
 *
 */
public class LeftAlignIfMultilineTextView extends TextView {

	public LeftAlignIfMultilineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftAlignIfMultilineTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Line count is only known after the text is laid out, so the check runs at draw time.
		if (getLineCount() > 1) {
			setGravity(Gravity.LEFT);
		}
		
		super.onDraw(canvas);
	}

}
