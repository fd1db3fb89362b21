/*
 * Draws an ImageView's drawable rotated about the center of its padded content area, taking the
 * angle from a RotatableHelper on each draw. With FIT_CENTER the image is scaled to fit. With
 * fitToScreenFlag it shrinks further for angles between quarter turns, down to 1/SQRT_2 at 45
 * degrees off.
 */
package com.welsatra.common.android.utils.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class RotatableImageViewHelper implements Rotatable {
	static final float SQRT_2 = 1.4142f;
	private final ImageView imageView;
	private boolean fitToScreenFlag = false;
	RotatableHelper helper;
	
	public RotatableImageViewHelper(ImageView imageView) {
		this.imageView = imageView;
		helper = new RotatableHelper(imageView);
     }
	
	@Override
	public void setOrientation(int orientation, boolean animation) {
		helper.setOrientation(orientation, animation);
	}
	
	public void onDraw(Canvas canvas) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return;
		}
		Rect rect = drawable.getBounds();
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		if (w == 0 || h == 0) {
			return; // nothing to draw
		}

		int rotation = helper.updateCurrentDegreeAndView();

		int paddingLeft = imageView.getPaddingLeft();
		int paddingTop = imageView.getPaddingTop();
		int paddingRight = imageView.getPaddingRight();
		int paddingBottom = imageView.getPaddingBottom();

		int width = imageView.getWidth() - paddingLeft - paddingRight;
		int height = imageView.getHeight() - paddingTop - paddingBottom;

		int saveCount = canvas.getSaveCount();
		if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
			float fitScale = Math.min((float) width / w, (float) height / h);
		if (fitToScreenFlag) {
            int rem = rotation % 90;
            if (rem != 0) {
                // The factor falls linearly from 1 at 0 degrees to 1/SQRT_2 at 45; e.g. rem 30 or
                // 60 gives 30 * (0.7071 - 1) / 45 + 1, about 0.805.
                float fitScale45 = Math.abs(rem) > 45f
                    ? (90f - Math.abs(rem))
                    : Math.abs(rem);
                // shrink towards 1/sqrt(2) as the angle approaches 45 degrees
                fitScale *= fitScale45 * ((1f / SQRT_2 - 1f) / 45f) + 1f;
            }
        }
		canvas.scale(fitScale, fitScale, width/2f, height/2f);
		}
		// Moves the origin to the content center and turns opposite to the reported angle. It then
		// offsets by half the drawable's size so the drawable is centered on that point.
		canvas.translate(paddingLeft + width / 2, paddingTop + height / 2);
		canvas.rotate(-rotation);
		canvas.translate(-w / 2, -h / 2);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	public void setFitToScreenFlag(boolean fitToScreenFlag) {
		this.fitToScreenFlag = fitToScreenFlag;
	}
}
