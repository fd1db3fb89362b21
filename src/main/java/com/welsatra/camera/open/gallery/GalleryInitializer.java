package com.welsatra.camera.open.gallery;

import android.content.Context;

import com.welsatra.camera.open.common.preference.GalleryPreference;
import com.welsatra.camera.open.gallery.util.DateUtils;
import com.welsatra.camera.open.gallery.util.ImageUtil;
import com.welsatra.common.android.image.PlatformUtils;

public class GalleryInitializer {

	/**
	 * A static field that holds the context passed to init; it stays null until init is called.
	 */
	static Context context;

	/**
	 * initialize gallery. must call before use it.
	 */
	public static void init(Context context) {
		GalleryInitializer.context = context;
		initUtility();
	}

	private static void initUtility() {

		// Any Throwable is swallowed, including a failure to load the native library; the native
		// init runs last so the helpers get their context even where the library is missing.
		try {
			PlatformUtils.setContext(context);
			ImageUtil.setContext(context);
			DateUtils.setContext(context);
			GalleryPreference.setContext(context);
			GalleryNativeUtil.initGallery();
		} catch (Throwable e) {
		}

	}

	/**
	 * Returns null if init has not been called yet.
	 */
	public static Context getAppContext() {
		return context;
	}

}
