/*
 * ImageView variant, plus static helpers usable on any ImageView, that lets a DrawableFactory take
 * back a bitmap once the view stops showing it. setImage detaches the status listener from the
 * current drawable and asks the factory to create and set the new image. On window detach, and on
 * a temporary detach that ends with a different image, the previous BitmapHolderDrawable goes to
 * its factory's recycleMemoryIfNotCreatedAndUsed. invalidateDrawable can re-set the drawable once
 * after requestImageBound so its bounds are recomputed.
 */
package com.welsatra.toybox.drawablefactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that hands the bitmaps created by a {@link DrawableFactory}
 * back to the factory when they are no longer shown.
 * 
 *   Images are set with `setImage` and `setImageWithExtra`. When the View
 * is detached from its window (unless its Activity is finishing), or when a
 * temporary detach (e.g. recycling in a List View) ends with a different
 * image, the factory's `recycleMemoryIfNotCreatedAndUsed` is called for the
 * previous drawable.
 */
public class DImageView extends ImageView {
	/**
	 * Drawable shown when a temporary detach began, compared with the one shown when it ends.
	 */
	private Drawable recycleCandidate;
	/**
	 * Static, so this re-entry guard is shared by every DImageView instance rather than held per
	 * view.
	 */
	private static boolean isRecurciveInvalidation;
	
	private boolean requestImageBound = false;
	
	/**
	 * When false, neither a temporary detach nor a window detach hands anything back to the
	 * factory.
	 */
	private boolean enableCancelOnRecycleView = true;
	
	/**
	 * Skips recycling when the view's context is an Activity that is finishing; any other context
	 * goes on to onDetached.
	 */
	public static void onDetachedFromWindow(ImageView imageView) {
		Context context = imageView.getContext();
		if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		onDetached(imageView);
	}
	
	public static void setImage(ImageView imageView, DrawableFactory factory, String callerId, 
			Object extra, BitmapFactory.Options options, BitmapStatusListener listener) {
		// The listener is detached from the drawable shown now before the factory creates and sets
		// the new one.
		Drawable d = imageView.getDrawable();
		if (d != null && (d instanceof BitmapHolderDrawable)) {
			((BitmapHolderDrawable) d).removeBitmapStatusListener();
		}
		factory.createAndSetWithExtra(imageView, callerId, extra, options, listener);
	}

	/**
	 * Only a BitmapHolderDrawable that has a factory is handed back; other drawables are left
	 * alone.
	 */
	public static void onDetached(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapHolderDrawable) {
			BitmapHolderDrawable candidate = (BitmapHolderDrawable) drawable;
			DrawableFactory factory = candidate.getFactory();
			if (factory != null) {
				factory.recycleMemoryIfNotCreatedAndUsed(candidate);
			}
		}
	}
	
	public DImageView(Context context) {
		this(context, null);
	}
	
	public DImageView(Context context, AttributeSet attrs) {
		super(context, attrs ,0);
	}

	public DImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImage(DrawableFactory factory, String callerId) {
		setImage(this, factory, callerId, null, null, null);
	}
	
	public void setImage(DrawableFactory factory, String callerId, BitmapStatusListener listener) {
		setImage(this, factory, callerId, null, null, listener);
	}
	
	public void setImage(DrawableFactory factory, String callerId, BitmapFactory.Options options, BitmapStatusListener listener) {
		setImage(this, factory, callerId, null, options, listener);
	}

	public void setImageWithExtra(DrawableFactory factory, String callerId, Object extra) {
		setImage(this, factory, callerId, extra, null, null);
	}
	
	public void setImageWithExtra(DrawableFactory factory, String callerId, Object extra, BitmapStatusListener listener) {
		setImage(this, factory, callerId, extra, null, listener);
	}

	public void setImageWithExtra(DrawableFactory factory, String callerId, Object extra, BitmapFactory.Options options, BitmapStatusListener listener) {
		setImage(this, factory, callerId, extra, options, listener);
	}
	
	public void setEnableCancelRequestOnRecycleView(boolean enableCancelOnRecycleView) {
		this.enableCancelOnRecycleView = enableCancelOnRecycleView;
	}
	
	/**
	 * On the next drawable invalidation, the drawable is set on this View
	 * again once, so that its bounds are updated.
	 */
	public void requestImageBound() {
		this.requestImageBound = true;
	}
	
	/**
	 * Re-sets the drawable once if {@link #requestImageBound()} was called,
	 * otherwise invalidates normally.
	 */
	public void invalidateDrawable(Drawable d) {
		if (!requestImageBound || isRecurciveInvalidation) {
			super.invalidateDrawable(d);
			return ;
		}
		// Clearing to null first makes the second call set d as a new drawable, so ImageView
		// recomputes its bounds; the flag sends any invalidation raised during these calls to the
		// plain path instead of recursing.
		isRecurciveInvalidation = true;
		this.setImageDrawable(null);
		this.setImageDrawable(d);
		isRecurciveInvalidation = false;
		
		// Cleared after the re-set, so each requestImageBound call is served once.
		this.requestImageBound = false;
	}
	
	
	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();

		if (!enableCancelOnRecycleView) return ;
		
		this.recycleCandidate = getDrawable();
	}
	
	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		
		if (!enableCancelOnRecycleView) return ;
		
		Drawable d = getDrawable();
		Drawable c = this.recycleCandidate;
		// No candidate, or the same drawable still shown, means nothing was replaced.
		if (c == null || c == d) return ;

		if (c instanceof BitmapHolderDrawable) {
			BitmapHolderDrawable candidate = (BitmapHolderDrawable) c;
			if (d != null && (d instanceof BitmapHolderDrawable)) {
				BitmapHolderDrawable presenter = (BitmapHolderDrawable) d;
				String callerIdForCandidate = DrawableFactory.getKeyFromDrawable(candidate);
				String callerIdForPresenter = DrawableFactory.getKeyFromDrawable(presenter);
				// Equal keys, for example a list row rebound to the same callerId, mean the same
				// image is still shown, so the old drawable is not recycled.
				if (callerIdForCandidate != null && callerIdForCandidate.equals(callerIdForPresenter)) {
					this.recycleCandidate = null;
					return ;
				}
			}

			DrawableFactory factory = candidate.getFactory();
			if (factory != null) {
				factory.recycleMemoryIfNotCreatedAndUsed(candidate);
			}
			this.recycleCandidate = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// This check also gates window detach, so disabling cancel-on-recycle turns off both
		// recycling paths.
		if (!enableCancelOnRecycleView) return ;
		
		onDetachedFromWindow(this);
	}
}
