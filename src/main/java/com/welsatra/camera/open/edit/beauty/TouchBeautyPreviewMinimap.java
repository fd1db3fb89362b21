/*
 * Shows a square magnifier whose side is 30% of the shorter screen dimension. It redraws the
 * source image, stamp and touch overlay shifted so that a preview point sits at its center.
 * Callers wire in the source view, matrix, stamp and overlay. show() records the point and
 * displays the view at once or after a delay, and hide() fades it after 300 ms. When the last
 * finger position falls inside the minimap's on-screen bounds, it slides to the opposite top
 * corner of its parent, then swaps layout params and hit bounds, with bAnimationing blocking
 * overlapping moves.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.AlphaAnimationHelper;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.edit.stamp.StampObject;

public class TouchBeautyPreviewMinimap extends View {

	protected final float minimapHalfLength;
	protected final int minimapLength;

	private Paint borderPaint = new Paint();
	/**
	 * Hit-test rectangle in parent coordinates, kept in step with the corner the minimap occupies;
	 * starts at top-left.
	 */
	private Rect boundsInScreen = new Rect();

	protected ImageView sourceImageView;
	protected final Matrix imageMatrix = new Matrix();
	protected float previewX;
	protected float previewY;
	private float fingerX;
	private float fingerY;
	private StampObject stampObject;
	private TouchOperationView touchOperationView;
	private int bgColor;
	private Position currentPosition = Position.TOP_LEFT;
	/**
	 * Reused buffer for the stamp center, avoiding an allocation on each call.
	 */
	private float[] tempXY = new float[2];

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			AlphaAnimationHelper.show(TouchBeautyPreviewMinimap.this, false, true, 300);
		}
	};
	/**
	 * Makes the view visible, then dodges to the other corner if the finger is over it; otherwise
	 * it only redraws.
	 */
	private Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.VISIBLE);
			if (isTouchOverMinimap((int) fingerX, (int) fingerY)) {
				moveToNextPosition();
			} else {
				invalidate();
			}
		}
	};
	/**
	 * Set and cleared by the move animation's listener so a second move cannot start mid-slide.
	 */
	private volatile boolean bAnimationing = false;

	public TouchBeautyPreviewMinimap(Context context, AttributeSet attr) {
		super(context, attr);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		// For a 1080x1920 screen the side is 324 px and the half length is 162.
		minimapLength = (int) (minSize * 0.3);
		minimapHalfLength = minimapLength / 2f;
		boundsInScreen.set(0, 0, minimapLength, minimapLength);

		bgColor = SkinHelper.getDefaultImageBgColor();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.beauty_touch_preview_minimap_border));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs, so the view is always the fixed square.
		setMeasuredDimension(minimapLength, minimapLength);
	}

	public void setSourceImageView(ImageView sourceImageView) {
		this.sourceImageView = sourceImageView;
	}

	/**
	 * A non-null stamp shows the minimap immediately, centered on the stamp's scaled center.
	 */
	public void setStampObject(StampObject stampObject) {
		this.stampObject = stampObject;
		if (stampObject != null) {
			stampObject.getScaledCenter(tempXY);
			show(tempXY[0], tempXY[1], 0);
		}
	}

	public void setTouchOperationView(TouchOperationView touchOperationView) {
		this.touchOperationView = touchOperationView;
	}

	public void setMatrix(Matrix matrix) {
		imageMatrix.set(matrix);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);
		if (sourceImageView == null) {
			return;
		}
		canvas.save();
		{
			// Moves the preview point to the center: previewX 500 with half length 162 shifts by
			// -338, so x 500 lands at 162.
			canvas.translate(-previewX + minimapHalfLength, -previewY + minimapHalfLength);
			Drawable drawable = sourceImageView.getDrawable();
			if (drawable != null) {
				canvas.save();
				{
					// Only the image drawable gets the image matrix; the stamp and overlay are
					// drawn with just the centering shift.
					canvas.concat(imageMatrix);
					drawable.draw(canvas);
				}
				canvas.restore();
			}
			if (stampObject != null) {
				stampObject.drawStamp(canvas);
			}

			if (touchOperationView != null) {
				touchOperationView.draw(canvas);
			}
		}
		canvas.restore();
		// Drawn after restore, so the border stays on the minimap's own edges.
		canvas.drawRect(0, 0, minimapLength, minimapLength, borderPaint);
	}

	/**
	 * Cancels any pending show or hide before scheduling the fade, so only the latest request
	 * takes effect.
	 */
	public void hide() {
		invalidate();
		removeCallbacks(showRunnable);
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, 300);
	}
	
	public void hideImmediately() {
		removeCallbacks(showRunnable);
		removeCallbacks(hideRunnable);
		setVisibility(View.GONE);
	}

	public void show(float previewX, float previewY, long showDelay) {
		this.previewX = previewX;
		this.previewY = previewY;

		// A delay of -1 only updates the point when the view is already visible; the point is
		// stored either way.
		if (showDelay == -1 && getVisibility() != View.VISIBLE) {
			return;
		}

		if (showDelay > 0) {
			clearAnimation();
		}
		removeCallbacks(showRunnable);
		removeCallbacks(hideRunnable);
		// Visible or zero delay shows at once; otherwise, for example, show(x, y, 500) while
		// hidden appears after 500 ms.
		if (showDelay == 0 || getVisibility() == View.VISIBLE) {
			showRunnable.run();
		} else {
			postDelayed(showRunnable, showDelay);
		}
	}

	/**
	 * Only stored here; showRunnable compares it with boundsInScreen, so it must be in parent
	 * coordinates.
	 */
	public void setFingerPosition(float x, float y) {
		fingerX = x;
		fingerY = y;
	}

	private boolean isTouchOverMinimap(int touchX, int touchY) {
		return boundsInScreen.contains(touchX, touchY);
	}

	public void moveToNextPosition() {
		if (bAnimationing) {
			return;
		}
		// The slide distance is the parent width minus the minimap width: 1080 - 324 slides 756
		// px.
		View screenView = ((View) getParent());
		float destinationX = 0;
		if (currentPosition == Position.TOP_LEFT) {
			destinationX = screenView.getWidth() - boundsInScreen.width();
		} else if (currentPosition == Position.TOP_RIGHT) {
			destinationX = -((screenView.getWidth() - boundsInScreen.width()));
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(0, destinationX, 0, 0);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(300);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bAnimationing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The real move happens through layout params, and clearAnimation drops the
				// translation so the offset is not applied twice.
				animation.setAnimationListener(null);
				if (currentPosition == Position.TOP_LEFT) {
					moveToRight();
				} else if (currentPosition == Position.TOP_RIGHT) {
					moveToLeft();
				}
				clearAnimation();
				bAnimationing = false;
			}
		});
		startAnimation(animationSet);
	}

	private void moveToLeft() {
		// Replaces the whole layout params with a fresh pair, so rules or margins set earlier are
		// lost.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(boundsInScreen.width(), boundsInScreen.height());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		setLayoutParams(layoutParams);
		setBoundsInScreen(Position.TOP_LEFT);
	}

	private void moveToRight() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(boundsInScreen.width(), boundsInScreen.height());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		setLayoutParams(layoutParams);
		setBoundsInScreen(Position.TOP_RIGHT);
	}

	/**
	 * Recomputes the hit rectangle for the new corner from the parent's current width and records
	 * the position.
	 */
	private void setBoundsInScreen(Position position) {
		int parentWidth = ((View) getParent()).getWidth();
		switch (position) {
			case TOP_LEFT:
				boundsInScreen.set(0, 0, minimapLength, minimapLength);
				break;
			case TOP_RIGHT:
				boundsInScreen.set(parentWidth - minimapLength, 0, parentWidth, minimapLength);
				break;
		}
		currentPosition = position;
	}

	enum Position {
		TOP_LEFT,
		TOP_RIGHT
	}
}
