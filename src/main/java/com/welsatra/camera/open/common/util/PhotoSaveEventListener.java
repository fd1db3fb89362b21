/*
 * Callback for edited-photo saves: reports completion with an error and the image size, and
 * answers change and edit queries.
 */
package com.welsatra.camera.open.common.util;

import com.welsatra.camera.open.common.exception.SaveException;

public interface PhotoSaveEventListener {
	
	void onPhotoSaveComplete(SaveException exception, final int width, final int height);
	
	boolean isChanged();
	
	boolean isEdited();
	
}
