/*
 * Erases from a bitmap canvas by turning touch events into transparent circles and lines. DOWN
 * records the start point. MOVE and UP first call forceTouchDown, which adds the opening dot while
 * path is empty. Each later point is shifted down by statusBarHeight and mapped through the matrix
 * before it is drawn and stored. On UP, touchUp pushes paint and path to the listener as an
 * EraserAddCommand and clears path.
 */
package com.welsatra.camera.open.edit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.common.widget.BrushView;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;

public class EraserBrush
{
	// 이 값보다 작거나 같은 값으로 이동하면 MOVE 이벤트가 무시(ignore)된다.
	public static final int TOUCH_MOVE_TOLERANCE 	= 3;
	
	private static final int DEFAULT_THICKNESS = 15;
	private Paint paint;
	
	private float					oldPointX = 0; 
	private float					oldPointY = 0;
	
	/**
	 * Holds the canvas-space points of the current stroke; it is empty between strokes, which is
	 * what makes forceTouchDown add the starting point.
	 */
	public ArrayList<PointF> 		path = new ArrayList<PointF>();
	
	private float					statusBarHeight = 0;
	/**
	 * Raw event coordinates of the last DOWN, before the status bar offset and the matrix are
	 * applied.
	 */
	private PointF					firstTouchPoint = new PointF(); 
	/**
	 * True until the first MOVE leaves the tolerance radius; processTouchEvent sets it back to
	 * true on UP, so every gesture starts with the check.
	 */
	public boolean 					checkActionMove = true;
	
	private Canvas canvas;
	private BrushView.BrushCommandListener commandListener;
    private Matrix matrix; 
	
	public EraserBrush()
	{
		paint = new Paint(); 		
		paint.setStrokeWidth(DEFAULT_THICKNESS);
		setEraserDefaultProperties(paint);
	}
	
