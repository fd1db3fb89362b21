package com.welsatra.toybox.drawablefactory;

/**
 * Callbacks for the lifecycle of one BitmapHolderDrawable's bitmap creation.
 */
public interface BitmapStatusListener {
	/**
	 * Called before creation begins.
	 */
	public void onPrepareCreate(DrawableFactory factory,BitmapHolderDrawable drawableHolder);
	/**Be called when bitmap created*/
	public void onCompleteCreate(DrawableFactory factory,BitmapHolderDrawable drawableHolder,boolean createInCurrThread);
	/**Be called when creation canceled*/
	public void onCancelCreate(DrawableFactory factory, BitmapHolderDrawable drawableHolder);
	/**Be called when bitmap cannot be created*/
	public void onFailCreate(DrawableFactory factory,BitmapHolderDrawable drawableHolder,Exception ex);
}
