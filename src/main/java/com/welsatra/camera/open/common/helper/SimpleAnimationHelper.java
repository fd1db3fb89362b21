/*
 * Slides a view in or out of its own height over 300 ms by animating translationY, from the top
 * edge or from the bottom edge. A view being shown is made VISIBLE before it moves, and a view
 * being hidden is set to GONE when its animation ends. Both entry points reject views whose layout
 * params are not RelativeLayout.LayoutParams.
 */
package com.welsatra.camera.open.common.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.welsatra.common.android.utils.helper.EndAnimatorListener;

import java.security.InvalidParameterException;

public class SimpleAnimationHelper {
	
	private static final int DURATION = 300;
	
	public static void slideShowFromTop(final View view, boolean isShow) {
		checkRelativeLayout(view);
		
		int measuredHeight = getMeasuredHeight(view);
		if(isShow) {
			view.setVisibility(View.VISIBLE);
			// Shown views start one height above their place, so they appear to drop in from the
			// top.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -measuredHeight, 0);
			animator.setDuration(DURATION);
			animator.start();
		} else {
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, -measuredHeight);
			animator.setDuration(DURATION);
			animator.addListener(new EndAnimatorListener() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}
			});
			animator.start();
		}
	}
	
	public static void slideShowFromBottom(final View view, boolean isShow) {
		slideShowFromBottom(view, isShow, null);
	}
	
	/**
	 * The caller's listener is attached only when showing; hiding always ends with the internal
	 * GONE listener.
	 */
	public static void slideShowFromBottom(final View view, boolean isShow, EndAnimatorListener listener) {
		checkRelativeLayout(view);
		
		int measuredHeight = getMeasuredHeight(view);
		if(isShow) {
			view.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", measuredHeight, 0);
			animator.setDuration(DURATION);
			if(listener != null) {
				animator.addListener(listener);
			}
			animator.start();
		} else {
			
			// With a single value the animation starts from the current translationY, so a hide
			// can begin mid-slide.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", measuredHeight);
			animator.setDuration(DURATION);
			animator.addListener(new EndAnimatorListener() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}
			});
			animator.start();
		}
	}
	
	/**
	 * Throws java.security.InvalidParameterException, an unchecked exception, so callers are not
	 * forced to catch it.
	 */
	private static void checkRelativeLayout(View view) {
		if(!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
			throw new InvalidParameterException("This method only support RelativeLayout");
		}
	}
	
	private static int getMeasuredHeight(View view) {
		int measuredHeight = view.getHeight();
		if(measuredHeight == 0) {
			// A height of 0 usually means the view has not been laid out, for example while it is
			// GONE. Measuring with spec 0, which is UNSPECIFIED, lets the view report its
			// preferred height instead.
			view.measure(0, 0);
			measuredHeight = view.getMeasuredHeight();
		}
		return measuredHeight;
	}
}
