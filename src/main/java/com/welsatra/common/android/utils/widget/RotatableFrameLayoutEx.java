/*
 * Rotates its children by 0, 90, 180 or 270 degrees through static child transformations, and maps
 * touch input back through the inverse rotation. setOrientation picks a RotationType, clears the
 * matrix cache and requests layout and a redraw. onMeasure then measures children with width and
 * height swapped for quarter turns. getChildStaticTransformation builds the rotate-and-translate
 * matrix and keeps its inverse in matrix, which dispatchTouchEvent applies to each event before
 * normal dispatch.
 */
package com.welsatra.common.android.utils.widget;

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

import jp.naver.android.commons.lang.LogObject;

public class RotatableFrameLayoutEx extends FrameLayout implements
		Rotatable {
	final static LogObject LOG = new LogObject("njapp");
	private Matrix matrix = new Matrix();
	/**
	 * Reused buffer for the x,y pair mapped in dispatchTouchEvent, so no array is allocated per
	 * event.
	 */
	private float[] points = new float[2];
	private RotationType rotationType = RotationType.ROTATION_0;
	/**
	 * Maps a transformation matrix to a copy of what was last written into it, so a matrix already
	 * holding that result is not rotated twice. setOrientation empties it, so the new rotation is
	 * written from a reset matrix.
	 */
	private HashMap<Matrix,Matrix> transformedMap = new HashMap<Matrix, Matrix>();
	
	public RotatableFrameLayoutEx(Context context) {
		super(context);
		// Needed so the framework calls getChildStaticTransformation for each child while drawing.
		setStaticTransformationsEnabled(true);
	}

	public RotatableFrameLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation transformation) {
		Matrix m = transformation.getMatrix();
		if(transformedMap.containsKey(m) && m.equals(transformedMap.get(m))) { // ignore the same matrix 
			return true;
		}
		// Rebuild from identity so the rotation is not stacked on whatever the matrix already
		// held.
		m.reset();
		// For ROTATION_90 a point (x, y) ends at (width - y, x): the rotation about the origin
		// sends content to negative x, and the translate by width brings it back inside.
		rotationType.populateMatrix(m, getWidth(), getHeight());
		// The inverse is what dispatchTouchEvent applies, turning screen positions back into child
		// positions.
		m.invert(matrix);
		transformation.setTransformationType(Transformation.TYPE_MATRIX);
		transformedMap.put(m, new Matrix(m));
		LOG.debug("getChildStaticTransformation " + m);
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		points[0] = event.getX();
		points[1] = event.getY();
		matrix.mapPoints(points);
		// The event is changed in place before super dispatch, so children receive positions in
		// their unrotated space.
		event.setLocation(points[0], points[1]);
		
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		LOG.debug("invalidateChildInParent");
		// Replaces the child's dirty rectangle with this view's whole drawing rect, because the
		// child's rectangle is in unrotated coordinates.
		getDrawingRect(dirty);
		return super.invalidateChildInParent(location, dirty);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For quarter turns the specs are swapped, since a child's width becomes this view's
		// height.
		if (rotationType.kindOf90) {
			measureChildren(heightMeasureSpec, widthMeasureSpec);
		} else {
			measureChildren(widthMeasureSpec, heightMeasureSpec);
		}
		
		// Measure size of the children.
		int measureWidth = 0;
		int measureHeight = 0;
		
		final int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View childView = getChildAt(i);
			
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			
			if (measureWidth < childWidth) {
				measureWidth = childWidth;
			}
			if (measureHeight < childHeight) {
				measureHeight = childHeight;
			}
		}
		
		// Measure size of the layout.
		int finalWidth = buildLength(widthMeasureSpec, measureWidth, measureHeight, MeasureSpec.getMode(widthMeasureSpec));
		int finalHeight = buildLength(heightMeasureSpec, measureHeight, measureWidth, MeasureSpec.getMode(heightMeasureSpec));

		LOG.debug(String.format("onMeasure rotationType - %s, width : %d, height : %d", rotationType, finalWidth, finalHeight));
		
		setMeasuredDimension(finalWidth, finalHeight);
	}
	
	/**
	 * Returns the spec size under EXACTLY; otherwise initialValue, or secondValue during a quarter
	 * turn.
	 */
	private int buildLength(int measureSpec, int initialValue, int secondValue, int mode) {
		int length;
		
		switch (mode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.UNSPECIFIED:
			
			if (rotationType.kindOf90)
				length = secondValue;
			else
				length = initialValue;
				
			break;
			
		case MeasureSpec.EXACTLY:
			length = MeasureSpec.getSize(measureSpec);
			
			break;
			
		default:
			length = 0;
		}
		
		return length;
	}
	
	@Override
	public void setOrientation(int orientation, boolean animate) {
		rotationType = RotationType.getRotationTypeFromOrientation(orientation);
		LOG.debug("setOrientation " + rotationType);
		transformedMap.clear();
		// Layout is requested because quarter turns swap the measured width and height.
		requestLayout();
		invalidate();
	}

	/**
	 * Each constant holds its angle, whether it swaps width and height, and the translation that
	 * keeps rotated content inside the width x height box; ROTATION_0 leaves the matrix as
	 * identity.
	 */
	static enum RotationType {
		ROTATION_0(0, false){
			@Override
			void populateMatrix(Matrix m, int width, int height) {
			}
		}, 
		ROTATION_90(90, true){
			@Override
			public void populateMatrix(Matrix m, int width, int height) {
				m.postRotate(degree);
				m.postTranslate(width, 0);
			}
		}, 
		ROTATION_180(180, false){
			@Override
			public void populateMatrix(Matrix m, int width, int height) {
				m.postRotate(degree);
				m.postTranslate(width, height);
			}
		}, 
		ROTATION_270(270, true){
			@Override
			public void populateMatrix(Matrix m, int width, int height) {
				m.postRotate(degree);
				m.postTranslate(0, height);
			}
		}; 
		
		abstract void populateMatrix(Matrix m, int width, int height);
		int degree;
		boolean kindOf90;
		
		private RotationType(int degree, boolean kindOf90) {
			this.degree = degree;
			this.kindOf90 = kindOf90;
		}
		
		static RotationType getRotationTypeFromOrientation(int orientation) {
			// The orientation becomes a counter rotation: 90 gives 270, 270 gives 90, 0 and 360
			// give 0, and 450 gives |360 - 450| = 90.
			int degree = Math.abs(360 - orientation) % 360;
			for(RotationType r : RotationType.values()) {
				if(r.degree == degree) {
					return r;
				}
			}
			// A result that matches no constant, e.g. 45 giving 315, falls back to no rotation.
			return RotationType.ROTATION_0;
		}
	}
}
