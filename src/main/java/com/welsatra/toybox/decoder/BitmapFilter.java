/*
 * Wraps the native blur routines of NBitmapFactoryJNI as boolean calls that report success only
 * when the native code returns 0.
 */
package com.welsatra.toybox.decoder;

import android.graphics.Bitmap;
import android.os.Build;

public class BitmapFilter {
	private BitmapFilter() {
	}

	public static boolean gaussianBlur(Bitmap src, Bitmap dst, int radius) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// TODO API8 이후만 지원.
			return false;
		}
		// Any Throwable is swallowed and reported as false, including a failure to load the native
		// libraries when NBitmapFactoryJNI is first touched.
		try {
			if (NBitmapFactoryJNI.gaussianBlur(src, dst, radius) == 0) {
				return true;
			}
			return false;
		} catch (Throwable e) {
		}
		return false;
	}

	public static boolean fastBlur(Bitmap src, Bitmap dst, int radius) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// TODO API8 이후만 지원.
			return false;
		}
		try {
			if (NBitmapFactoryJNI.fastBlur(src, dst, radius) == 0) {
				return true;
			}
			return false;
		} catch (Throwable e) {
		}
		return false;
	}
}
