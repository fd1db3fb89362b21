/*
 * Produces a finished photo by applying the beauty effect to the input bitmap, then drawing the
 * combinable filter onto a mutable copy. combineImage clears the filter queue and waits for it to
 * go idle before any drawing starts. The private steps return null for a null input, and
 * combineBeauty also returns null when it runs out of memory.
 */
package com.welsatra.camera.open.edit.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welsatra.camera.open.edit.beauty.BeautyCtrl;
import com.welsatra.camera.open.edit.controller.CombinableFilterCtrl;
import com.welsatra.camera.open.edit.filter.FilterHandler;

import jp.naver.android.commons.lang.LogObject;

public class BeautyPhotoUtil {
	
	private static final LogObject LOG = new LogObject("njapp");

	// control objects
	private CombinableFilterCtrl filterCtl;
	private BeautyCtrl beautyCtl;
	private FilterHandler filterHandler;

	public BeautyPhotoUtil(CombinableFilterCtrl filterCtl, BeautyCtrl beautyCtl, FilterHandler filterHandler) {
		this.filterCtl = filterCtl;
		this.beautyCtl = beautyCtl;
		this.filterHandler = filterHandler;
	}

	public Bitmap combineImage(Bitmap bitmap) {

		// wait until the filter queue is idle
		filterHandler.clearQueueAndWaitUntilIdle();
		
		return combineImageSimply(bitmap);
	}

	/**
	 * The result is a new mutable ARGB_8888 copy, so the filter draws into the copy and not into
	 * the bitmap returned by the beauty step.
	 */
	private Bitmap combineImageSimply(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		// first beauty filter
		bitmap = combineBeauty(bitmap);
		if (bitmap == null) {
			return null;
		}

		// copy image
		Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		// set canvas
		Canvas canvas = new Canvas();
		canvas.setBitmap(bmp);
		
		// apply filter
		filterCtl.applyFilter(canvas, bmp);

		return bmp;
	}

	// apply beauty effect
	private Bitmap combineBeauty(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		
		// When isReal is false, the input comes back unchanged, with no copy or recycle.
		if(beautyCtl.isReal()){
			try {
				// create a mutable copy and recycle the immutable original
				if(!bitmap.isMutable()){
					Bitmap tmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
					// When the input is immutable, the caller's bitmap is recycled here and must
					// not be drawn again afterwards.
					bitmap.recycle();
					bitmap = tmp;
				}
				
				// bitmap is filtered in place
				Canvas canvas = new Canvas();
				canvas.setBitmap(bitmap);
				beautyCtl.applyFilter(canvas, bitmap, 0);
				
			} catch (OutOfMemoryError e) {
				LOG.warn(e);
				return null;
			}
		}
		
		return bitmap;
		
	}

}
