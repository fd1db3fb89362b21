/*
 * Native bindings for decoding, drawing and blurring. The static initializer loads the libraries
 * by name unless NBitmapFactory already has, then sets the shared flag.
 */
package com.welsatra.toybox.decoder;

import android.graphics.Bitmap;
import android.os.Build;

public class NBitmapFactoryJNI {
	static {
		if (!NBitmapFactory.LOADED_NATIVE_LIBRARY) {
			System.loadLibrary("imgdecoder");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				System.loadLibrary("imgdecoderjni");
			} else {
				System.loadLibrary("imgdecoderjni2.1orLess");
			}
			NBitmapFactory.LOADED_NATIVE_LIBRARY = true;
		}
	}

	static native int initGlobal(String tempCacheDir);
	
	static native int recycle(int id);

	static native int decode(String fileName, NBitmapFactory.NOptions opt);

	static native int draw(int id, int index, Bitmap bitmap);

	/**
	 * Used before FROYO, where frames are rendered into an int pixel buffer instead of a Bitmap.
	 */
	static native int draw(int id, int index, int width, int height, int[] buff);

	static native int gaussianBlur(Bitmap src, Bitmap dst, int radius);

	static native int fastBlur(Bitmap src, Bitmap dst, int radius);
}
