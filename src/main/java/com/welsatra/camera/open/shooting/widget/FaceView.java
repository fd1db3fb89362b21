/*
 * Draws a debug overlay of detected faces from the TakeCtrl set by setTc. Each onDraw refreshes
 * its own FaceModel from the controller, maps each valid face's rectangle through the controller's
 * normalizedMatrix and then viewMatrix, which scales unit coordinates to view pixels, and outlines
 * it. Faces with a 132-value landmark array have their points mapped through shapeMatrix into dst,
 * and drawLine then draws the eye line and mouth lines from dst, together with a square around the
 * face center sized from eye distance and head angles, plus the id and angles as text.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.MetricUtils;
import com.elbenix.kale.android.camera.shooting.sticker.FaceData;
import com.elbenix.kale.android.camera.shooting.sticker.FaceLocationType;
import com.elbenix.kale.android.camera.shooting.sticker.FaceModel;

import java.util.Locale;

public class FaceView extends View
{
	FaceModel faceModel;
	/**
	 * Reused output buffer for mapped landmark coordinates as x,y pairs; its length equals the
	 * shape length that onDraw accepts.
	 */
	float[] dst = new float[132];
	Paint paint;
	Paint textPaint;
	Paint featurePaint;
	Matrix viewMatrix = new Matrix();
	/**
	 * Scratch matrix rebuilt for each face as a controller matrix followed by viewMatrix.
	 */
	Matrix matrix = new Matrix();
	RectF rect = new RectF();
	private TakeCtrl tc;

	public FaceView(Context context)
	{
		super(context);
		faceModel = new FaceModel();
		init(context);
	}

	public FaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		faceModel = new FaceModel();
		init(context);
	}

	public FaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		faceModel = new FaceModel();
		init(context);
	}

	private void init(Context context)
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(MetricUtils.dpToPx(context, 1));
		paint.setStyle(Paint.Style.STROKE);
        paint.setColor(-R.anim.abc_fade_in);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(GraphicUtils.dipsToPixels(10.0f));
		textPaint.setColor(Color.RED);
		textPaint.setAlpha(128);

		featurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		featurePaint.setStrokeWidth(MetricUtils.dpToPx(context, 1));
		featurePaint.setStyle(Paint.Style.STROKE);
		featurePaint.setColor(Color.GREEN);
		featurePaint.setAlpha(128);
	}

	public void setTc(TakeCtrl tc)
	{
		this.tc = tc;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewMatrix.reset();
		// Example: on a 1080x1920 view a unit point (0.5, 0.25) maps to (540, 480).
		viewMatrix.postScale(getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Nothing is drawn until setTc has been called.
		if(tc == null) return;

		faceModel.set(tc.faceDetection.faceModel, true, tc.faceDetection.faceModel.frame, null);

		for (FaceData fd : faceModel.fds)
		{
			if(!fd.isValid)
				continue;

			matrix.reset();
			matrix.set(tc.faceDetection.ctrl.normalizedMatrix);
			// postConcat applies viewMatrix after normalizedMatrix, so the face rect is first
			// mapped by the controller's matrix and then scaled to pixels.
			matrix.postConcat(viewMatrix);
			rect.set(fd.rect);
			matrix.mapRect(rect);
			canvas.drawRect(rect, paint);

			// Only an exactly 132-value shape is mapped, so mapPoints fills dst completely; other
			// faces keep just their rectangle.
			if(fd.mShape != null && fd.mShape.length == 132)
			{
				matrix.reset();
				matrix.set(tc.faceDetection.ctrl.shapeMatrix);
				matrix.postConcat(viewMatrix);
				matrix.mapPoints(dst, fd.mShape);

				// Reset for each face because a previous face with an open mouth leaves
				// featurePaint red.
				featurePaint.setColor(Color.GREEN);
				drawLine(canvas, FaceData.Index.L_EYE_OUT, FaceData.Index.R_EYE_OUT, featurePaint);
				float lEyeX = dst[FaceData.Index.L_EYE_OUT.idx2];
				float lEyeY = dst[FaceData.Index.L_EYE_OUT.idx2 + 1];
				float rEyeX = dst[FaceData.Index.R_EYE_OUT.idx2];
				float rEyeY = dst[FaceData.Index.R_EYE_OUT.idx2 + 1];
				float cenX = dst[FaceData.Index.CENTER.idx2];
				float cenY = dst[FaceData.Index.CENTER.idx2 + 1];

				float d = GraphicUtils.getDistance(lEyeX, lEyeY, rEyeX, rEyeY);
				d = d * FaceLocationType.FACE.scale / 2;
				double angleY = Math.abs(Math.cos(Math.toRadians(fd.relativeYaw)) * Math.sin(Math.toRadians(90 - fd.relativePitch)));
				// Half-size is eye distance times FACE.scale over 2, divided by |cos(yaw)·sin(90 -
				// pitch)|; example: distance 80 with scale 1 gives 40, and yaw 60 with pitch 0
				// halves the divisor, giving 80.
				d /= angleY;

				rect.set(cenX, cenY, cenX, cenY);
				// Expanding a zero-size rect at the center by d on each side gives a square of
				// side 2d; d 40 at (300, 400) gives (260, 360, 340, 440).
				rect.inset(-d, -d);
				canvas.drawRect(rect, featurePaint);
				canvas.drawCircle(rect.centerX(), rect.centerY(), 5, paint);

				// Locale.US keeps the number formatting independent of the device language.
				String str = String.format(Locale.US, "id : %d, (%.0f, %.0f, %.0f)", fd.id, fd.relativeRoll, fd.relativeYaw, fd.relativePitch);
				canvas.drawText(str, rect.left + 10, rect.bottom, textPaint);

				// 입 GUI
				if(fd.mouthOpened)
					featurePaint.setColor(Color.RED);

				drawLine(canvas, FaceData.Index.INNER_LT_MOUTH, FaceData.Index.INNER_RT_MOUTH, featurePaint);
				drawLine(canvas, FaceData.Index.INNER_CT_MOUTH, FaceData.Index.INNER_CB_MOUTH, featurePaint);
			}
		}
	}

	private void drawLine(Canvas canvas, FaceData.Index from, FaceData.Index to, Paint p)
	{
		// Each landmark's x is at idx2 and its y at idx2 + 1 in dst, which must already hold the
		// current face's mapped points.
		float fromX = dst[from.idx2];
		float fromY = dst[from.idx2 + 1];
		float toX = dst[to.idx2];
		float toY = dst[to.idx2 + 1];
		canvas.drawLine(fromX, fromY, toX, toY, p);
	}
}
