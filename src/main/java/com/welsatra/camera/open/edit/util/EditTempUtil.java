package com.welsatra.camera.open.edit.util;

import com.welsatra.common.android.image.PlatformUtils;

import java.io.File;

public class EditTempUtil {

	/**
	 * Folder name under the internal files directory.
	 */
	public final static String TEMP_FOLDER = "edit";
	private final static String TEMP_PREFIX = "temp_original_";

	/**
	 * make file path for backup image file
	 * @param index id of the original image
	 */
	public static File getOriginalImagePath(long index) {
		// For example, index 5 resolves to <internal files>/edit/temp_original_5.
		return new File(getTempRoot(), getTempFileName(index));
	}

	public static String getTempFileName(long index) {
		return TEMP_PREFIX + index;
	}

	/**
	 * @return app path + /edit, caller doesn't have to worry about folder naming rule
	 */
	public static File getTempRoot() {
		return new File(PlatformUtils.getInternalFilesDir(), TEMP_FOLDER);
	}
}
