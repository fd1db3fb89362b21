/*
 * Draws its children rotated 90 degrees counterclockwise within its bounds and routes touches back
 * into the children's unrotated coordinates. Each child's static transformation gets the rotation
 * plus a shift by this layout's height, and the inverse matrix is kept for touch mapping.
 * Measuring swaps the width and height specs for children. Invalidation is widened to the whole
 * layout because child dirty rects are in unrotated coordinates.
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

/**
 * 화면을 90도 회전시켜서 그려주는 frame layout
 * 
 */
public class LandscapedFrameLayout extends FrameLayout {

	/**
	 * Records matrices already rotated, so a transformation matrix that still holds its rotated
	 * value is not rotated a second time.
	 */
	HashMap<Matrix, Matrix> transformedMap = new HashMap<Matrix, Matrix>();
	private Matrix matrix = new Matrix();
	/**
	 * Two-float buffer reused for every touch point passed to mapEvent.
	 */
	private float[] invertedMatrix = new float[2];

	final static LogObject LOG = new LogObject("njapp");

	public LandscapedFrameLayout(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public LandscapedFrameLayout(Context context, int width) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public LandscapedFrameLayout(Context context, AttributeSet attr) {
		super(context, attr);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		Matrix m = t.getMatrix();
		if (transformedMap.containsKey(m) && m.equals(transformedMap.get(m))) {
			return true;
		}
		// Rotating by -90 and then shifting down by the height sends child point (x, y) to (y,
		// height - x), keeping the rotated content inside this layout. The inverse is saved in
		// matrix for mapEvent.
		m.postRotate(-90);
		m.postTranslate(0, getHeight());
		// next matrix
		//  |       0  1      0 |
		//  |      -1  0 height |
		//  |       0  0      1 |
		m.invert(matrix);
		t.setTransformationType(Transformation.TYPE_MATRIX);
		transformedMap.put(m, new Matrix(m));
		return true;
	}

	// 여기서 invert 된 좌표를 맞춰준다.
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		mapEvent(e);
		return super.dispatchTouchEvent(e);
	}

	/**
	 * With height 800, a touch at (100, 300) becomes (500, 100), the child point the forward
	 * transform sends to (100, 300). The event is changed in place before super dispatches it.
	 */
	private void mapEvent(MotionEvent e) {
		invertedMatrix[0] = e.getX();
		invertedMatrix[1] = e.getY();
		matrix.mapPoints(invertedMatrix);
		e.setLocation(invertedMatrix[0], invertedMatrix[1]);
	}

	// invalidate 영역을 전체 drawing rect 로 확장
	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		getDrawingRect(dirty);
		return super.invalidateChildInParent(location, dirty);
	}

	// onMeasure 내에서 가로세로를 전환 처리
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Specs are passed swapped so children measure as if in the rotated orientation. Under
		// AT_MOST or UNSPECIFIED, the measured width comes from the tallest child and the height
		// from the widest.
		measureChildren(heightMeasureSpec, widthMeasureSpec);
		int retWidth = 0;
		int retHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			if (retWidth < childWidth) {
				retWidth = childWidth;
			}

			if (retHeight < childHeight) {
				retHeight = childHeight;
			}
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int measuredWidth = (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) ? retHeight : widthSize;

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int measuredHeight = (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) ? retWidth : heightSize;

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Maps an int to a mode by exact match against the MeasureSpec mode constants. Any other
	 * value, including a full spec that still carries size bits, gives UNKOWN.
	 */
	enum MeasureSpecMode {
		AT_MOST(-0x80000000), EXACTLY(0x40000000), UNSPECIFIED(0x00000000), UNKOWN(-0x1);

		private int type;

		MeasureSpecMode(int type) {
			this.type = type;
		}

		static MeasureSpecMode getMode(int type) {
			MeasureSpecMode[] modeArray = MeasureSpecMode.values();
			for (MeasureSpecMode mode : modeArray) {
				if (mode.type == type)
					return mode;
			}
			return UNKOWN;
		}
	}
}
