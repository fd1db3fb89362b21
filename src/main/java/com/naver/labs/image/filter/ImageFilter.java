/*
 * Passes a Bitmap to a native auto-level and white-balance routine. The native library loads once
 * when the class is initialized, and a load failure only prints a message.
 */
package com.naver.labs.image.filter;

import android.graphics.Bitmap;

public class ImageFilter {
	
	static {
		try {
			System.loadLibrary("ImageFilter");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("JNI Can't load libImageFilter.so");
		}
	}	
	public ImageFilter() {

	}
	
	public int autoLevelAndWhiteBalance(Bitmap bitmap, boolean useAutoLevel, boolean useAutoWhiteBalance)
	{
		return this.nativeAutoLevelAndWhiteBalance(bitmap, useAutoLevel, useAutoWhiteBalance);
	}
	
	public native int nativeAutoLevelAndWhiteBalance(Bitmap bitmap, boolean useAutoLevel, boolean useAutoWhiteBalance);
}
