/*
 * Singleton holding one resource image file cacher for the collage feature. The cacher is created
 * when the class loads, pointed at the "collage" directory, and set not to clean up.
 */
package com.welsatra.camera.open.edit.collage.helper;

import com.welsatra.common.android.image.ImageFileCacherImpl;
import com.welsatra.common.android.image.ResourceImageFileCacherImpl;

public class CollageFileCacheHolder {
	public static final String CACHE_DIR = "collage";
	
	public static CollageFileCacheHolder getInstance() {
		return CollageFileCacheHolder.instance;
	}

	private final ImageFileCacherImpl cacher;
	
	private static CollageFileCacheHolder instance = new CollageFileCacheHolder();

	private CollageFileCacheHolder() {
		ImageFileCacherImpl resourceImageFileCacher = new ResourceImageFileCacherImpl();
		// Cleanup is turned off before the files directory is assigned.
		resourceImageFileCacher.setCleanUpFlag(false);
        resourceImageFileCacher.setFilesDirIntelligently(CACHE_DIR);
        this.cacher = resourceImageFileCacher;
	}
	
	public ImageFileCacherImpl getFileCacher() {
		return this.cacher;
	}
}