	public void setEraserDefaultProperties(Paint paint)
	{
		paint.setAntiAlias(true);
		paint.setColor(Color.TRANSPARENT);
		// CLEAR sets every pixel the stroke covers to transparent, so the colour has no visible
		// effect.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
    public boolean processTouchEvent(View view, MotionEvent event)
    {
		float x = event.getX();
		float y = event.getY();

		int action = event.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			touchStart(x, y);
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if (checkActionMove)
			{
				double targetDistance = BrushHelper.getDistance(firstTouchPoint.xPos, firstTouchPoint.yPos, x, y);
				if (targetDistance <= TOUCH_MOVE_TOLERANCE)
					return false;
			}
			checkActionMove = false;
			// Runs before every MOVE but only acts on the first one of a stroke, because path is
			// empty only then.
			forceTouchDown(view);
			touchMove(view, event);
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			// Covers a tap with no accepted MOVE: the dot is drawn and stored, so touchUp has a
			// starting point to push.
			forceTouchDown(view);
			touchUp(view, x, y);
			checkActionMove = true;
			break;
		}
		}
        return true;
    }
    
    // 그리기를 시작할 때,  down이 발생했음을 보장하기 위한 이벤트
    // down이 발생하지 않아도, move만으로 그리기를 시작할 수 있도록 한다.
    private void forceTouchDown(View view)
    {
    	if (path.isEmpty() == false)
    		return;
    	
    	float newXPos = BrushHelper.getNewX(firstTouchPoint.xPos, matrix);
		// statusBarHeight is added to the raw y before mapping, the same offset onEraseTouchPoint
		// uses.
		float newYPos = BrushHelper.getNewY((firstTouchPoint.yPos + statusBarHeight), matrix);
    	path.add(new PointF(newXPos, newYPos));
    	
		int strokeRoundValue = (int) paint.getStrokeWidth();
		
		if (paint != null && canvas != null)
		{
			// draw dot
 			canvas.drawCircle(newXPos, newYPos, strokeRoundValue / 2, paint);

			float thickness = paint.getStrokeWidth();
			view.invalidate(BrushHelper.getInvalidateRect(view, thickness, 
												firstTouchPoint.xPos, firstTouchPoint.yPos,
												firstTouchPoint.xPos, firstTouchPoint.yPos,
												matrix));
		}
    }
    
    // 그리기를 마칠 때,  up이 발생했음을 보장하기 위한 이벤트
    public void forceTouchUp(View view, float x, float y)
    {
    	// Does nothing when no point has been drawn yet, or when the given point is still within
    	// tolerance of the down point.
    	if (path.isEmpty())
    		return;

		double targetDistance = BrushHelper.getDistance(firstTouchPoint.xPos, firstTouchPoint.yPos, x, y);
		if (targetDistance <= TOUCH_MOVE_TOLERANCE)
			return;

		touchUp(view, x, y);
    }
    
	private void touchStart(float x, float y)
	{
		path.clear();
		
		firstTouchPoint.xPos = x;
		firstTouchPoint.yPos = y;
		
		oldPointX = x;
		oldPointY = y;
	}
	
	private void touchMove(View view, MotionEvent event)
	{
		if (event.getHistorySize() > 0) 
		{
			// Historical samples are replayed in order, each segment starting where the last
			// ended, so a fast swipe batched into one MOVE still erases a continuous line.
			for (int ii=0; ii < event.getHistorySize(); ii++) 
			{
				float historicalX = event.getHistoricalX(ii);
				float historicalY = event.getHistoricalY(ii);
				
				onEraseTouchPoint(view, oldPointX, oldPointY, historicalX, historicalY);
				
				oldPointX = historicalX;
				oldPointY = historicalY;
			}
		}
		
		float currX = event.getX();
		float currY = event.getY();
		
		onEraseTouchPoint(view, oldPointX, oldPointY, currX, currY);
		
		oldPointX = currX;
		oldPointY = currY;
	}
	
	private void touchUp(View view, float x, float y)
	{
		// At UP the point often equals the last MOVE point, and then only a dot is drawn.
		onEraseTouchPoint(view, oldPointX, oldPointY, x, y);
		
		EraserAddCommand addCommand = new EraserAddCommand(paint, path);
		if (commandListener != null)
			commandListener.pushCommand(addCommand);
		// Cleared after the push so the next stroke's forceTouchDown starts fresh.
		path.clear();
	}
	
	private void onEraseTouchPoint(View view, float oldX, float oldY, float currX, float currY)
	{
		float newX = BrushHelper.getNewX(currX, matrix);
		float newY = BrushHelper.getNewY((currY + statusBarHeight), matrix);
		
		float newOldX = BrushHelper.getNewX(oldX, matrix);
		float newOldY = BrushHelper.getNewY((oldY + statusBarHeight), matrix);
		
		// Only the end point is stored; the start of each segment was stored by the previous call
		// or by forceTouchDown.
		path.add(new PointF(newX, newY));
		
		int strokeRoundValue = (int) paint.getStrokeWidth(); 
		
		if (canvas != null)
		{
			if (newX == newOldX && newY == newOldY)
			{
				canvas.drawCircle(newX, newY, strokeRoundValue / 2, paint);
			}
			else
			{
				// The circle at each end point fills the joint between consecutive line segments.
				canvas.drawCircle(newX, newY, strokeRoundValue / 2, paint);
				canvas.drawLine(newOldX, newOldY, newX, newY, paint);
			}
			
			view.invalidate(BrushHelper.getInvalidateRect(view, paint.getStrokeWidth(), oldX, oldY, currX, currY, matrix));
		}
	}
	
	
	/*
	 *	[[[ Properties ]]]
	 */
	public void setCanvas(Canvas canvas)
	{
		this.canvas = canvas;
	}
	
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
		
	public void setStatusBarHeight(float statusBarHeight)
	{
		this.statusBarHeight = statusBarHeight;
	}
	
	public void setThickness(int thickness) 
	{
		paint.setStrokeWidth(thickness);
	}
	
	public float getThickness()
	{
		return paint.getStrokeWidth();
	}
	
	public void setCommandListener(BrushView.BrushCommandListener commandListener)
    {
    	this.commandListener = commandListener;
    }
	
	public void setCheckActionMove(boolean checkActionMove) {
		this.checkActionMove = checkActionMove;
	}
}
