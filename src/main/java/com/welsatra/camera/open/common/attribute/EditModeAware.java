/*
 * Exposes the implementer's current EditMode to callers that branch on it.
 */
package com.welsatra.camera.open.common.attribute;

import com.welsatra.camera.open.common.model.EditMode;

public interface EditModeAware {

	EditMode getEditMode();
}
