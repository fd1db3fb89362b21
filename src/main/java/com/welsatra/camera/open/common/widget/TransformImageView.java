/*
 * Keeps two matrices per gesture: restoreMatrix, the matrix at touch down or the one the owner
 * set, and freeMatrix, which accumulates the raw drags and pinches. Each move shows a copy of
 * freeMatrix, shifted by a snap offset when tick bounds and a drawable are set, and a cancel shows
 * restoreMatrix again. onTouchEvent feeds both detectors before its own mode switch, so taps,
 * pinches and drags come from one event stream. scale tracks only pinch zoom, and the owner resets
 * it with setScale when it replaces the matrix.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.welsatra.common.android.utils.util.GraphicUtils;

/**
 * Image view of the transform (crop) screen: one finger moves the image, two fingers scale it
 * between MIN_SCALE and MAX_SCALE, taps and double taps go to the listener. The scale is kept
 * relative to the owner's base matrix (setScale(1)). Image edges snap to the tick bounds.
 */
public class TransformImageView extends ImageView {

	public static final float MAX_SCALE = 4f;
	/**
	 * Equals 0.25, so zoom spans a factor of 16 from smallest to largest.
	 */
	public static final float MIN_SCALE = 1f / MAX_SCALE;
	private static final float SNAP_DISTANCE = GraphicUtils.dipsToPixels(8);

	public enum Mode {
		NONE, DRAG, ZOOM
	}

	public interface OnTransformListener {
		void onTab();

		void onDoubleTab();

		/** The first move or scale of a gesture. */
		void onFirstMoveEvent();

		/** A gesture that moved or scaled the image has ended. */
		void onTransformEnd();
	}

	public interface OnTouchable {
		boolean isBlocked();
	}

	private OnTransformListener transformListener;
	private OnTouchable onTouchable;
	private boolean touchEnable = true;
	/**
	 * A multiplier relative to the owner's base matrix; only pinching and setScale change it.
	 */
	private float scale = 1;
	private Mode mode = Mode.NONE;
	/**
	 * True once a gesture has passed the touch slop or changed the scale; it decides whether
	 * onTransformEnd fires.
	 */
	private boolean moved;
	private float lastX;
	private float lastY;
	private final int touchSlop;
	private RectF tickBounds;
	private final Matrix restoreMatrix = new Matrix();
	/** The gesture's position before snapping, so a slow drag can leave a snap line again. */
	private final Matrix freeMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public TransformImageView(Context context) {
		this(context, null);
	}

	public TransformImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (transformListener != null) {
					transformListener.onTab();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (transformListener != null) {
					transformListener.onDoubleTab();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is clamped and then applied as a step from the current one.
				// Example: at 3.5 a pinch factor of 1.5 is capped at 4, so the matrix scales by 4
				// / 3.5, about 1.14.
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = newScale / scale;
				// At a limit the step is 1 and the pinch is ignored, so it neither counts as a
				// move nor redraws.
				if (factor == 1) {
					return true;
				}
				onMove();
				freeMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				// Scaling shows freeMatrix directly, without snapping.
				setImageMatrix(new Matrix(freeMatrix));
				invalidate();
				return true;
			}
		});
	}

	public void setTransformListener(OnTransformListener transformListener) {
		this.transformListener = transformListener;
	}

	public void setOnTouchable(OnTouchable onTouchable) {
		this.onTouchable = onTouchable;
	}

	public void setTouchEnable(boolean touchEnable) {
		this.touchEnable = touchEnable;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		// Only the number is stored; the image matrix is left as it is.
		this.scale = scale;
	}

	public float getMaxScale() {
		return MAX_SCALE;
	}

	public Mode getMode() {
		return mode;
	}

	/** The crop rect the image edges snap to while dragging. */
	public void setTickBounds(RectF tickBounds) {
		this.tickBounds = new RectF(tickBounds);
	}

	/** Shows the matrix and makes it the one a cancelled gesture returns to. */
	public void setRestoreMatrix(Matrix matrix) {
		restoreMatrix.set(matrix);
		setImageMatrix(matrix);
	}

	/**
	 * With touch disabled the event is left to others; while the owner blocks touches it is
	 * swallowed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnable) {
			return false;
		}
		if (onTouchable != null && onTouchable.isBlocked()) {
			return true;
		}
		// Both detectors see every event, including those handled below, so taps and pinches are
		// recognised alongside drags.
		gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = Mode.DRAG;
				moved = false;
				// Both matrices start from what is on screen: a later cancel returns here, and the
				// drag builds on freeMatrix.
				restoreMatrix.set(getImageMatrix());
				freeMatrix.set(getImageMatrix());
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = Mode.ZOOM;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The remaining finger drags on from where it is.
				mode = Mode.DRAG;
				// With two fingers this is the finger not being lifted; lastX and lastY move to it
				// so the drag does not leap by the distance between the fingers.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			case MotionEvent.ACTION_MOVE:
				// Drags happen only in DRAG mode and never while a pinch is in progress.
				if (mode == Mode.DRAG && !scaleDetector.isInProgress()) {
					float dx = event.getX() - lastX;
					float dy = event.getY() - lastY;
					// lastX and lastY stay at the down point until the slop is passed, so the slop
					// is measured from there. Example: with a slop of 16, a move of (10, 10) is
					// 14.1 and is ignored; after that every move applies.
					if (!moved && Math.hypot(dx, dy) < touchSlop) {
						break;
					}
					onMove();
					lastX = event.getX();
					lastY = event.getY();
					translate(dx, dy);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// freeMatrix is not reset here; the next ACTION_DOWN sets it from the shown
				// matrix.
				setImageMatrix(restoreMatrix);
				endGesture(false);
				break;
			case MotionEvent.ACTION_UP:
				endGesture(moved);
				break;
		}
		// Claims every event so the rest of the gesture keeps arriving.
		return true;
	}

	private void onMove() {
		if (!moved) {
			moved = true;
			if (transformListener != null) {
				transformListener.onFirstMoveEvent();
			}
		}
	}

	private void endGesture(boolean transformed) {
		mode = Mode.NONE;
		moved = false;
		invalidate();
		if (transformed && transformListener != null) {
			transformListener.onTransformEnd();
		}
	}

	private void translate(float dx, float dy) {
		freeMatrix.postTranslate(dx, dy);
		// The snap goes only into the shown copy, while freeMatrix keeps the raw position.
		Matrix m = new Matrix(freeMatrix);
		if (tickBounds != null && getDrawable() != null) {
			// The drawable's intrinsic bounds, mapped through the matrix, give the image's rect in
			// view coordinates.
			RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			m.mapRect(image);
			m.postTranslate(snap(image.left, image.right, tickBounds.left, tickBounds.right),
					snap(image.top, image.bottom, tickBounds.top, tickBounds.bottom));
		}
		setImageMatrix(m);
		invalidate();
	}

	/** The offset that puts the nearer image edge on a bound within the snap distance, else 0. */
	private static float snap(float start, float end, float boundStart, float boundEnd) {
		// The start edge is tried first. Example with a snap distance of 8: image left 95 against
		// bound 100 gives +5, and image left 90 with right 397 against bound 400 gives +3.
		if (Math.abs(boundStart - start) <= SNAP_DISTANCE) {
			return boundStart - start;
		}
		if (Math.abs(boundEnd - end) <= SNAP_DISTANCE) {
			return boundEnd - end;
		}
		return 0;
	}
}
