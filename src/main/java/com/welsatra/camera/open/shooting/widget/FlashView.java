/*
 * Shows a full-view white flash that fades out over 200 ms after flash() is called. flash()
 * records the start time and invalidates; each onDraw inside that window sets the paint alpha from
 * the elapsed time, fills the canvas and requests another frame, and the first draw after the
 * window draws nothing and stops the loop.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FlashView extends View {
	Paint paint = new Paint();
	private static final int FLASHED_ANIMATION_LENGTH = 200;
	private long start;
	private int alpha;

	public FlashView(Context context) {
		super(context);
		init(context);
	}

	public FlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Before any flash start is 0, so this returns and nothing is drawn.
		if (start + FLASHED_ANIMATION_LENGTH < System.currentTimeMillis())
			return;

		updateAlpha();
		canvas.drawPaint(paint);
		// Requests the next frame so the fade keeps going until the time check above ends it.
		postInvalidate();
	}

	private void updateAlpha() {
		// Example: 100 ms after flash() alpha is 0.5 × 255 × 0.7, truncated to 89; at 0 ms it is
		// 178.
		long passed = System.currentTimeMillis() - start;
		// 경과 시간에 따라 최대 70% 불투명도에서 선형으로 감소
		alpha = (int) ((FLASHED_ANIMATION_LENGTH - passed) / (float) FLASHED_ANIMATION_LENGTH * 255f * 0.7f);
		paint.setAlpha(alpha);
	}

	public void flash() {
		start = System.currentTimeMillis();
		invalidate();
	}
}
