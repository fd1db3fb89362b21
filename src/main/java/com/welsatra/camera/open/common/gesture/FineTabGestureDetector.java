/*
 * Turns raw touch events into single-tap and double-tap callbacks. A DOWN that lands near the
 * previous DOWN, and within the timeout of it, fires onDoubleTap at once. Any other DOWN is
 * recorded in tapChecker instead. The matching UP schedules onSingleTapConfirmed after the
 * timeout, and the next UP cancels it if it hasn't run yet, so a quick second tap can suppress it.
 */
package com.welsatra.camera.open.common.gesture;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.welsatra.common.android.utils.util.GraphicUtils;

public class FineTabGestureDetector {
	public interface SimpleOnTouchListener {
		public void onDoubleTap();
		public void onSingleTapConfirmed();
	}

	/** Squared tap distance limit, in pixels. */
	private float TAB_AREA = com.welsatra.common.android.utils.util.GraphicUtils.dipsToPixels(15.0f)
	        * com.welsatra.common.android.utils.util.GraphicUtils.dipsToPixels(15.0f);
	private int DOUBLE_TAB_TIMEOUT = 300;
	
	private TapChecker tapChecker = new TapChecker();
	private final SimpleOnTouchListener listener;
	private final Handler handler;
	
	public FineTabGestureDetector(SimpleOnTouchListener listener) {
	    this.listener = listener;
	    // new Handler() binds to the constructing thread's Looper, so the delayed confirmation
	    // runs on that thread.
	    this.handler = new Handler();
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onTouchEvent(MotionEvent event) {
	    long time = System.currentTimeMillis();
	    switch(event.getActionMasked()) {
	    case MotionEvent.ACTION_DOWN:
	        // tabTime starts at 0, so the first DOWN fails the time check and is recorded.
	        if(tapChecker.availableTime(time) && tapChecker.availableLocation(event.getX(), event.getY())) {
	            tapChecker.fire = true;
	            listener.onDoubleTap();
	            return true;
	        } else {
	            tapChecker.fire = false;
	            tapChecker.x = event.getX();
	            tapChecker.y = event.getY();
	            tapChecker.tabTime = time;
	        }
	        break;
	    case MotionEvent.ACTION_UP:
	        handler.removeCallbacks(singleTabConfirmTask);
	        if(tapChecker.fire) {
	            return true;
	        }
	        if(!tapChecker.availableLocation(event.getX(), event.getY())) {
	            return false;
	        }
	        handler.postDelayed(singleTabConfirmTask, DOUBLE_TAB_TIMEOUT);
	        break;
	    }
	    return false;
	}
	
	private final Runnable singleTabConfirmTask = new Runnable(){
        @Override
        public void run() {
            listener.onSingleTapConfirmed();
        }
	};
	
	class TapChecker {
	    private boolean fire;
	    private long tabTime;
	    private float x;
	    private float y;
	    
	    public boolean availableTime(long time) {
	        return time - tabTime < DOUBLE_TAB_TIMEOUT;
	    }
	    
	    private boolean availableLocation(float x, float y) {
	        return ((x - this.x) * (x - this.x) + (y - this.y) * (y - this.y)) < TAB_AREA;
	    }
	}
}
