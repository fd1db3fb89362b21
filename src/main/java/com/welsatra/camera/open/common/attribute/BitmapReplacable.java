/*
 * Context-aware contract for an object whose bitmap can be swapped through replace.
 */
package com.welsatra.camera.open.common.attribute;

import android.graphics.Bitmap;

import com.welsatra.common.android.utils.helper.ContextAware;

public interface BitmapReplacable extends ContextAware {
	void replace(Bitmap bitmap);
}
