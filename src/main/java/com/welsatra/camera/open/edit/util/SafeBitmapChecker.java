package com.welsatra.camera.open.edit.util;

import android.graphics.Bitmap;

import com.welsatra.common.android.image.SafeBitmap;

/**
 * Safety verification of SafeBitmap.
 * <br>
 * SafeBitmap is the custom object of common-android.
 */
public class SafeBitmapChecker {
	
	/**
	 * SafeBitmap 를 가져옵니다.
	 * @param safeBitmap object to import
	 * @return Bitmap (safety Check)
	 */
	public static Bitmap getBitmapSafely(SafeBitmap safeBitmap) {
		// Returns null for a missing wrapper, a missing bitmap or a recycled bitmap, so callers
		// need only one null check.
		if(safeBitmap == null) {
			return null;
		}
		
    	Bitmap bitmap = safeBitmap.getBitmap();
    	if(bitmap == null || bitmap.isRecycled()) {
    		return null;
    	}
    	
    	return bitmap;
    }
}
