/*
 * Loads the GalleryUtil native library once, on class load, and declares its gallery init call.
 */
package com.welsatra.camera.open.gallery;

public class GalleryNativeUtil {
	static {
		System.loadLibrary("GalleryUtil");
	}

	public static native void initGallery();
}
