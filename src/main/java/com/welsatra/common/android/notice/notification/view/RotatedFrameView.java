/*
 * Draws its children rotated by 90, 180 or 270 degrees while keeping touch input in line with what
 * is drawn. Every constructor enables static child transformations, so when drawing, the framework
 * asks getChildStaticTransformation for each child's matrix. That method adds the rotation plus a
 * translation that brings the child back inside the frame, and keeps the matrix's inverse in
 * mMatrix. dispatchTouchEvent maps each touch through that inverse, onMeasure swaps the width and
 * height specs for quarter turns, and invalidateChildInParent redraws the whole frame.
 */
package com.welsatra.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * rotate the frame view.
 */
public class RotatedFrameView extends FrameLayout {

	/**
	 * Inverse of the last child matrix; it stays the identity until the first draw, so earlier
	 * touches pass through unchanged.
	 */
	private Matrix mMatrix = new Matrix();
	private float[] mPoint = new float[2];
	private HashMap<Matrix, Matrix> mTransformedMap = new HashMap<Matrix, Matrix>();

	public static final int ROTATE_90 = 1;
	public static final int ROTATE_180 = 2;
	public static final int ROTATE_270 = 3;

	private static final int DEFAULT_ROTATION = ROTATE_270;
	private int mRotation = DEFAULT_ROTATION;

	public RotatedFrameView(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public RotatedFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public RotatedFrameView(Context context, int rotation) {
		super(context);
		setStaticTransformationsEnabled(true);
		mRotation = rotation;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		Matrix matrix = t.getMatrix();

		// Returns early when the matrix still equals the copy stored after it was last rotated, so
		// the rotation is not applied a second time.
		if (mTransformedMap.containsKey(matrix) && matrix.equals(mTransformedMap.get(matrix))) {
			return true;
		}

		switch (mRotation) {
		case ROTATE_90:
			// postRotate(90) maps (x, y) to (-y, x); adding the width gives (w - y, x), so the
			// child's top-left corner lands at the frame's top-right.
			matrix.postRotate(90);
			matrix.postTranslate(getWidth(), 0);
			break;
		case ROTATE_270:
			// This maps (x, y) to (y, h - x), putting the child's top-left corner at the frame's
			// bottom-left.
			matrix.postRotate(270);
			matrix.postTranslate(0, getHeight());
			break;
		case ROTATE_180:
			matrix.postRotate(180);
			matrix.postTranslate(getWidth(), getHeight());
			break;
		// Other rotation values leave the matrix as given, but it is still inverted and cached
		// below.
		default:
			break;
		}
		// keep the inverse so touch points can be mapped back into child coordinates
		matrix.invert(mMatrix);
		t.setTransformationType(Transformation.TYPE_MATRIX);
		mTransformedMap.put(matrix, new Matrix(matrix));
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mPoint[0] = event.getX();
		mPoint[1] = event.getY();
		mMatrix.mapPoints(mPoint);
		event.setLocation(mPoint[0], mPoint[1]);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
		// Replaces the child's dirty rectangle, which is in unrotated coordinates, with this
		// frame's whole drawing area.
		this.getDrawingRect(dirty);
		return super.invalidateChildInParent(location, dirty);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRotation == ROTATE_90 || mRotation == ROTATE_270) {
			// Quarter turns measure children with swapped specs, so a child's width is bounded by
			// the frame's height.
			measureChildren(heightMeasureSpec, widthMeasureSpec);
		} else {
			measureChildren(widthMeasureSpec, heightMeasureSpec);
		}

		int maxWidth = 0;
		int maxHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			int childWidth = v.getMeasuredWidth();
			int childHeight = v.getMeasuredHeight();
			if (maxWidth < childWidth) {
				maxWidth = childWidth;
			}
			if (maxHeight < childHeight) {
				maxHeight = childHeight;
			}
		}

		int width, height;
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		switch (modeWidth) {
		case MeasureSpec.UNSPECIFIED:
			width = widthMeasureSpec;
			break;
		case MeasureSpec.EXACTLY:
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		default:
			// E.g. at ROTATE_90 a child measured 300 wide and 500 tall makes the frame 500 wide
			// and 300 tall.
			width = mRotation == ROTATE_90 || mRotation == ROTATE_270 ? maxHeight : maxWidth;
			break;
		}

		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		switch (modeHeight) {
		case MeasureSpec.UNSPECIFIED:
			height = heightMeasureSpec;
			break;
		case MeasureSpec.EXACTLY:
			height = MeasureSpec.getSize(heightMeasureSpec);
			break;
		default:
			height = mRotation == ROTATE_90 || mRotation == ROTATE_270 ? maxWidth : maxHeight;
			break;
		}
		setMeasuredDimension(width, height);
	}
}
