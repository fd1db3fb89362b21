/*
 * Zooms and pans the collage layout view with a two-finger gesture. init must supply the view
 * first. setSecondTouchView enters scaling mode only when a non-null frame view other than the
 * first one is touched, and it records the starting finger distance and midpoint. Each
 * onMultiScroll scales by the ratio of the new finger distance to the previous one and shifts the
 * view by how far the midpoint moved. onMultiUp leaves scaling mode. Below Honeycomb the gesture
 * calls return at once.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.os.Build;
import android.view.MotionEvent;

import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;
import com.welsatra.common.android.utils.graphics.PointF;

import jp.naver.android.commons.lang.LogObject;

/**
 * scale/move collageLayout when multi-touch
 */
public class CollageLayoutScaleCtrl
{
	enum TouchState
	{
		NONE,
		SCALE_LAYOUT_VIEW
	}
	protected static final LogObject LOG = CollageCtrlImpl.LOG;
	TouchState mode = TouchState.NONE;
	
	private CollageFrameView firstTouchFrameView; //first touched
	private CollageFrameView secondTouchFrameView; // second touched
	
	private Matrix deltaMatrix = new Matrix();
	private PointF currentMidPoint = new PointF();
	
	/**
	 * Finger distance at the last processed event. Each move divides the new distance by it to get
	 * a factor relative to that event, not to the gesture start.
	 */
	private float previousDistance = 1f;
	
	private CollageLayoutView collageLayoutView;

	
	/**
	 * Last scale applied to the layout view. Scaling never moves it outside 1 to 4, and resetScale
	 * puts it back to 1.
	 */
	float currentScale = 1f;

	
	public void init(CollageLayoutView collageLayoutView2){
		this.collageLayoutView = collageLayoutView2;
	}
	
	public void setFirstTouchView(CollageFrameView cfv){
		this.firstTouchFrameView = cfv;
	}
	
	
	/**
	 * there must be two valid views 
	 * @param cfv
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setSecondTouchView(CollageFrameView cfv, MotionEvent ev){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			return;
		}
		
		this.secondTouchFrameView = cfv;
		// A second touch on the same frame as the first, or on no frame, leaves the mode as it
		// was.
		if(this.secondTouchFrameView!=null 
				&& firstTouchFrameView!=secondTouchFrameView){ 
			mode = TouchState.SCALE_LAYOUT_VIEW;
			
			previousDistance = getDistance(ev);
			setPivotPoint(ev,currentMidPoint);
		}
	}
	

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onMultiScroll(MotionEvent ev){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			return;
		}
		
		if(mode != TouchState.SCALE_LAYOUT_VIEW){
			return;
		}

		PointF newMidPoint = new PointF();
		setPivotPoint(ev,newMidPoint);
		float d = getDistance(ev);
		// Example: fingers going from 100 px apart to 110 px give a factor of 1.1, and
		// previousDistance then becomes 110.
		float scaleFactor = d / previousDistance;
		deltaMatrix.postScale(scaleFactor, scaleFactor, currentMidPoint.xPos, currentMidPoint.yPos);
		previousDistance = d;

		processScaleAndTranslate(scaleFactor,newMidPoint);
	}
	
		
	public void onMultiUp(){
		mode = TouchState.NONE;
	}	
	
	public void resetScale(){
		currentScale = 1f;
		collageLayoutView.setScaleX(currentScale);
		collageLayoutView.setScaleY(currentScale);
	}

	
	/**
	 * for large scale event
	 * 
	 */
	private void processScaleAndTranslate(float scaleFactor, PointF newMidPoint) {
		// Only the X scale is read, since this class always sets X and Y together. Example: a
		// scale of 3.8 times 1.1 gives 4.18, which is above 4. The whole event is then dropped,
		// including the pan, and currentMidPoint is not advanced.
		float newScaleX = collageLayoutView.getScaleX() * scaleFactor;
		if (newScaleX < 1 || newScaleX>4) {
			return;
		}else{
			currentScale = newScaleX;
			
			collageLayoutView.setScaleX(currentScale);
			collageLayoutView.setScaleY(currentScale);
			
			// The pan is how far the finger midpoint moved in event coordinates, added to the
			// view's current translation.
			float dx = newMidPoint.xPos - currentMidPoint.xPos;
			float dy = newMidPoint.yPos - currentMidPoint.yPos;
			float oldTX = collageLayoutView.getTranslationX();
			float oldTY = collageLayoutView.getTranslationY();
			
			float newTX = oldTX+dx ;
			float newTY = oldTY+dy ;
			
			collageLayoutView.setTranslationX(newTX);
			collageLayoutView.setTranslationY(newTY);
			
			// Advancing the stored midpoint makes the next pan relative to this event.
			currentMidPoint.set(newMidPoint);
		}
		
	}

	
	/**
	 * get distance between two touch points
	 * 
	 */
	private float getDistance(MotionEvent ev) {
		// With fewer than two pointers the distance is 1, so the division in onMultiScroll never
		// divides by zero.
		if(ev.getPointerCount()<2){return 1f;}
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}


	
	/**
	 * Needs at least two pointers in the event. It writes the midpoint of pointers 0 and 1 into
	 * the given point.
	 */
	private void setPivotPoint(MotionEvent sv, PointF point) {
		float x = sv.getX(0) + sv.getX(1);
		float y = sv.getY(0) + sv.getY(1);
		point.set(x / 2, y / 2);
	}

}
