/*
 * Draws its image and then erases matching bands from two opposite edges. Top and bottom bands are
 * erased when the vertical ratio is positive, otherwise left and right bands when the horizontal
 * ratio is positive. Band size is a share of the view's size. The drawing goes into an offscreen
 * layer, so the CLEAR paint leaves transparent pixels in this view only. Each setter redraws, and
 * clear resets the ratios and the scale.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welsatra.camera.open.common.util.ELog;

public class PaddingAnimatableImageView extends ImageView {
	private float paddingRatioH;
	private float paddingRatioV;
	/**
	 * The view's bounds in local coordinates, updated in onSizeChanged. Band sizes are measured
	 * against it.
	 */
	private Rect rect = new Rect();
	private RectF rectForDraw = new RectF();
	private Paint clearPaint;

	public PaddingAnimatableImageView(Context context) {
		super(context);
		init();
	}

	public PaddingAnimatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaddingAnimatableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// Nothing is drawn without a drawable, or when the bitmap has been recycled, since a
			// recycled bitmap cannot be drawn.
			if (getDrawable() == null) return;
			if (getDrawable() instanceof BitmapDrawable) {
				if (((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) return;
			}

			if (paddingRatioH <= 0 && paddingRatioV <= 0) {
				super.onDraw(canvas);
				return;
			}

			// CLEAR only gives transparency inside a separate layer. Without one it would erase
			// whatever lies beneath the view.
			int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

			super.onDraw(canvas);

			// The vertical ratio takes priority. Example: height 400 and ratio 0.1 give a
			// thickness of 40, which clears y 0–40 and y 360–400. A ratio of 0.5 clears the whole
			// height.
			if (paddingRatioV > 0) {
				// clear top
				int thickness = (int) (rect.height() * paddingRatioV);
				rectForDraw.set(rect.left, rect.top, rect.right, rect.top + thickness);
				canvas.drawRect(rectForDraw, clearPaint);

				// clear bottom
				rectForDraw.set(rect.left, rect.bottom - thickness, rect.right, rect.bottom);
				canvas.drawRect(rectForDraw, clearPaint);
			} else if (paddingRatioH > 0) {
				// clear left
				int thickness = (int) (rect.width() * paddingRatioH);
				rectForDraw.set(rect.left, rect.top, rect.left + thickness, rect.bottom);
				canvas.drawRect(rectForDraw, clearPaint);

				// clear right
				rectForDraw.set(rect.right - thickness, rect.top, rect.right, rect.bottom);
				canvas.drawRect(rectForDraw, clearPaint);
			}

			// Merges the layer, with its erased bands, back onto the canvas.
			canvas.restoreToCount(saveCount);
		} catch (Exception e) {
			// Any drawing failure is logged and that frame is skipped.
			ELog.w(e);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect.set(0, 0, w, h);
	}

	public float getPaddingRatioH() {
		return paddingRatioH;
	}

	public float getPaddingRatioV() {
		return paddingRatioV;
	}

	/**
	 * Also resets the scale, so the view returns to its plain, unscaled and unpadded look.
	 */
	public void clear() {
		setScaleX(1f);
		setScaleY(1f);
		paddingRatioH = paddingRatioV = 0f;
		invalidate();
	}

	public void setPaddingRatioH(float paddingRatioH) {
		this.paddingRatioH = paddingRatioH;
		invalidate();
	}

	public void setPaddingRatioV(float paddingRatioV) {
		this.paddingRatioV = paddingRatioV;
		invalidate();
	}
}
