/*
 * Declares a generic findViewById that returns a View subtype for an id.
 */
package com.welsatra.camera.open.common.attribute;

import android.view.View;

public interface ViewFindableById {
	<T extends View> T findViewById(int id);
}
