/*
 * Extends TransformImageView with a rotate mode that turns the image about the centre of a
 * selection rectangle and zooms it according to the angle. initMatrix stores a copy of the
 * starting matrix and the rectangle's corners, and setRotate records the angle. The next onDraw in
 * rotate mode rebuilds the image matrix from that copy, so angles replace each other rather than
 * add up. The zoom factor comes from getScaleWithAngle, capped so the total scale does not exceed
 * MAX_SCALE, and is kept in rotateScale for callers.
 */
package com.welsatra.camera.open.edit.controller.DetailRotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.welsatra.camera.open.common.widget.TransformImageView;

public class RotationImageView extends TransformImageView {

	// ------------------------------------------------------------------
	// Member Variable
	// ------------------------------------------------------------------
	private float rotate;
	private float prevRotate;
	/**
	 * Zoom applied at the last rebuild; stays 1 until a nonzero angle is applied.
	 */
	private float rotateScale = 1;

	private Paint linePaint;
	private Paint curtainPaint = new Paint();

	private boolean rotateMode;
	private boolean inited;

	/**
	 * A copy of the matrix given to initMatrix, the base for every rebuild.
	 */
	private Matrix saveMatrix;

	/**
	 * Selection corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left;
	 * tempPoints receives them rotated.
	 */
	private final float[] rect = new float[8];
	private final float[] tempPoints = new float[8];
	private final RectF lineRect = new RectF();

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------
	public RotationImageView(Context context) {
		super(context);

		init();
	}

	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public RotationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

    // ------------------------------------------------------------------
	// Public Function
	// ------------------------------------------------------------------
	private void init() {
		linePaint = new Paint();
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Paint.Style.STROKE);

		curtainPaint.setColor(Color.GRAY);
		curtainPaint.setAlpha(190);
	}

	public void initMatrix(Matrix matrix, RectF selectRect) {
		// With both angles at 0, nothing is rebuilt until setRotate supplies a different angle.
		this.rotate = 0;
		this.prevRotate = 0;
		this.saveMatrix = new Matrix(matrix);
		this.lineRect.set(selectRect);
		
		rect[0] = lineRect.left;
		rect[1] = lineRect.top;
		rect[2] = lineRect.right;
		rect[3] = lineRect.top;
		rect[4] = lineRect.right;
		rect[5] = lineRect.bottom;
		rect[6] = lineRect.left;
		rect[7] = lineRect.bottom;

		invalidate();
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
		invalidate();
	}

    // ------------------------------------------------------------------
  	// Override Function
  	// ------------------------------------------------------------------
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode())
			return;

		if(getDrawable() == null) {
			return;
		}

		if (!rotateMode)
			return;

		canvas.save();

		// The matrix is rebuilt inside the draw pass; the resulting redraw finds rotate equal to
		// prevRotate and returns early.
		updateRotateMatrix();

		canvas.restore();

		canvas.clipRect(lineRect, Region.Op.DIFFERENCE);
	}

	public float getRotateScale() {
		return rotateScale;
	}

	public void setRotateMode(boolean isRotateMode) {
		this.rotateMode = isRotateMode;
		// Passes the inverse of the mode to setTouchEnable.
		setTouchEnable(!isRotateMode);
		invalidate();
	}

    // ------------------------------------------------------------------
  	// Private Function
  	// ------------------------------------------------------------------
	private void updateRotateMatrix() {

		if (rotate == prevRotate)
			return;

		prevRotate = rotate;

		Matrix matrix = getImageMatrix();
		// Starts from the saved copy each time, so only the current angle is applied.
		matrix.set(saveMatrix);
		matrix.postRotate(rotate, lineRect.centerX(), lineRect.centerY());

		float scale = getScaleWithAngle(rotate);
		// If getScale() times the zoom reaches MAX_SCALE, the zoom becomes MAX_SCALE / getScale(),
		// making the product exactly MAX_SCALE.
		rotateScale = getScale() * scale >= MAX_SCALE ? MAX_SCALE / getScale() : scale;
		matrix.postScale(rotateScale, rotateScale, lineRect.centerX(), lineRect.centerY());
		setImageMatrix(matrix);

		invalidate();
	}

	private float getScaleWithAngle(float angle) {
		if (angle == 0)
			return 1;

		Matrix matrix = new Matrix();
		matrix.postRotate(angle, lineRect.centerX(), lineRect.centerY());
		// Rotates the four corners about the rectangle's centre.
		matrix.mapPoints(tempPoints, rect);

		PointF end = new PointF(tempPoints[6], tempPoints[7]);

		float distance;
		PointF start;
        // A wider-than-tall rectangle measures against its rotated bottom edge and half its
        // height; otherwise against its rotated left edge and half its width.
        boolean horizontal = lineRect.width() > lineRect.height();

		if (horizontal) {
			start = new PointF(tempPoints[4], tempPoints[5]);

			distance = lineRect.height() / 2;
		} else {
			start = new PointF(tempPoints[0], tempPoints[1]);

			distance = lineRect.width() / 2;
		}

		PointF target;

		// The fixed unrotated corner depends on the angle's sign: for a wide rectangle,
		// bottom-left when positive and bottom-right when negative; otherwise top-left and
		// bottom-left.
		if (angle > 0) {
			if (horizontal) {
				target = new PointF(lineRect.left, lineRect.bottom);
			} else {
				target = new PointF(lineRect.left, lineRect.top);
			}
		} else {
			if (horizontal) {
				target = new PointF(lineRect.right, lineRect.bottom);
			} else {
				target = new PointF(lineRect.left, lineRect.bottom);
			}
		}

		float dist = DistanceUtils.distToSegment(target, start, end);
		// Gives 1 + dist / distance; a half side of 50 with a corner 10 from the edge gives 1.2.
		return (distance + dist) / distance;
	}
}
